/*
 * Turns the posture alarm on the connected feeder on or off. The switch starts from the
 * "ALARM_ANGEL_SWITCH" preference, where 1 means on. A tap while connected sends a set command and
 * then a query through SequenceTask. The switch flips only if the stored value afterwards matches
 * the expected state, and a success or failure tip follows.
 */
package com.syravan.feeder.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.AppUtils;
import cn.galridor.common.util.SequenceTask;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.view.SwitchView;

/**
 * 姿势提醒开关设置
 */
public class PoseAlarmSetActivity extends BleBaseActivity{
    private SwitchView switchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeder_pose_set);
        setTitle(R.string.pos_switch);

        switchView = findViewById(R.id.swichView);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the tap only shows the not-connected tip and sends nothing.
                if (!bleManager.isConnected()){
                    AppUtils.showTip(PoseAlarmSetActivity.this,
                            R.drawable.fail,
                            getResources().getString(R.string.not_connected));
                    return;
                }
                // When the switch is on, the tap sends "2100" and expects a stored 0; when it is
                // off, it sends "2101" and expects 1. Both then query with "22".
                if (switchView.isChecked()){
                    sendAlarmCommand(PoseAlarmSetActivity.this, "2100", "22", 0);
                }else {
                    sendAlarmCommand(PoseAlarmSetActivity.this, "2101", "22", 1);
                }
            }
        });

        // Any stored value other than 1 shows the switch as off.
        int alarmSwitch = PrefUtils.getInt(this, "ALARM_ANGEL_SWITCH");
        boolean isOn = true;
        if (alarmSwitch == 1){
            switchView.setOn(isOn);
        }else {
            switchView.setOn(!isOn);
        }
    }
    /**
     * setCmd is sent in onFirst and queryCmd in onSecond. onFinish re-reads the stored switch and
     * compares it with statusCode.
     */
    private void sendAlarmCommand(final Context context
            , final String setCmd
            , final String queryCmd
            , final int statusCode){
        SequenceTask task = new SequenceTask(context);
        task.start(new SequenceTask.Callback() {
            @Override
            public void onFirst() {
                bleManager.sendCommand(setCmd, new String[0]);
            }

            @Override
            public void onSecond() {
                bleManager.sendCommand(queryCmd, new String[0]);
            }

            @Override
            public void onFinish() {
                // The switch is flipped here, not on the tap, so it changes only once the stored
                // preference equals statusCode. For example, turning the alarm off expects 0 and
                // leaves the switch on while 1 is still stored.
                boolean result = false;
                int alarmSwitch = PrefUtils.getInt(context, "ALARM_ANGEL_SWITCH");
                if (alarmSwitch == statusCode){
                    switchView.toggle();
                    result = true;
                }else {
                    result = false;
                }
                showResult(result);
            }
        }, true);
    }
    /**
     * Picks the success or failure icon and text; an exception while showing the tip is printed
     * and ignored.
     */
    private void showResult(boolean result) {
        try {
            int icon = R.drawable.fail;
            String content = getResources().getString(R.string.set_fail);
            if (result) {
                icon = R.drawable.success;
                content = getResources().getString(R.string.set_ok);
            }
            AppUtils.showTip(this, icon, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
