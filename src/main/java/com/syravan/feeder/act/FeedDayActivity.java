/*
 * Lets the user edit one daytime feeding schedule: a start time, an end time and an interval of 1
 * to 4, picked from four tappable labels. onCreate wires the views, loads the user's DayFeedItem
 * from SyravanSQLiteDao and renders it. The click handlers change only the in-memory dayFeedItem
 * and the labels. Nothing is written until onPause, which cancels the day alarm, saves the item,
 * reads it back and schedules the alarm from that copy.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.DayFeedItem;
import com.syravan.feeder.view.TimeSetDialog;

import java.text.MessageFormat;

public class FeedDayActivity extends BleBaseActivity implements
		android.view.View.OnClickListener {
	private TextView startTime, endTime, radioButtonText1, radioButtonText2,
			radioButtonText3, radioButtonText4;
	private TextView radioButton1, radioButton2, radioButton3, radioButton4;
	/**
	 * Index i holds the label for interval i+1, so setChecked can reach a choice by hour-1.
	 */
	TextView[] radioButtons=new TextView[4];
	TextView[] radioButtonTexts=new TextView[4];
	/**
	 * Shared by every click handler and by onPause; edits land here first and reach the database
	 * only in onPause.
	 */
	DayFeedItem dayFeedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_day);
		setTitle(R.string.day_feed);
		startTime = findViewById(R.id.startTime);
		endTime = findViewById(R.id.endTime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);

		radioButton1 = findViewById(R.id.radioButton1);
		radioButton2 = findViewById(R.id.radioButton2);
		radioButton3 = findViewById(R.id.radioButton3);
		radioButton4 = findViewById(R.id.radioButton4);
		radioButtons[0]=radioButton1;
		radioButtons[1]=radioButton2;
		radioButtons[2]=radioButton3;
		radioButtons[3]=radioButton4;

		radioButtonText1 = findViewById(R.id.radioButtonText1);
		radioButtonText2 = findViewById(R.id.radioButtonText2);
		radioButtonText3 = findViewById(R.id.radioButtonText3);
		radioButtonText4 = findViewById(R.id.radioButtonText4);
		
		radioButtonTexts[0]=radioButtonText1;
		radioButtonTexts[1]=radioButtonText2;
		radioButtonTexts[2]=radioButtonText3;
		radioButtonTexts[3]=radioButtonText4;

		// Each label repaints the selection and stores its own number as the interval, so any tap
		// leaves the interval at 1, 2, 3 or 4.
		radioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(1);
				dayFeedItem.setInterval(1);
			}
		});

		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(2);
				dayFeedItem.setInterval(2);
			}
		});

		radioButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(3);
				dayFeedItem.setInterval(3);
			}
		});


		radioButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(4);
				dayFeedItem.setInterval(4);
			}
		});

		// Loaded after the listeners are attached; taps are only handled once onCreate has
		// returned, by which point this field is set.
		dayFeedItem=SyravanSQLiteDao.getInstance(FeedDayActivity.this).getDayFeedItem(user.getId());
		startTime.setText(AppContext.setTime(dayFeedItem.getStart_time()));
		endTime.setText(AppContext.setTime(dayFeedItem.getEnd_time()));
		int interval=dayFeedItem.getInterval();
		// A stored interval outside 1..4 matches no index in setChecked, so all four labels are
		// drawn gray.
		setChecked(interval);
	}
	
	
	/**
	 * Paints the label at hour-1 orange with the feed_interval text and the other three gray with
	 * feed_interval_gray, each built by MessageFormat with its number and parsed as HTML. For
	 * example, hour 2 turns index 1 orange and indexes 0, 2 and 3 gray.
	 */
	private void setChecked(int hour){
		for(int i=0;i<4;i++){//设置初始色值
			if(i==hour-1){
				radioButtons[hour-1].setTextColor(getResources().getColor(R.color.orange));
				radioButtonTexts[hour-1].setTextColor(getResources().getColor(R.color.black));
				String text=MessageFormat.format(getString(R.string.feed_interval), ""+hour);
				radioButtonTexts[hour-1].setText(Html.fromHtml(text));
			}else{
				radioButtons[i].setTextColor(getResources().getColor(R.color.gray));
				radioButtonTexts[i].setTextColor(getResources().getColor(R.color.black));
				String text=MessageFormat.format(getString(R.string.feed_interval_gray), ""+(i+1));
				radioButtonTexts[i].setText(Html.fromHtml(text));
			}
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		alarmService.cancelDayFeedItemAlarmClock();
		SyravanSQLiteDao.getInstance(FeedDayActivity.this).saveOrUpdateDayClock(dayFeedItem);
		DayFeedItem newDayFeedItem=SyravanSQLiteDao.getInstance(FeedDayActivity.this).getDayFeedItem(user.getId());
		alarmService.setDayFeedItemAlarmClock(newDayFeedItem);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startTime:
			final TimeSetDialog start_dialog = new TimeSetDialog(FeedDayActivity.this, R.style.dialog);
			start_dialog.show();
			start_dialog.setValue(dayFeedItem.getStart_time());
			start_dialog.setDialogMsg(R.string.set_start_time);
			start_dialog.setDialogOnClickListener(new TimeSetDialog.dialogButtonClick() {
				
				@Override
				public void buttonOkClick() {
					// Both times pass through setTime2 and are compared as strings, so the order
					// is only right if setTime2 gives text that sorts in time order. The end is
					// read from the label's text, and equal times are accepted.
					String t=AppContext.setTime2(start_dialog.getTimeValue());
					String endtime=AppContext.setTime2(endTime.getText().toString());
					AppContext.logInfo(t+","+endtime);
					if(t.compareTo(endtime)>0){
						Toast.makeText(FeedDayActivity.this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
					}else{
						startTime.setText(AppContext.setTime(start_dialog.getTimeValue()));
						dayFeedItem.setStart_time(start_dialog.getTimeValue());
					}
				}
				
				@Override
				public void buttonCancelClick() {				
				}
			});
			break;
		case R.id.endTime:
			final TimeSetDialog end_dialog = new TimeSetDialog(FeedDayActivity.this, R.style.dialog);
			end_dialog.show();
			end_dialog.setValue(dayFeedItem.getEnd_time());
			end_dialog.setDialogMsg(R.string.set_end_time);
			end_dialog.setDialogOnClickListener(new TimeSetDialog.dialogButtonClick() {
				
				@Override
				public void buttonOkClick() {
					String t=AppContext.setTime2(end_dialog.getTimeValue());
					// Mirror of the start check: an end earlier than the displayed start shows a
					// toast and changes nothing; equal times pass.
					String startime=AppContext.setTime2(startTime.getText().toString());
					AppContext.logInfo(t+","+startime);

					if(t.compareTo(startime)<0){
						Toast.makeText(FeedDayActivity.this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
					}else{
						endTime.setText(AppContext.setTime(end_dialog.getTimeValue()));
						dayFeedItem.setEnd_time(end_dialog.getTimeValue());
					}
				}
				
				@Override
				public void buttonCancelClick() {				
				}
			});
			break;

		default:
			break;
		}
		
	}
}
