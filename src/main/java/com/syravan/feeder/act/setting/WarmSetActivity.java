/*
 * Lets the user adjust a brew and a feed heating temperature and the heating switch over the BLE
 * service, and pick a bottle type. The plus and minus buttons step currentTemp by 10 within the
 * bounds that selectMode sets for the active tab. The set button sends currentTemp through
 * applySetting with the code for that tab, and the switch sends one of two fixed codes.
 * applySetting hands each command to a CommandTask, then checks the stored preference against the
 * value sent, updates warmTemp, feedWarmTemp or the switch, and toasts the outcome. onCreate must
 * bind the views and load the preferences before selectMode(0) runs.
 */
package com.syravan.feeder.act.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.TipToast;
import cn.galridor.common.task.CommandTask;
import cn.galridor.common.view.ConfirmDialog;
import cn.galridor.common.view.SimpleConfirmDialog;

import com.syravan.feeder.R;
import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.fragment.BottleTypeChangeFragment;
import com.syravan.feeder.view.SwitchView;

public class WarmSetActivity extends BleBaseActivity {

    /**
     * The code here flips this view only in onResult, after the stored switch state matches the
     * expected one, so it follows the device rather than the tap.
     */
    private SwitchView warmSwitch;
    private ImageView increaseImage;
    private ImageView reduceImage;
    private TextView tempValueTv;
    private TextView unitTv;
    private TextView titleTv, tipTv;
    private TextView setButton;

    private ImageView bottleBodyImage;
    private TextView bottleBodyTitle;

    private LinearLayout bottleBodyToggle;
    private View bottleBodyBorder;


    /**
     * 温度
     */
    // 保温 默认/冲奶温度
    private int warmTemp;
    // 喂奶温度
    private int feedWarmTemp;
    /**
     * The value being edited and shown, at ten times the shown degrees (370 shows as 37℃); the set
     * button sends it, and selectMode replaces it, so unsent changes are lost.
     */
    private int currentTemp;

    // 温度最低值
    private int minTemp;
    // 温度最大值
    private int maxTemp;

    // 0:冲奶温度 1:喂奶温度
    private int mode = 0;
    private TextView brewTab;
    private TextView feedTab;
    private LinearLayout toggleLayout;

