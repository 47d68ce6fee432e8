/*
 * Notice settings menu with three rows. Each row opens NoticeItemSettingActivity with itemIndex 0,
 * 1 or 2. In onResume each row's second title shows the option currently stored for it. The item
 * screen saves in its onPause, so coming back here runs onResume and shows the new value without
 * using the activity result.
 */
package com.syravan.feeder.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.view.ListItem;

public class NoticeSettingActivity extends BleBaseActivity implements View.OnClickListener {
    private ListItem notice_type_rl, notice_time_rl, notice_song_rl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_setting);
        setTitle(R.string.notice_setting);
        notice_type_rl = findViewById(R.id.notice_type_rl);
        notice_time_rl = findViewById(R.id.notice_time_rl);
        notice_song_rl = findViewById(R.id.notice_song_rl);
        notice_type_rl.setOnClickListener(this);
        notice_time_rl.setOnClickListener(this);
        notice_song_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, NoticeItemSettingActivity.class);
        // The request code also serves as itemIndex. A click from a view not listed below keeps 0
        // and opens the type list.
        int requestCode = 0;
        switch (v.getId()) {
            case R.id.notice_type_rl:
                requestCode = 0;
                break;
            case R.id.notice_time_rl:
                requestCode = 1;
                break;
            case R.id.notice_song_rl:
                requestCode = 2;
                break;

        }
        intent.putExtra("itemIndex", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code; resultCode and data are ignored, because the values are read
        // from preferences in onResume.
        switch (requestCode) {
            case 0:
                Log.d("lx", "" + requestCode);
                break;
            case 1:
                Log.d("lx", "" + requestCode);
                break;
            case 2:
                Log.d("lx", "" + requestCode);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each stored index is used directly as an array index, so it must be within the length of
        // its title array.
        int current_alarm_type = AppContext.getSharedPreferencesIntKey(this,
                "ALARM_TYPE");
        int current_alarm_time = AppContext.getSharedPreferencesIntKey(this,
                "ALARM_TIME");
        int current_alarm_sound = AppContext.getSharedPreferencesIntKey(this,
                "ALARM_SOUND");
        notice_type_rl.setTitle2Text(getString(AppContext.ALARM_TYPE_TITLE[current_alarm_type]));
        notice_time_rl.setTitle2Text(getString(AppContext.ALARM_TIME_TITLE[current_alarm_time]));
        notice_song_rl.setTitle2Text(getString(AppContext.ALARM_SOUND_TITLE[current_alarm_sound]));

    }

}
