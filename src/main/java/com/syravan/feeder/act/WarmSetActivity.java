/*
 * Lets the user set a warming temperature and turn warming on or off on a connected BLE feeder.
 * Each change follows the same steps. A click sends a set command and shows a progress dialog. Six
 * hundred milliseconds later the handler asks the device to report the value back. After another
 * 400 milliseconds it compares the value kept in shared preferences with what was requested. The
 * progress dialog is held in a field: the click listeners create it, and showSuccessDialog
 * dismisses it before showing the result prompt.
 */
package com.syravan.feeder.act;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.ble.CommandType;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.view.SwitchView;

public class WarmSetActivity extends BleBaseActivity {
    private ImageView increaseImageView;
    private ImageView reduceImageView;
    private TextView temp1Tv;
    private TextView temp2Tv;
    TextView set_tv;
    /**
     * Target temperature in tenths of a degree, stepped by 10 between 370 and 500; it is loaded
     * from the "WARM_TEMP_F" preference when the screen is created.
     */
    private int currentTemp;
    SwitchView swichView;
    /**
     * Progress dialog of the most recent request; showSuccessDialog dismisses it, so it must be
     * set before any message 1, 3 or 5 is handled.
     */
    Dialog dialog;
    /**
     * Message codes run in pairs: 0 then 1 for the temperature, 2 then 3 for switching on, and 4
     * then 5 for switching off. The even code sends a query and schedules the odd code, which
     * checks the result.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 0) {
                    mBleService.sendDataToBle(CommandType.Get_TempF);
                    handler.sendEmptyMessageDelayed(1, 400);
                } else if (msg.what == 1) {
                    // Success means the "WARM_TEMP_F" preference now matches the requested value,
                    // e.g. 420 requested and 420 stored.
                    int storedTemp = AppContext.getSharedPreferencesIntKey(WarmSetActivity.this, "WARM_TEMP_F");
                    if (storedTemp == currentTemp) {
                        showSuccessDialog(true);
                        AppContext.putSharedPreferencesIntKey(WarmSetActivity.this, "WARM_TEMP_F", currentTemp);
                    } else {
                        showSuccessDialog(false);
                    }
                } else if (msg.what == 2) {
                    mBleService.sendDataToBle(CommandType.Get_Warm_Switch);
                    handler.sendEmptyMessageDelayed(3, 400);
                } else if (msg.what == 3) {
                    // The switch view is only toggled once the device confirms, so the view shows
                    // the confirmed state and not the requested one; for switching on, a stored 1
                    // means success.
                    int open = AppContext.getSharedPreferencesIntKey(WarmSetActivity.this, "WARM_TEMP_SWITCH");
                    if (open == 1) {
                        swichView.toggle();
                        showSuccessDialog(true);
                    } else {
                        showSuccessDialog(false);
                    }
                } else if (msg.what == 4) {
                    mBleService.sendDataToBle(CommandType.Get_Warm_Switch);
                    handler.sendEmptyMessageDelayed(5, 400);
                } else if (msg.what == 5) {
                    // Switching off is confirmed by a stored 0, the reverse of the check for
                    // message 3.
                    int open = AppContext.getSharedPreferencesIntKey(WarmSetActivity.this, "WARM_TEMP_SWITCH");
                    if (open == 0) {
                        swichView.toggle();
                        showSuccessDialog(true);
                    } else {
                        showSuccessDialog(false);
                    }
                }
            } catch (Exception e) {

            }
        }

    };


    /**
     * Both branches dismiss the pending progress dialog and then show a prompt: the success icon
     * with set_ok, or the fail icon with set_fail.
     */
    private void showSuccessDialog(boolean success) {
        if (success) {
            dialog.dismiss();
            DialogUtils du = new DialogUtils();
            du.showPrompt(this, R.mipmap.success, getResources().getString(R.string.set_ok));
        } else {
            dialog.dismiss();
            DialogUtils du = new DialogUtils();
            du.showPrompt(this, R.mipmap.fail, getResources().getString(R.string.set_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warm_set);
        setTitle(R.string.alarm_correction);
        swichView = findViewById(R.id.swichView);
        increaseImageView = findViewById(R.id.increaseImageView);
        reduceImageView = findViewById(R.id.reduceImageView);
        temp1Tv = findViewById(R.id.temp1Tv);
        temp2Tv = findViewById(R.id.temp2Tv);
        set_tv = findViewById(R.id.set_tv);
        set_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mBleService.isConnected()) {
                    DialogUtils du = new DialogUtils();
                    du.showPrompt(WarmSetActivity.this, R.mipmap.fail, getResources().getString(R.string.not_connect));
                } else {
                    dialog = new DialogUtils().showProgress(WarmSetActivity.this);
                    dialog.show();
                    // The device receives whole degrees in hexadecimal: 370 / 10 = 37, which is
                    // sent as "25"; 500 gives 50, sent as "32".
                    mBleService.sendDataToBle(CommandType.Set_TempF, Integer.toHexString(currentTemp / 10));
                    handler.sendEmptyMessageDelayed(0, 600);
                }
            }
        });
        swichView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mBleService.isConnected()) {
                    DialogUtils du = new DialogUtils();
                    du.showPrompt(WarmSetActivity.this, R.mipmap.fail, getResources().getString(R.string.not_connect));
                } else {
                    dialog = new DialogUtils().showProgress(WarmSetActivity.this);
                    dialog.show();
                    // The switch still shows the old state at this point, so an unchecked switch
                    // means an open request, checked by message 2, and a checked one means close,
                    // checked by message 4.
                    if (!swichView.isChecked()) {
                        mBleService.sendDataToBle(CommandType.Open_Warm);
                        handler.sendEmptyMessageDelayed(2, 600);
                    } else {
                        mBleService.sendDataToBle(CommandType.Close_Warm);
                        handler.sendEmptyMessageDelayed(4, 600);
                    }
                }
            }
        });
        increaseImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                increaseTemp();
            }
        });
        reduceImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reduceTemp();
            }
        });
        // The screen starts from the last values held in preferences rather than querying the
        // device.
        currentTemp = AppContext.getSharedPreferencesIntKey(WarmSetActivity.this, "WARM_TEMP_F");        //返回当前温度
        int open = AppContext.getSharedPreferencesIntKey(WarmSetActivity.this, "WARM_TEMP_SWITCH");   //返回保温开关
        if (open == 1) {
            swichView.setOn(true);
        } else {
            swichView.setOn(false);
        }
        showTemp();
    }

    private void showTemp() {
        // Only the first two digits are shown as whole degrees, so 450 shows "45".
        temp1Tv.setText(String.valueOf(currentTemp).substring(0, 2));
        temp2Tv.setText("℃");
    }

    private void increaseTemp() {
        // Caps at 500: 490 becomes 500, and 500 stays at 500.
        if (currentTemp < 500)
            currentTemp += 10;
        showTemp();
    }

    private void reduceTemp() {
        // Floors at 370: 380 becomes 370, and 370 stays at 370.
        if (currentTemp > 370)
            currentTemp -= 10;
        showTemp();

    }
}
