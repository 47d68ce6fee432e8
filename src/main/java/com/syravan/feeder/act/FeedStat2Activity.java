/*
 * Shows feeding times for a five-day window that ends at a chosen day, drawn by a PathView inside
 * a scroll view. The fields year, month and day hold the window's last day. The arrow buttons move
 * that day by five, and setTime folds any out-of-range day back into a real date. setMonthAndDays
 * writes the header and the five day labels. It then loads times from the cloud service when a
 * network is available, or from local SQLite records otherwise. Both paths end by handing one
 * string array per day to the PathView and scrolling to it.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.NetWorkUtils;
import com.syravan.feeder.utils.ScreenUtils;
import com.syravan.feeder.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FeedStat2Activity  extends BleBaseActivity implements View.OnClickListener{

	ScrollView scrollView1;
	private PathView pathView;
	private TextView month_tv,time1_tv,time2_tv,time3_tv,time4_tv,time5_tv;
	private ImageView last_bt,next_bt;
	/**
	 * Last day of the shown window. Month is zero-based as in Calendar, and day may briefly fall
	 * outside the month until setTime normalises it.
	 */
	private int year, month, day;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urine_point_distribution);
		this.setTitle(R.string.feed_stat);
		// init must run before setMonthAndDays, which writes to the text views that init looks up.
		init();
		scrollView1 = findViewById(R.id.scrollView1);
		pathView = findViewById(R.id.pv);
		Calendar c = Calendar.getInstance(); // 当时的日期和时间
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		setMonthAndDays();
	}

	/**
	 * Formats the date num days before the window's last day. Calendar is lenient by default, so a
	 * day - num below 1 rolls back into the previous month: day 2 with num 4 gives the 29th when
	 * the previous month has 31 days.
	 */
	private String getTime(int num){

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH,day - num);
		return AppContext.getDateStr(AppContext.DATE_FORMAT_MONTH_DAY,
				cal.getTimeInMillis());
	}
	/**
	 * Round-trips the fields through a lenient Calendar to turn an out-of-range day into a real
	 * date. For example, month 2 (March) with day -2 becomes February 26 in a non-leap year, so
	 * the header then shows the right month.
	 */
	private void setTime(){
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH,day);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}
	private void setMonthAndDays(){
		// month + 1 turns Calendar's zero-based month into the calendar month number.
		month_tv.setText(year+" - "+AppContext.addLen((month+1) +""));
		time1_tv.setText(getTime(4));
		time2_tv.setText(getTime(3));
		time3_tv.setText(getTime(2));
		time4_tv.setText(getTime(1));
		time5_tv.setText(getTime(0));
		if(NetWorkUtils.isNetworkAvailable(this)){
			getData();
		}else{
			// Offline path: one local query per day, oldest first, so list index 0 lines up with
			// time1_tv.
			String[] data1 = getTimeData(year, month, day - 4);
			String[] data2 = getTimeData(year,month,day -3);
			String[] data3 = getTimeData(year,month,day -2);
			String[] data4 = getTimeData(year,month,day -1);
			String[] data5 = getTimeData(year,month,day);
			List<String[]>  list = new ArrayList<String[]>();
			list.add(data1);
			list.add(data2);
			list.add(data3);
			list.add(data4);
			list.add(data5);
			pathView.setData(list);
			smoothScroll();
		}
	}
	public void init(){
		last_bt = findViewById(R.id.last_bt);
		next_bt = findViewById(R.id.next_bt);
		month_tv = findViewById(R.id.month_tv);
		time1_tv = findViewById(R.id.time1_tv);
		time2_tv = findViewById(R.id.time2_tv);
		time3_tv = findViewById(R.id.time3_tv);
		time4_tv = findViewById(R.id.time4_tv);
		time5_tv = findViewById(R.id.time5_tv);
		last_bt.setOnClickListener(this);
		next_bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_bt://前5天
			// Moving back five days can leave day at zero or below. setTime resolves it into the
			// previous month before the view is refreshed.
			day = day - 5;
			setTime();
			setMonthAndDays();
			break;
		case R.id.next_bt://后5天
			day = day + 5;
			setTime();
			setMonthAndDays();
			break;
		}
	}
	private String[] getTimeData(int year,int month,int day){
		// The range runs from one millisecond before midnight to 23:59:59 of the given day. Each
		// feed becomes its time of day in the 24-hour format, in the order getFeeds returns them.
		long start_time = AppContext.getDateLong(year, month, day, 0, 0, 0) - 1;
		long end_time = AppContext.getDateLong(year, month, day, 23, 59, 59);
		List<Feed> feeds = SyravanSQLiteDao.getInstance(this).getFeeds(start_time, end_time,user.getId(),null);
		String[] times = new String[feeds.size()];
		for(int i=0; i<feeds.size();i++){
			times[i] = AppContext.getDateStr(AppContext.DATE_FORMAT_TIME_24, feeds.get(i).getTime());
		}
		return times;
	}
	private void getData(){
		String start_time = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, AppContext.getDateLong(year, month, day - 4, 0, 0, 0));
		// The request spans the window's first day up to the day after its last, both given as day
		// strings for midnight.
		String end_time = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, AppContext.getDateLong(year, month, day + 1, 0, 0, 0));
		CloudDao.getInstance(this).getFeedInfo(start_time,end_time, new CloudDao.DataCallback() {
			
			@Override
			public void getData(String result) {
				
				
				// A status other than 1, or any parsing error, leaves the PathView showing its
				// previous data.
				try{
					JSONObject jsonObj = new JSONObject(result);
					if(jsonObj.getString("status").equals("1")){
						String data = jsonObj.getString("data");
						JSONObject feedsByDay = new JSONObject(data);
						int len = feedsByDay.length();
						List<String[]>  list = new ArrayList<String[]>();
						// Reads as many days as the response has keys, looking each one up by the
						// date of day - 4 + i. Five keys therefore give the same oldest-first
						// order as the offline list. Each value is a comma-separated list of
						// times.
						for(int i= 0; i<len;i++){
							
							String timedata = feedsByDay.getString(AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, AppContext.getDateLong(year, month, day - 4 + i, 0, 0, 0)));
							Log.d("lx", timedata);
							String[] time = timedata.split(",");
							list.add(time);
							
						}
						pathView.setData(list);
						smoothScroll();
					}
					 
				}catch(Exception e){
					
				}
				
				
			}
		});
	}
	/**
	 * After 500 ms, scrolls so that the PathView's scrollDis position sits one sixth of the screen
	 * height below the top. scrollDis is read when the task runs, which is after setData has been
	 * called.
	 */
	private void smoothScroll(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int offset = ScreenUtils.getScreenHeight(FeedStat2Activity.this) / 6;
				scrollView1.smoothScrollTo(0, pathView.scrollDis - offset);

			}
		}, 500);

	}

}
