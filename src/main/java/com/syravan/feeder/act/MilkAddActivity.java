/*
 * Lets the user choose a milk segment from 1 to 4 and a brewing temperature from 30 to 70 ℃. Each
 * value is picked in a picker dialog anchored to the bottom of the screen, which writes the choice
 * into its text view. Both text views open showPickerDialog with a different list and type code.
 * The save button shows a confirmation toast and closes the screen without reading either chosen
 * value.
 */
package com.syravan.feeder.act;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.util.ScreenUtil;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class MilkAddActivity extends BleBaseActivity {
    private TextView segmentTextView;
    private TextView tempTextView;

    /**
     * Builds a new picker dialog on each tap. Type 0 fills the segment view and any other type
     * fills the temperature view, so picking "45" from the temperature list shows "45℃". The
     * chosen text turns black when it is set.
     */
    private void showPickerDialog(List<String> data, final int type) {
        View pickerRoot = LayoutInflater.from(this).inflate(R.layout.pick_layout, null);
        final PickerView picker;
        picker = pickerRoot.findViewById(R.id.picker);
        picker.setCount(3);
        picker.setDataType(0);
        picker.setData(data);

        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(pickerRoot, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.popup_window_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;   //此值决定以哪为基准的偏移位置
        // A y offset equal to the full screen height pushes the window to the bottom edge, and the
        // width fills the screen.
        wl.y = ScreenUtil.getScreenHeight(this);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView btn = pickerRoot.findViewById(R.id.ok_tv);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    segmentTextView.setText(picker.getValue() + getString(R.string.segment));
                    segmentTextView.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tempTextView.setText(picker.getValue() + "℃");
                    tempTextView.setTextColor(getResources().getColor(R.color.black));
                }
                dialog.dismiss();
            }
        });

        // The edited attributes are applied before show, so the dialog opens already in position.
        // Tapping outside cancels it without changing either view.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milk_add);
        setTitle(R.string.add_milk);
        setRightTextViewText(getString(R.string.save));
        setRightTextViewClickLis(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MilkAddActivity.this, R.string.set_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        segmentTextView = findViewById(R.id.milk_segemnt_tv);
        tempTextView = findViewById(R.id.temp_tv);

        segmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> data = new ArrayList<String>();
                data.add("1");
                data.add("2");
                data.add("3");
                data.add("4");
                showPickerDialog(data, 0);
            }
        });

        tempTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> data = new ArrayList<String>();
                // The inclusive bounds give 41 entries, 30 through 70 in steps of one.
                for (int i = 30; i <= 70; i++) {
                    data.add(i + "");
                }
                showPickerDialog(data, 1);
            }
        });
    }
}
