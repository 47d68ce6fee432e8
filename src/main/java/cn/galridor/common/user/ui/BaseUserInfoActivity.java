/*
 * Edits the nickname, sex and birth date of the signed-in user on a copy of currentUser. The birth
 * field opens a dialog at the bottom of the screen whose OK button writes the picked date into the
 * copy and the label. The next button checks the name, reads sex from the radio buttons and sends
 * every field through UserRequestor. Only when the status is "1" is the copy cloned back into
 * currentUser, handed to userManager, saved in UserStore, and onInfoSaved called for subclasses.
 */
package cn.galridor.common.user.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.R;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.data.UserStore;
import cn.galridor.common.user.UserRequestor;
import cn.galridor.common.util.ScreenUtil;

import com.syravan.feeder.model.User;

import java.util.Calendar;

public class BaseUserInfoActivity extends BaseActivity implements View.OnClickListener {

    public EditText babyNameEdit;
    private RadioButton sexZeroRadio;
    private RadioButton sexOneRadio;
    private TextView birthView;
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_activity_userinfo);
        setTitle(R.string.user_info);

        // Working on a clone keeps unsaved edits out of currentUser. A user with no birth date
        // yet starts with today.
        userInfo = (User) currentUser.clone();
        // A birth year that is null, empty or the text "null" counts as missing.
        if (userInfo.getYear() == null || userInfo.getYear().equals("") || userInfo.getYear().equalsIgnoreCase("null")) {
            userInfo.setYear("" + Calendar.getInstance().get(Calendar.YEAR));
            userInfo.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1 + "");
            userInfo.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "");
        }
        initViews();
    }

    private TextView nextButton;

    // 从底部弹出生日选择框
    private void showDatePicker(){
        View outerView = getLayoutInflater().inflate(R.layout.comm_select_time, null);
        final Dialog dialog=new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(outerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.popup_window_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x=0;
        // Setting y to the screen height pushes the window to the bottom edge, where the animation
        // style slides it in.
        lp.y=ScreenUtil.getScreenHeight(this);
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;

        final DatePicker datePicker = outerView.findViewById(R.id.datePicker);
        TextView tvSubmit = outerView.findViewById(R.id.ok_tv);
        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, so 1 is added, both here and in the label.
                userInfo.setYear(datePicker.getYear() + "");
                userInfo.setMonth(datePicker.getMonth() + 1 + "");
                userInfo.setDay(datePicker.getDayOfMonth() + "");
                birthView.setText(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
                        + datePicker.getDayOfMonth());
                dialog.dismiss();
            }
        });

        // The layout attributes are applied before show so the first frame is already at the
        // bottom.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }



    public void initViews() {
        babyNameEdit = findViewById(R.id.baby_name_et);
        birthView = findViewById(R.id.birth_et);
        birthView.setOnClickListener(this);
        sexZeroRadio = findViewById(R.id.radioButton1);
        sexOneRadio = findViewById(R.id.radioButton2);
        nextButton = findViewById(R.id.next_tv);
        nextButton.setOnClickListener(this);
    }

    public void onInfoSaved(){

    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        if (viewId == R.id.birth_et) {
            showDatePicker();
        } else if (viewId == R.id.next_tv) {
            final String nickName = babyNameEdit.getText().toString().trim();
            // Sex stays "0" unless the second button is checked, which includes neither being
            // checked.
            String sex = "0";
            if (sexOneRadio.isChecked()) {
                sex = "1";
            }
            // The name is trimmed first, so a name of only spaces is rejected.
            if (nickName.equals("")) {
                Toast.makeText(this, R.string.input_baby_name, Toast.LENGTH_SHORT).show();
                return;
            }
            userInfo.setNickName(nickName);
            userInfo.setSex(sex);
            UserRequestor.getInstance().updateUserInfo(new UserRequestor.Callback() {
                @Override
                public void onResult(String status, Object result) {
                    if (status.equals("1")) {
                        // A fresh clone is stored so later edits to userInfo do not reach the
                        // saved user.
                        currentUser = (User) userInfo.clone();
                        userManager.setUser(currentUser);
                        UserStore.getInstance(BaseUserInfoActivity.this).save(currentUser);
                        onInfoSaved();
                    } else {
                        Toast.makeText(BaseUserInfoActivity.this, R.string.upload_info_fail, Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            }, userInfo.getNickName(), userInfo.getSex(), userInfo.getYear(), userInfo.getMonth(), userInfo
                    .getDay(), "", "");
        }
    }

}
