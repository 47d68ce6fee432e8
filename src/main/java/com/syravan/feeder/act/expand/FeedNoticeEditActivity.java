/*
 * Creates a new feeding reminder or edits an existing one, depending on whether the launching
 * intent carries an id extra. In edit mode onCreate loads the row for the current user and fills
 * the time pickers, title, sound and vibrate controls. The save button checks the title, writes
 * the item, schedules its alarm and then finishes. The sound choice comes back from
 * NoticeItemSettingActivity as the result code and is kept in soundPos. As a TaskRunner callback,
 * onRun loads device ringtones into a static list that NoticeItemSetting2Activity reads, and
 * onDestroy clears that list.
 */
package com.syravan.feeder.act.expand;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.galridor.common.util.TaskRunner;
import cn.galridor.common.util.RingtoneHelper;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.db.FeedRecordDao;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.service.FeedAlarmScheduler;
import com.syravan.feeder.view.ListItem;
import com.syravan.feeder.view.PickerView;

import java.util.List;

public class FeedNoticeEditActivity extends BleBaseActivity implements View.OnClickListener, TaskRunner.Callback{
	/**
	 * These match the request codes FeedNoticeActivity uses for add (0) and edit (1).
	 */
	final int requestAdd = 0;
	final int requestEdit = 1;
	private PickerView hourPicker;
	private PickerView minutePicker;
	
	private EditText titleEdit;
	private ListItem soundItem;
	private ListItem vibrateItem;
	
	private int itemId = 0;
	private FeedItem feedItem;
	private int mode = 0; //0 - add ; 1 - edit;
	
	/**
	 * Index into PrefUtils.soundNameIds, equal to the row position in NoticeItemSettingActivity's
	 * list.
	 */
	private int soundPos = 0;
	
	/**
	 * Static so that NoticeItemSetting2Activity can read the list loaded in onRun; it is null
	 * before that and after onDestroy.
	 */
	protected static List<Ringtone> ringtones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_notice_edit);
		
		if(getIntent() != null && getIntent().hasExtra("id")){
			itemId = getIntent().getIntExtra("id", 0);
			mode = 1;
			setTitle(R.string.edit_notice);
		}else{
			mode =0;
			setTitle(R.string.add_notice);
		}
		
		setRightTextViewText(getResources().getString(R.string.save));
		setRightTextViewClickLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(mode == 1){
					// A title that is empty after trimming blocks the save and keeps the activity
					// open.
					if(titleEdit.getText().toString().trim().equals("")){
						Toast.makeText(FeedNoticeEditActivity.this, R.string.input_title, Toast.LENGTH_SHORT).show();
						return;
					}
					
					//update db and cancel here.
					FeedAlarmScheduler.cancel(FeedNoticeEditActivity.this, feedItem);
					// The time is stored as the two picker values joined by a colon, the same form
					// onCreate later splits on ':'.
					feedItem.setAlarm_time(hourPicker.getValue() + ":" + minutePicker.getValue());
					
					feedItem.setAlarm_days("1111111");
					feedItem.setTitle(titleEdit.getText().toString());
					feedItem.setSound(soundPos);
					feedItem.setVibrate(vibrateItem.isSwitchOn ? 1:0);	
					FeedAlarmScheduler.schedule(FeedNoticeEditActivity.this, feedItem);
					FeedRecordDao.getInstance(FeedNoticeEditActivity.this).update(feedItem);
				}else{
					
					if(titleEdit.getText().toString().trim().equals("")){
						Toast.makeText(FeedNoticeEditActivity.this, R.string.input_title, Toast.LENGTH_SHORT).show();
						return;
					}
					
					feedItem = new FeedItem();
					feedItem.setUser_id(user.getId());
					feedItem.setAlarm_time(hourPicker.getValue() + ":" + minutePicker.getValue());
					feedItem.setAlarm_days("1111111");
					feedItem.setTitle(titleEdit.getText().toString());
					feedItem.setSound(soundPos);
					feedItem.setVibrate(vibrateItem.isSwitchOn ? 1:0);
					feedItem.setUsed(1);
					
					// The row is inserted first so the generated id is set on the item before it
					// is scheduled.
					long id = FeedRecordDao.getInstance(FeedNoticeEditActivity.this).insert(feedItem);
					feedItem.setID((int) id);
					FeedAlarmScheduler.schedule(FeedNoticeEditActivity.this, feedItem);
				}
				
				finish();
			}
			
		});
		
		hourPicker = findViewById(R.id.hour_pickview);
		minutePicker = findViewById(R.id.min_pickview);
		minutePicker.setDataType(2);
		
		titleEdit = findViewById(R.id.editText_title);
		soundItem = findViewById(R.id.notice_sound);
		vibrateItem = findViewById(R.id.notice_vibrate);
		
		soundItem.setOnClickListener(this);
		
		if (mode == 1) {
			String idStr =   itemId + "";
			feedItem = FeedRecordDao.getInstance(this).findByIdAndUser(idStr, user.getId());
			// Expects an hour part and a minute part separated by a colon, as the save handler
			// writes them.
			String[] times = feedItem.getAlarm_time().split(":");

			hourPicker.setValue(times[0]);
			minutePicker.setValue(times[1]);
			titleEdit.setText(feedItem.getTitle());
			soundPos = feedItem.getSound();
			// The stored sound index picks the display name from PrefUtils.soundNameIds.
			soundItem.setTitle2Text(getString(PrefUtils.soundNameIds[soundPos]));

			vibrateItem.setIsSwitchOn(feedItem.getVibrate() == 1? true:false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_sound:
			Intent intent = new Intent(this,NoticeItemSettingActivity.class);
			intent.putExtra("sound_pos", soundPos);
			// Request code 2; the chosen index comes back as the result code, not in the data
			// intent.
			startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			Log.d("lx","requestCode " + requestCode + " resultCode " + resultCode);
			// NoticeItemSettingActivity sets its result to the current index as it starts and
			// again on every tap, so backing out returns the index that was passed in and soundPos
			// stays the same.
			soundPos = resultCode;
			soundItem.setTitle2Text(getString(PrefUtils.soundNameIds[soundPos]));
			break;
		case 0:
		case 1:
			Log.d("lx",requestCode + "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRun() {
		// Fills the shared static list from RingtoneHelper with ringtones of every type.
		ringtones = new RingtoneHelper(this).getRingtones(RingtoneManager.TYPE_ALL);
	}

	@Override
	public void onAfter() {
	
	}

	@Override
	public void onBefore() {
	
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared list, so NoticeItemSetting2Activity finds null and shows no rows
		// until it is loaded again.
		ringtones = null;
	}
}