    /**
     * Runs one device command through CommandTask. onSend sends code, onQuery sends queryCode,
     * and onResult reports whether the stored preference matches value.
     */
    private void applySetting(final Context context, final String code, final String queryCode, final int value) {

        CommandTask task = new CommandTask(context);
        task.start(new CommandTask.Callback() {
            @Override
            public void onSend() {
                switch (code) {
                    case "1001":
                    case "0801":
                        // Both temperature codes carry the value divided by ten as a hex string,
                        // so 450 becomes 45 and is sent as "2d"; the switch codes are sent without
                        // an argument.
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
                    // Although it is listed first, default is reached only by codes other than
                    // 1001 and 0801, which here are the switch codes; value is the switch state
                    // expected after the change.
                    default:
                        // 保温开关
                        if (PrefUtils.getInt(context, "WARM_TEMP_SWITCH") == value) {
                            warmSwitch.toggle();
                            success = true;
                        }
                        break;
                    case "1001": // 默认温度 转换为摄氏度时为：37度-80度
                        if (PrefUtils.getInt(context, "WARM_TEMP_F") == value) {
                            // The confirmed value is kept so that selectMode can restore it when
                            // the user returns to this tab.
                            warmTemp = value;
                            success = true;
                        }
                        break;
                    case "0801": // 喂奶温度 转换为摄氏度时为：37度-55度
                        if (PrefUtils.getInt(context, "WARM_FEED_TEMP_F") == value) {
                            feedWarmTemp = value;
                            success = true;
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
        // Any exception from the resource lookup or the toast is printed and swallowed, so a
        // failure shows no toast and does not escape the callback.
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

    /**
     * 0:冲奶温度 1:喂奶温度
     *
     * @param mode
     */
    private void selectMode(int mode) {
        // Reloads currentTemp from the last confirmed value for the chosen tab, so the feed tab
        // starting at 600 with a maximum of 550 could only be lowered. The brew bounds are 370 to
        // 800 and the feed bounds are 370 to 550.
        this.mode = mode;
        if (mode == 0) {
            brewTab.setTextColor(Color.parseColor("#755e03"));
            feedTab.setTextColor(getResources().getColor(R.color.gray_999));
            toggleLayout.setBackgroundResource(R.drawable.feeder_milk);
            tipTv.setText(R.string.warm_set_brew_tip);

            currentTemp = warmTemp;
            minTemp = 370;
            maxTemp = 800;
        } else {
            feedTab.setTextColor(Color.parseColor("#755e03"));
            brewTab.setTextColor(getResources().getColor(R.color.gray_999));
            toggleLayout.setBackgroundResource(R.drawable.feeder_drink);
            tipTv.setText(R.string.warm_set_feed_tip);

            currentTemp = feedWarmTemp;
            minTemp = 370;
            maxTemp = 550;
        }

        refreshTemp();
    }

    /**
     * 设置奶瓶类型
     *
     * @param type 玻璃奶瓶 : 1, 不锈钢奶瓶 : 2
     */
    private void setBottleType(int type) {
        // Type values other than 1 and 2 leave the title and the image unchanged.
        switch (type) {
            case 1:
                bottleBodyTitle.setText(R.string.bottle_body_glass);
                bottleBodyImage.setImageResource(R.drawable.glass_bottles_icon);
                break;
            case 2:
                bottleBodyTitle.setText(R.string.bottle_body_stainless);
                bottleBodyImage.setImageResource(R.drawable.stainless_steel_bottles_icon);
                break;
        }
    }

    private void refreshTemp() {
        // Only the first two digits are shown, so currentTemp needs at least two digits; 370..800
        // display as 37..80.
        // 只显示摄氏度
        tempValueTv.setText(String.valueOf(currentTemp).substring(0, 2));
        unitTv.setText("℃");
    }

    private void increaseTemp() {
        // The bound is checked before stepping, so one tap takes 790 to 800 and further taps keep
        // 800; the text is refreshed either way.
        if (currentTemp < maxTemp) {
            currentTemp += 10;
        }
        refreshTemp();
    }

    private void decreaseTemp() {
        if (currentTemp > minTemp) {
            currentTemp -= 10;
        }
        refreshTemp();
    }

    private void showBottleTypeDialog() {
        // The fragment is given the BLE service, and its callback passes the chosen type to
        // setBottleType to update this row.
        BottleTypeChangeFragment dialog = new BottleTypeChangeFragment();
        dialog.setBleService(bleService);

        dialog.show(getSupportFragmentManager(), "");
        dialog.setTypeChangeListener(new BottleTypeChangeFragment.BottleTypeCallback() {
            @Override
            public void onTypeChanged(int type) {
                setBottleType(type);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warm_set2);
        setTitle(R.string.heating_set);

        toggleLayout = findViewById(R.id.layout);
        warmSwitch = findViewById(R.id.swichView);
        increaseImage = findViewById(R.id.increaseImageView);
        reduceImage = findViewById(R.id.reduceImageView);
        tempValueTv = findViewById(R.id.temp1Tv);
        unitTv = findViewById(R.id.temp2Tv);
        titleTv = findViewById(R.id.tv_title);
        tipTv = findViewById(R.id.tv_tip);

        bottleBodyBorder = findViewById(R.id.tog_bottle_body_border);
        bottleBodyToggle = findViewById(R.id.tog_bottle_body);
        bottleBodyImage = findViewById(R.id.bottle_body_image);
        bottleBodyTitle = findViewById(R.id.bottle_body_title);

        setButton = findViewById(R.id.set_tv);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, no CommandTask is started and only a failure toast is shown.
                if (!bleService.isConnected()) {
                    TipToast.show(WarmSetActivity.this, R.drawable.fail,
                            getResources().getString(R.string.not_connected));
                    return;
                }

                // Brew sends code 1001 and queries with 14; feed sends 0801 and queries with 09.
                if (mode == 0) {
                    applySetting(WarmSetActivity.this, "1001", "14", currentTemp);
                } else {
                    // In feed mode, confirmation is asked when the feed temperature to be sent is
                    // 420 (42℃) or above; cancel sends nothing.
                    if (currentTemp >= 420) {
                        ConfirmDialog dialog = new SimpleConfirmDialog();
                        dialog.show(WarmSetActivity.this, R.drawable.ask
                                , getResources().getString(R.string.warm_set_feed_tips));
                        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onCancel(View v) {
                            }

                            @Override
                            public void onConfirm(View v) {
                                // currentTemp is read at the moment confirm is tapped, not when
                                // the dialog opened.
                                applySetting(WarmSetActivity.this, "0801", "09", currentTemp);
                            }
                        });
                    } else
                        applySetting(WarmSetActivity.this, "0801", "09", currentTemp);
                }
            }
        });

        warmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleService.isConnected()) {
                    TipToast.show(WarmSetActivity.this, R.drawable.fail,
                            getResources().getString(R.string.not_connected));
                    return;
                }
                // isChecked() is the state before the change. When on, "1200" is sent, expecting 0
                // stored; when off, "1201" is sent, expecting 1.
                if (warmSwitch.isChecked()) {
                    applySetting(WarmSetActivity.this, "1200", "13", 0);
                } else {
                    applySetting(WarmSetActivity.this, "1201", "13", 1);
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

        bottleBodyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottleTypeDialog();
            }
        });

        // 冲奶/喂奶温度切换
        if (PrefUtils.supportsFeedTemp(this)) {
            // The tab row is made visible only when feed temperature is supported, but its tabs
            // are still wired and selectMode still styles them.
            toggleLayout.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.temp_set);
        }

        // 奶瓶类型
        if (PrefUtils.supportsBottleType(this)) {
            bottleBodyBorder.setVisibility(View.VISIBLE);
            bottleBodyToggle.setVisibility(View.VISIBLE);
        }

        // The first two children of the tab row are taken as the brew and feed tabs, so the layout
        // must keep that order.
        brewTab = (TextView) toggleLayout.getChildAt(0);
        feedTab = (TextView) toggleLayout.getChildAt(1);
        brewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(0);
            }
        });
        feedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(1);
            }
        });

        // Both temperatures are read here and kept as each set succeeds; selectMode copies from
        // these fields.
        warmTemp = PrefUtils.getInt(this, "WARM_TEMP_F");
        feedWarmTemp = PrefUtils.getInt(this, "WARM_FEED_TEMP_F");

        currentTemp = warmTemp;
        minTemp = 370;
        maxTemp = 800;

        // Any stored value other than 1 shows the switch off.
        if (PrefUtils.getInt(this, "WARM_TEMP_SWITCH") == 1) {
            warmSwitch.setOn(true);
        } else {
            warmSwitch.setOn(false);
        }

        // Repeats the brew values set just above for currentTemp and its bounds, and also applies
        // the tab colours, background and tip.
        selectMode(0);

        refreshTemp();

        // 奶瓶类型
        setBottleType(PrefUtils.getInt(this, "BOTTLE_TYPE"));
    }
}
