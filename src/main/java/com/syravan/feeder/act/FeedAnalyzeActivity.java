/*
 * Shows feeding statistics for the last seven days: the average number of feeds per day and how
 * they split between daytime (06:00 up to 18:00) and the rest. The counts are loaded only when
 * AppContext.feederVer is 1. They come from the server through CloudDao when a network is
 * available, and from the local SyravanSQLiteDao otherwise. For other versions a different layout
 * is shown and only two views are looked up. Both loaders add into weekTotal and dayTotal and then
 * write integer averages, each total divided by seven, into the text views.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.NetWorkUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 投喂统计
 *
 */

public class FeedAnalyzeActivity extends BleBaseActivity {
	private TextView name1TextView;
	private TextView t1TextView;
	private TextView t2TextView;
	private TextView time1TextView;
	private TextView time2TextView;

	private TextView ml3TextView;
	private TextView ml4TextView;

	/**
	 * Running totals that the loaders add to and never reset, so each instance loads once, from
	 * onCreate.
	 */
	private int weekTotal = 0;
	private int dayTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.feed_analyze);
		if (AppContext.feederVer == 1) {
			setContentView(R.layout.data_two1);
		} else {
			setContentView(R.layout.data_two);
		}

		if (AppContext.feederVer == 1) {
			name1TextView = findViewById(R.id.name1TextView);
			name1TextView.setText(user.getNickName());

			t1TextView = findViewById(R.id.t1TextView);
			t2TextView = findViewById(R.id.t2TextView);
			time1TextView = findViewById(R.id.time1TextView);
			time2TextView = findViewById(R.id.time2TextView);

			if (NetWorkUtils.isNetworkAvailable(this)) {
				getDataFromHttp(System.currentTimeMillis());
			} else {
				getData(System.currentTimeMillis());
			}
		} else {
			ml3TextView = findViewById(R.id.ml3TextView);
			ml4TextView = findViewById(R.id.ml4TextView);
		}

	}

	/**
	 * Counts feeds from the local database with one query for the whole week, then one query per
	 * day for the daytime window; the night count is the week total minus the daytime total.
	 */
	private void getData(long currentTime) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		// The window ends at 23:59:59 today; with start_time it spans seven calendar days, and the
		// start is set 1 ms earlier so that midnight itself falls inside.
		long end_time = AppContext.getDateLong(y, m, d, 23, 59, 59);
		long day = 86400000;

		// start of the day six days ago, so the range spans seven full days
		long start_time = AppContext.getDateLong(y, m, d, 0, 0, 0) - day * 6 - 1;
		List<Feed> feeds = SyravanSQLiteDao.getInstance(this).getFeeds(
				start_time, end_time, user.getId(), null);
		weekTotal = feeds.size();
		// Integer division rounds the average down: 30 feeds in the week shows 4.
		t1TextView.setText((weekTotal / 7) + "" + getString(R.string.times));
		for (int i = 6; i >= 0; i--) {
			long dayTime = currentTime - day * i;
			Calendar c1 = Calendar.getInstance();
			c1.setTimeInMillis(dayTime);
			int yy = c1.get(Calendar.YEAR);
			int mm = c1.get(Calendar.MONTH);
			int dd = c1.get(Calendar.DAY_OF_MONTH);

			// Daytime window for each day, with each bound 1 ms before 06:00 and 18:00; i = 6 is
			// six days ago and i = 0 is today.
			long dayStart = AppContext.getDateLong(yy, mm, dd, 6, 0, 0) - 1;
			long dayEnd = AppContext.getDateLong(yy, mm, dd, 18, 0, 0) - 1;

			List<Feed> dayFeeds = SyravanSQLiteDao.getInstance(FeedAnalyzeActivity.this).getFeeds(dayStart, dayEnd, user.getId(),
					null);

			dayTotal += dayFeeds.size();
		}

		// Example: a week total of 30 with 20 in daytime shows a daytime average of 2 and a night
		// average of (30 - 20) / 7 = 1.
		time1TextView.setText(dayTotal / 7 + "");
		time2TextView.setText((weekTotal - dayTotal) / 7 + "");
	}

	/**
	 * Requests the range from six days ago to tomorrow as day strings; a reply with status "1"
	 * carries data that maps each day string to a comma-separated list of feed times.
	 */
	private void getDataFromHttp(final long currentTime) {
		long day = 86400000;
		String start_time = AppContext.getDateStr(
				AppContext.DATE_FORMAT_DAY,
				(currentTime - 6 * day));
		String end_time = AppContext.getDateStr(
				AppContext.DATE_FORMAT_DAY, (currentTime + day));
		CloudDao.getInstance(this).getFeedInfo(start_time, end_time,
				new CloudDao.DataCallback() {
					@Override
					public void getData(String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.getString("status").equals("1")) {
								String data = jsonObj.getString("data");
								JSONObject feedsByDay = new JSONObject(data);
								int[] w_data=new int[7];
								for (int i = 6; i >=0; i--) {
									String time = AppContext.getDateStr(
											AppContext.DATE_FORMAT_DAY,
											(currentTime - i * day));
									// getString throws if a day is missing from the reply; the
									// catch then skips every text update.
									String times = feedsByDay.getString(time);

									String[] feedTimes = times.split(",");
									// Needed because splitting an empty string gives one empty
									// element, which would otherwise count as one feed.
									if (times.length() == 0) {
										w_data[6-i]=0;
									} else {
										// w_data runs oldest first at index 6 - i, so six days ago
										// is 0 and today is 6.
										w_data[6-i]=feedTimes.length;
										for (int j = 0; j < feedTimes.length; j++) {
											if (isDayTime(feedTimes[j])) {
												dayTotal++;
											}
										}
									}
									weekTotal += w_data[6-i];
								}
								

								t1TextView.setText((weekTotal / 7) + ""
										+ getString(R.string.times));
								time1TextView.setText(dayTotal / 7 + "");
								time2TextView
										.setText((weekTotal - dayTotal) / 7 + "");

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Marks a feed time as daytime by comparing the converted time as text, which orders correctly
	 * for zero-padded "HH:mm": "05:59" is out, "06:00" and "17:59" are in, and "18:00" is out.
	 */
	private boolean isDayTime(String time) {
		String t = AppContext.setTime2(time);
		if (t.compareTo("06:00") >= 0 && t.compareTo("18:00") < 0) {
			return true;
		} else {
			return false;
		}

	}
}
