/*
 * Shows the user's feed reminders as switchable rows and keeps the database and the alarm service
 * in step with each switch. onResume reloads everything from SyravanSQLiteDao. It removes the
 * reminder rows added before, rebuilds one row plus a divider per stored item through addItem, and
 * refreshes the fixed day and night rows. Row listeners look items up by position in feedItems, so
 * they act on the list from the latest reload. The day and night switches write to the database
 * and touch alarms only when alarmService is non-null.
 */
package com.syravan.feeder.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.DayFeedItem;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.NightFeedItem;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.view.ListItem;

import java.util.ArrayList;
import java.util.List;

//喂食通知页
public class FeedNoticeActivity extends BleBaseActivity implements View.OnClickListener{
	private ListItem day_rl,night_rl;
	/**
	 * Reloaded on every onResume; the index of each entry equals the pos given to its row.
	 */
	private List<FeedItem> feedItems;
	private DayFeedItem dayFeedItem;
	/**
	 * Rows and dividers appended by addItem are kept so onResume can remove them from rootView
	 * before rebuilding; index i of both lists belongs to the same item.
	 */
	private List<ListItem> listItems;
	private List<View> views;
	private LinearLayout rootView;
	/**
	 * False until the first onResume, which has nothing to remove yet.
	 */
	private boolean isInit = false;
	/**
	 * Set in onResume to whether at least one night item is enabled.
	 */
	private boolean isSwitchOn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_notice);
		setTitle(R.string.feed_notice);
		rootView = findViewById(R.id.rootView);
		day_rl = findViewById(R.id.day_rl);
		night_rl = findViewById(R.id.night_rl);
		day_rl.setOnSwitchChangeListener(new ListItem.SwitchChangeListener() {
			@Override
			public void switchChange(boolean bol) {//白天时段提醒开关改变
				// dayFeedItem is loaded in onResume, which runs after onCreate, so it is set
				// before the user can toggle this switch.
				if(bol){
					dayFeedItem.setUsed(1);
					if (alarmService!=null) {
						alarmService.setDayFeedItemAlarmClock(dayFeedItem);
					}
				}else {
					dayFeedItem.setUsed(0);
					if (alarmService!=null) {
						alarmService.cancelDayFeedItemAlarmClock();
					}
				}
				// The used flag is saved even when no alarm service is bound.
				SyravanSQLiteDao.getInstance(FeedNoticeActivity.this).saveOrUpdateDayClock(dayFeedItem);
			}
		});
		night_rl.setOnSwitchChangeListener(new ListItem.SwitchChangeListener() {
			@Override
			public void switchChange(boolean bol) {//夜间时段提醒开关改变
				if(bol){
					// If onResume already found an enabled night item, nothing opens; otherwise
					// the night settings screen opens so times can be picked.
					if (!isSwitchOn) {
						startActivity(new Intent(FeedNoticeActivity.this, FeedNightActivity.class));
					}
				}else{
					isSwitchOn = false;
					// Turning the switch off disables every stored night item one by one, in the
					// database and in its alarm.
					List<NightFeedItem> list = SyravanSQLiteDao.getInstance(FeedNoticeActivity.this).getNightFeedItems(user.getId());
					String s = "";
					for(int i=0;i<list.size();i++){
						list.get(i).setUsed(0);
						SyravanSQLiteDao.getInstance(FeedNoticeActivity.this).updateNightFeedItem(list.get(i));
						if (alarmService!=null) {
							alarmService.cancelNightFeedItemAlarmClock(list.get(i));
						}
					}
					// s is never filled here, so the subtitle shows the label with no times.
					night_rl.setTitle2Text(getString(R.string.time_point)+":"+s);
				}
			}
		});
		day_rl.setOnClickListener(this);
		night_rl.setOnClickListener(this);
		setRightImageViewResource(R.mipmap.add);
		setRightImageViewClickLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FeedNoticeActivity.this, FeedNoticeEditActivity.class));
			}
		});
		listItems = new ArrayList<>();
		views = new ArrayList<>();
	}
	
	/**
	 * pos is the item's index in feedItems and also the row's view id; the listeners read
	 * feedItems.get(pos) when the event fires instead of using the captured feedItem.
	 */
	private void addItem(final FeedItem feedItem,final int pos){
		AppContext.logInfo("addItem:"+feedItem.getTitle());
		final ListItem listItem = new ListItem(this);
		listItem.setId(pos);
		listItem.setIsSwitch(true);
		listItem.setTitle1Text(feedItem.getTitle());
		listItem.setTitle2Text(getString(R.string.time_point)+": "+AppContext.setTime(feedItem.getAlarm_time()));
		listItem.setIcon1(R.mipmap.feedingbottle4);//设置图标
		listItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//打开修改定时喂食
				FeedItem feedItem = feedItems.get(pos);
				int id = feedItem.getId();
				Intent intent = new Intent(FeedNoticeActivity.this, FeedNoticeEditActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		listItem.setOnSwitchChangeListener(new ListItem.SwitchChangeListener() {
			@Override
			public void switchChange(boolean bol) {//打开或者关闭定时喂食
				FeedItem feedItem = feedItems.get(pos);
				// The stored flag follows the row's switch state, while bol chooses between
				// setting and cancelling the alarm.
				feedItem.setUsed(listItem.isSwitchOn?1:0);
				SyravanSQLiteDao.getInstance(FeedNoticeActivity.this).updateFeedItem(feedItem);
				if (alarmService!=null) {
					if (bol) {
						alarmService.setFeedItemAlarmClock(feedItem);
					}else {
						alarmService.cancelFeedItemAlarmClock(feedItem);
					}
				}
			}
		});
		listItem.setIsSwitchOn(feedItem.getUsed()==1?true:false);
		listItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {//长按删除定时喂食
				DialogUtils dialogUtils = new DialogUtils();
				dialogUtils.showHint(FeedNoticeActivity.this, 0, "删除吗？").show();
				dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
					
					@Override
					public void onOkClickListener(View v) {
						// The alarm is cancelled before the item is deleted, then onResume is
						// called directly to rebuild the list without it.
						FeedItem feedItem = feedItems.get(pos);
						int id = feedItem.getId();
						if (alarmService!=null) {
							alarmService.cancelFeedItemAlarmClock(feedItem);
						}
						SyravanSQLiteDao.getInstance(FeedNoticeActivity.this).deleteFeedItem(""+id, user.getId());
						onResume();
					}
					
					@Override
					public void onCancleClickListener(View v) {
						
					}
				});
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		rootView.addView(listItem,LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.list_item_height));
		listItems.add(listItem);
		View view = new View(this);
		view.setBackgroundResource(R.color.line_gray);
		// The divider is the screen width minus both horizontal margins and 1 px tall; e.g.
		// screenW 1080 and a 48 px margin give 1080 - 96 = 984 px.
		int view_w = MyApplication.screenW - 2*(int)getResources().getDimension(R.dimen.activity_horizontal_margin);
		rootView.addView(view,view_w,1);
		views.add(view);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only the fixed day and night rows reach here; reminder rows have their own click
		// listeners.
		switch (v.getId()) {
		case R.id.day_rl://白天时段喂食,打开
			intent = new Intent(FeedNoticeActivity.this, FeedDayActivity.class);
			break;
		case R.id.night_rl://夜晚时段喂食,打开
			intent = new Intent(FeedNoticeActivity.this, FeedNightActivity.class);
			break;
		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isInit) {
			// Removes the rows and dividers of the previous build first, so a reload does not show
			// rows twice.
			for(int i=0;i<listItems.size();i++){
				rootView.removeView(listItems.get(i));
				rootView.removeView(views.get(i));
			}
		}
		feedItems = SyravanSQLiteDao.getInstance(this).getFeedItems(user.getId());
		for(int i=0;i<feedItems.size();i++){
			addItem(feedItems.get(i),i);
		}
		isInit = true;
		
		dayFeedItem = SyravanSQLiteDao.getInstance(this).getDayFeedItem(user.getId());
		day_rl.setIsSwitchOn(dayFeedItem.getUsed()==1?true:false);
		day_rl.setTitle2Text(getString(R.string.time_during)+": "+AppContext.setTime(dayFeedItem.getStart_time())+"~"
				+AppContext.setTime(dayFeedItem.getEnd_time())+" "+getString(R.string.interval)+dayFeedItem.getInterval()+getString(R.string.hour));
		
		List<NightFeedItem> list = SyravanSQLiteDao.getInstance(this).getNightFeedItems(user.getId());
		String s = "";
		// Joins the times of enabled night items with commas; e.g. enabled times A and B give
		// "A,B," and the trailing comma is cut below, leaving "A,B". An empty result means none
		// are enabled, so the switch and isSwitchOn go off.
		for(int i=0;i<list.size();i++){
			if (list.get(i).getUsed()==1) {
				s += AppContext.setTime(list.get(i).getAlarm_time())+",";
			}
		}
		if (s.equals("")) {
			isSwitchOn = false;
			night_rl.setIsSwitchOn(false);
		}else {
			isSwitchOn = true;
			s = s.substring(0, s.length()-1);
			night_rl.setIsSwitchOn(true);
		}
		night_rl.setTitle2Text(getString(R.string.time_point)+": "+s);
	}
	
}
