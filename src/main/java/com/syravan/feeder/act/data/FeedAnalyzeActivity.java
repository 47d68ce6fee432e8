/*
 * Shows a seven-day feeding summary for the current user: the total feed count against a fixed
 * weekly goal, plus per-day averages of daytime and night feeds. onCreate fixes currentTime once
 * and then takes one of two paths. With a network, requestData's callback hands the server's JSON
 * to showWeekData. Without one, loadLocalData counts records in the local database. Both paths
 * fill the same views and add into the shared count and daytimeCount fields, and daytimeCount is
 * only ever added to.
 */
package com.syravan.feeder.act.data;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.util.NetworkUtils;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.db.FeedRecordDao;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.net.ApiClient;

import java.util.Calendar;

import org.json.JSONObject;

public class FeedAnalyzeActivity extends BleBaseActivity {
    private TextView countView, dailyAverageView, dailyDifferenceView;
    private TextView nameView, goalView, compareView;
    private int count = 0;
    private int daytimeCount = 0;
    /**
     * Weekly goal in feeds; shown in goalView and compared with count to choose between the two
     * compare texts.
     */
    int goalCount = 70;
    /**
     * Set once in onCreate; every day window and the server date range are measured back from this
     * instant.
     */
    long currentTime;

    /**
     * Expects data to be a JSON object keyed by day strings in DAY_PATTERN, each value a
     * comma-separated list of feed times. It walks the seven days oldest first and stores each in
     * dayCounts[6 - i], so index 0 is six days ago and index 6 is today. Each day's total goes
     * into count and its 06:00 to 18:00 entries into daytimeCount.
     */
    private void showWeekData(String resultCode, String data) {
        if (resultCode.equals("1")) {
            try {
                JSONObject obj = new JSONObject(data);

                int[] dayCounts = new int[7];
                for (int i = 6; i >= 0; i--) {
                    long time = currentTime - i * 24 * 60 * 60 * 1000;
                    // getString throws if a day key is absent; the catch then ends the loop,
                    // leaving count and daytimeCount with only the days already added.
                    String datas = obj.getString(PrefUtils.formatTime(PrefUtils.DAY_PATTERN, time));
                    String[] times = datas.split(",");

                    // Needed because splitting an empty string yields one empty element, so
                    // times.length would count a feed-less day as 1.
                    if (datas.length() == 0) {
                        dayCounts[6 - i] = 0;
                    } else {
                        dayCounts[6 - i] = times.length;

                        for (int j = 0; j < times.length; j++)
                            if (isDaytime(times[j]))
                                daytimeCount++;
                    }

                    count += dayCounts[6 - i];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else count = 0;
        countView.setText(count + getString(R.string.times));
        // Integer division: 20 daytime feeds in the week show as 2.
        dailyAverageView.setText("" + daytimeCount / 7);
        // count minus daytimeCount is the feeds before 06:00 or from 18:00 on.
        dailyDifferenceView.setText("" + (count - daytimeCount) / 7);

        // A week exactly at the goal of 70 feeds gets the same text as a week above it.
        if (count < goalCount) {
            compareView.setText(R.string.day_compare_txt2);
        } else {
            compareView.setText(R.string.day_compare_txt1);
        }
    }

    /**
     * Compares the extracted string lexicographically, which matches clock order for zero-padded
     * HH:mm values: "17:59" is daytime, "18:00" and "05:59" are not.
     */
    private boolean isDaytime(String s) {
        s = PrefUtils.extractTime(s);
        return s.compareTo("06:00") >= 0 && s.compareTo("18:00") < 0;
    }

    /**
     * Offline counterpart of showWeekData. It asks FeedRecordDao for the user's records in one
     * seven-day window to get the total, then in seven daytime windows to get the daytime count.
     */
    private void loadLocalData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        long endTime = PrefUtils.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        // Seven days back from 23:59:59 of the current day, so the window holds the oldest day whole.
        long sevenDays = 7 * 24 * 60 * 60 * 1000;
        count = FeedRecordDao.getInstance(this).query(endTime - sevenDays, endTime, user.getId(), null).size();
        countView.setText(count + getString(R.string.times));

        if (count < goalCount) {
            compareView.setText(R.string.day_compare_txt2);
        } else {
            compareView.setText(R.string.day_compare_txt1);
        }

        // Oldest day first, with i = 6 six days before currentTime; each window spans 06:00 to
        // 18:00 on that calendar day, the same hours isDaytime uses.
        for (int i = 6; i >= 0; i--) {
            long time = currentTime - i * 1000 * 3600 * 24;
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            long startTime = PrefUtils.toMillis(year, month, day, 6, 0, 0);
            endTime = PrefUtils.toMillis(year, month, day, 18, 0, 0);
            daytimeCount += FeedRecordDao.getInstance(this).query(startTime, endTime, user.getId(), null).size();
        }

        dailyAverageView.setText("" + daytimeCount / 7);
        dailyDifferenceView.setText("" + (this.count - daytimeCount) / 7);
    }

    /**
     * Requests the days from six days before currentTime through the day after it, formatted with
     * DAY_PATTERN. showWeekData then reads only the seven keys up to today from the reply.
     */
    private void requestData() {
        int sixDays = 6 * 24 * 60 * 60 * 1000;
        long time = currentTime - sixDays;
        String start = PrefUtils.formatTime(PrefUtils.DAY_PATTERN, time);
        String end = PrefUtils.formatTime(PrefUtils.DAY_PATTERN, currentTime + 24 * 60 * 60 * 1000);
        ApiClient.getInstance().requestRange(start, end, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, Object data) {
                showWeekData(resultCode, (String) data);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feed_analyze);
        setContentView(R.layout.data_two1);
        nameView = findViewById(R.id.name1TextView);
        nameView.setText(user.getNickName());
        countView = findViewById(R.id.t1TextView);
        goalView = findViewById(R.id.t2TextView);
        dailyAverageView = findViewById(R.id.time1TextView);
        dailyDifferenceView = findViewById(R.id.time2TextView);
        compareView = findViewById(R.id.compTextView);
        // Shows the fixed goal before any data arrives, so it is visible on both paths.
        goalView.setText(goalCount + getString(R.string.times));
        // Captured before either load so the server range and the local windows share one
        // reference point.
        currentTime = System.currentTimeMillis();
        // Online: fetch from the server; offline: read the local database
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestData();
        } else {
            loadLocalData();
        }
    }

}
