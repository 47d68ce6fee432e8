/*
 * Edits a single heating temperature and the heating switch over the BLE service, following the
 * same flow as the two-tab screen. The plus and minus buttons step currentTemp by 10 between 370
 * and 800. The set button sends currentTemp with code 1001 and query 14, and the switch sends 1200
 * or 1201 with query 13. applySetting runs each command through a CommandTask, decides success by
 * comparing the stored preference with the value sent, and toasts the result. onCreate loads
 * currentTemp from the stored temperature before the first refresh.
 */
package com.syravan.feeder.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.TipToast;
import cn.galridor.common.task.CommandTask;

import com.syravan.feeder.R;
import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.view.SwitchView;

public class WarmSetFragment extends BleBaseActivity {

    /**
     * The code here flips this view only in onResult, once the stored switch state matches the
     * expected one.
     */
    private SwitchView warmSwitch;
    private ImageView increaseImage, reduceImage;
    private TextView tempValueTv, unitTv, setButton;

    /**
     * Held at ten times the shown degrees; it changes with every tap and is sent only by the set
     * button.
     */
    private int currentTemp; //温度

    private void applySetting(final Context context, final String code, final String queryCode, final int value) {

        CommandTask task = new CommandTask(context);
        task.start(new CommandTask.Callback() {
            @Override
            public void onSend() {
                switch (code) {
                    case "1001":
                        // Only 1001 carries an argument, the value divided by ten in hex, so 600
                        // is sent as "3c"; the switch codes are sent bare.
                        bleService.sendCommand(code, Integer.toHexString(value / 10));
                        break;
                    default:
                        bleService.sendCommand(code);
                }
            }

            @Override
            public void onQuery() {
                bleService.sendCommand(queryCode);
            }

            @Override
            public void onResult() {
                boolean success = false;
                switch (code) {
                    // Reached only by the switch codes 1200 and 1201, because 1001 has its own
                    // case below; value is the switch state expected afterwards.
                    default:
                        // 保温开关
                        if (PrefUtils.getInt(context, "WARM_TEMP_SWITCH") == value) {
                            warmSwitch.toggle();
                            success = true;
                        }
                        break;
                    case "1001": // 默认温度 转换为摄氏度时为：37度-80度
                        // Compares the stored value with the value sent, and writes the same number
                        // back on a match.
                        if (PrefUtils.getInt(context, "WARM_TEMP_F") == value) {
                            success = true;
                            PrefUtils.putInt(context,"WARM_TEMP_F", value);
                        }
                        break;
                }

                showResult(success);
            }
        }, true);
    }

    /**
     * 提交成功或者失败UI
     *
     * @param success
     */
    private void showResult(boolean success) {
        // Exceptions from the resource lookup or the toast are printed and swallowed, so a failure
        // only skips the toast.
        try {
            int drawableId;
            String result;
            if (success) {
                drawableId = R.drawable.success;
                result = getResources().getString(R.string.set_ok);
            } else {
                drawableId = R.drawable.fail;
                result = getResources().getString(R.string.set_fail);
            }

            TipToast.show(this, drawableId, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTemp() {
        // Only the first two digits are shown, so currentTemp needs at least two; 370 displays as
        // 37.
        // 只显示摄氏度
        tempValueTv.setText(String.valueOf(currentTemp).substring(0, 2));
        unitTv.setText("℃");
    }

    private void increaseTemp() {
        // The bounds are fixed at 370 and 800 and checked before stepping, so 800 stays at 800 and
        // 370 stays at 370.
        if (currentTemp < 800) {
            currentTemp += 10;
        }
        refreshTemp();
    }

    private void decreaseTemp() {
        if (currentTemp > 370) {
            currentTemp -= 10;
        }
        refreshTemp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warm_set);
        setTitle(R.string.heating_set);

        warmSwitch = findViewById(R.id.swichView);
        increaseImage = findViewById(R.id.increaseImageView);
        reduceImage = findViewById(R.id.reduceImageView);
        tempValueTv = findViewById(R.id.temp1Tv);
        unitTv = findViewById(R.id.temp2Tv);

        setButton = findViewById(R.id.set_tv);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, nothing is sent and only a failure toast appears.
                if (!bleService.isConnected()) {
                    TipToast.show(WarmSetFragment.this, R.drawable.fail,
                            getResources().getString(R.string.not_connected));
                    return;
                }

                applySetting(WarmSetFragment.this, "1001", "14", currentTemp);
            }
        });

        warmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleService.isConnected()) {
                    TipToast.show(WarmSetFragment.this, R.drawable.fail,
                            getResources().getString(R.string.not_connected));
                    return;
                }
                // isChecked() is the state before the change. "1200" expects 0 stored; "1201" expects 1.
                if (warmSwitch.isChecked()) {
                    applySetting(WarmSetFragment.this, "1200", "13", 0);
                } else {
                    applySetting(WarmSetFragment.this, "1201", "13", 1);
                }
            }
        });

        increaseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTemp();
            }
        });
        reduceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTemp();
            }
        });

        // Must be loaded before refreshTemp, which needs this value to have at least two digits.
        currentTemp = PrefUtils.getInt(this, "WARM_TEMP_F");

        // Any stored value other than 1 shows the switch off.
        if (PrefUtils.getInt(this, "WARM_TEMP_SWITCH") == 1) {
            warmSwitch.setOn(true);
        } else {
            warmSwitch.setOn(false);
        }

        refreshTemp();
    }
}
