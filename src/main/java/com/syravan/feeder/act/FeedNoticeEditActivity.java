/*
 * Adds a new daily feed reminder or edits an existing one, depending on whether the launching
 * intent carries an "id" extra. In edit mode onCreate loads the stored FeedItem and fills the time
 * pickers, title, sound, vibrate switch and seven day checkboxes from it. The save button in the
 * title bar writes the widgets back. Saving needs a non-blank title; it then stores the item
 * through SyravanSQLiteDao, schedules its daily alarm through alarmService and closes the screen.
 * The sound is picked on NoticeItemSettingActivity and read back from shared preferences when that
 * screen returns.
 */
package com.syravan.feeder.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.view.ListItem;
import com.syravan.feeder.view.PickerView;

/*
 * 添加/修改喂食通知
 */
public class FeedNoticeEditActivity extends BleBaseActivity implements View.OnClickListener{
	private PickerView hour_pickview,min_pickview;
	private CheckBox day1_checkbox,day2_checkbox,day3_checkbox,day4_checkbox,day5_checkbox,day6_checkbox,day7_checkbox;
	private EditText editText_title;
	private ListItem notice_sound,notice_vibrate,notice_again;
	private FeedItem feedItem;
	/**
	 * Database id of the reminder being edited; unused when adding.
	 */
	private int id = 0;
	private int type = 0;//0:添加，1:修改
	/**
	 * Index into AppContext.ALARM_SOUND_TITLE; stays 0 for a new reminder unless a sound is
	 * picked.
	 */
	private int sound_pos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_notice_edit);
		// Edit mode is chosen by the presence of the extra, not by its value.
		if (getIntent()!=null && getIntent().hasExtra("id")) {
			id = getIntent().getIntExtra("id", 0);
			type = 1;
			setTitle(R.string.edit_notice);
		}else {
			type = 0;
			setTitle(R.string.add_notice);
		}
		setRightTextViewText(getResources().getString(R.string.save));
		setRightTextViewClickLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//保存喂食记录
				if (type == 1) {
					// The old alarm is cancelled before the time and days are overwritten, so the
					// cancel uses the stored schedule; a blank title saves nothing and keeps it. The
					// new alarm is set after the fields change.
					if (!editText_title.getText().toString().trim().equals("")) {
						alarmService.cancelFeedItemDailyAlarmClock(feedItem);
					}
					// Stored as picker hour, ":", picker minute, the form onCreate splits on ":"
					// when it reloads the item.
					feedItem.setAlarm_time(hour_pickview.getValue()+":"+min_pickview.getValue());
					// Builds a seven-character mask with one character per checkbox from day1 to
					// day7; e.g. with only day1 and day3 checked it becomes "1010000". onCreate
					// parses the same layout back.
					String alarm_days = "";
					if (day1_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day2_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day3_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day4_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day5_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day6_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day7_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					// With a blank title only the toast shows; nothing is stored or rescheduled,
					// and the screen stays open.
					if (editText_title.getText().toString().trim().equals("")) {
						Toast.makeText(FeedNoticeEditActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
					}else {
						feedItem.setAlarm_days(alarm_days);
						feedItem.setTitle(editText_title.getText().toString());
						feedItem.setSound(sound_pos);
						feedItem.setVibrate(notice_vibrate.isSwitchOn?1:0);
						alarmService.setFeedItemDailyAlarmClock(feedItem);
						SyravanSQLiteDao.getInstance(FeedNoticeEditActivity.this).updateFeedItem(feedItem);
						finish();
					}
				}else {
					// Same day mask as in the edit branch.
					String alarm_days = "";
					if (day1_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day2_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day3_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day4_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day5_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day6_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (day7_checkbox.isChecked()) {
						alarm_days+="1";
					}else {
						alarm_days+="0";
					}
					if (editText_title.getText().toString().trim().equals("")) {
						Toast.makeText(FeedNoticeEditActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
					}else {
						// A new reminder starts enabled.
						feedItem = new FeedItem();
						feedItem.setUser_id(user.getId());
						feedItem.setAlarm_time(hour_pickview.getValue()+":"+min_pickview.getValue());
						feedItem.setAlarm_days(alarm_days);
						feedItem.setTitle(editText_title.getText().toString());
						feedItem.setSound(sound_pos);
						feedItem.setVibrate(notice_vibrate.isSwitchOn?1:0);
						feedItem.setUsed(1);
						// The row is inserted first, so the generated row id is on the item before
						// its alarm is scheduled.
						long rowId = SyravanSQLiteDao.getInstance(FeedNoticeEditActivity.this).saveFeedItem(feedItem);
						feedItem.setID((int)rowId);
						alarmService.setFeedItemDailyAlarmClock(feedItem);
						finish();
					}
				}
			}
		});
		
		hour_pickview = findViewById(R.id.hour_pickview);
		min_pickview = findViewById(R.id.min_pickview);
		min_pickview.setDataType(2);
		day1_checkbox = findViewById(R.id.day1_checkbox);
		day2_checkbox = findViewById(R.id.day2_checkbox);
		day3_checkbox = findViewById(R.id.day3_checkbox);
		day4_checkbox = findViewById(R.id.day4_checkbox);
		day5_checkbox = findViewById(R.id.day5_checkbox);
		day6_checkbox = findViewById(R.id.day6_checkbox);
		day7_checkbox = findViewById(R.id.day7_checkbox);
		editText_title = findViewById(R.id.editText_title);
		notice_sound = findViewById(R.id.notice_sound);
		notice_vibrate = findViewById(R.id.notice_vibrate);
		
		notice_sound.setOnClickListener(this);
		
		// Runs after the widgets are looked up, because it writes into them.
		if (type == 1) {
			feedItem = SyravanSQLiteDao.getInstance(this).getFeedItem(""+id, user.getId());
			String[] splits = feedItem.getAlarm_time().split(":");
			hour_pickview.setValue(splits[0]);
			min_pickview.setValue(splits[1]);
			editText_title.setText(feedItem.getTitle());

			sound_pos = feedItem.getSound();// 音乐下标
			
			// The stored sound must be a valid index into ALARM_SOUND_TITLE, or this lookup
			// throws.
			notice_sound.setTitle2Text(getString(AppContext.ALARM_SOUND_TITLE[sound_pos]));

			// Expects at least seven characters, each parsed as a digit where 1 means checked; a
			// shorter string makes substring throw.
			String alarm_days = feedItem.getAlarm_days();
			day1_checkbox.setChecked(Integer.parseInt(alarm_days.substring(0, 1))==1);
			day2_checkbox.setChecked(Integer.parseInt(alarm_days.substring(1, 2))==1);
			day3_checkbox.setChecked(Integer.parseInt(alarm_days.substring(2, 3))==1);
			day4_checkbox.setChecked(Integer.parseInt(alarm_days.substring(3, 4))==1);
			day5_checkbox.setChecked(Integer.parseInt(alarm_days.substring(4, 5))==1);
			day6_checkbox.setChecked(Integer.parseInt(alarm_days.substring(5, 6))==1);
			day7_checkbox.setChecked(Integer.parseInt(alarm_days.substring(6, 7))==1);
			// The vibrate switch is on only when the stored value is exactly 1.
			notice_vibrate.setIsSwitchOn(feedItem.getVibrate()==1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_sound:
			// Request code 2 links this launch to case 2 in onActivityResult; itemIndex 2 is
			// passed to the settings screen.
			Intent intent = new Intent(FeedNoticeEditActivity.this, NoticeItemSettingActivity.class);
			intent.putExtra("itemIndex", 2);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}
	
	//请求码2:从提醒声音设置页返回，读取所选声音
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch (requestCode) {
		case 0:
			Log.d("lx",requestCode+"");
			break;
		case 1:
			Log.d("lx",requestCode+"");
			break;
		case 2:
			// The choice is read from the ALARM_SOUND preference rather than from the returned
			// intent, and for any result code. Backing out therefore still picks up whatever value
			// the preference holds.
			sound_pos = AppContext.getSharedPreferencesIntKey(this,"ALARM_SOUND");
			notice_sound.setTitle2Text(getString(AppContext.ALARM_SOUND_TITLE[sound_pos]));
			Log.d("lx","requestCode "+requestCode+" resultCode "+resultCode);
			break;
		default:
			break;
		}
	}
	
}
