/*
 * Shows feed times for five consecutive days as a chart under day headers, and pages back or
 * forward five days at a time. The year, month and day fields hold the newest day of the window.
 * refreshView labels the headers, then either requests the range from the server, with
 * handleHistory filling the chart in the callback, or builds the same five lists from local
 * records through requestHistory. Each button press shifts day, normalizes the date through
 * Calendar and refreshes. After the chart gets data, scrollToChart moves the scroll view to it.
 */
package com.syravan.feeder.act.data;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galridor.common.util.NetworkUtils;
import cn.galridor.common.util.ScreenUtils;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.db.FeedRecordDao;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.net.ApiClient;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FeedStatActivity extends BleBaseActivity implements OnClickListener {

    private ScrollView scrollView;
    /**
     * day can fall outside its month between a button press and normalizeDate().
     */
    private int year, month, day;
    private ImageView lastButton, nextButton;
    private TextView time1View, time2View, time3View, time4View, time5View;
    private PathView chartView;
    private TextView monthView;

    /**
     * Reads one entry per key in the reply, dated from four days before day onward, so list index
     * 0 is the oldest day and lines up with time1View. Each value is split on commas into that
     * day's time strings. A result code other than "1" clears the chart with null.
     */
    private void handleHistory(String resultCode, String data) {
        try {
            if (resultCode.equals("1")) {
                JSONObject obj = new JSONObject(data);
                int dayCount = obj.length();
                List<String[]> datas = new ArrayList<String[]>();
                for (int i = 0; i < dayCount; i++) {
                    String time = PrefUtils.formatTime(PrefUtils.DAY_PATTERN, PrefUtils.toMillis(year, month, day - 4 + i, 0, 0, 0));
                    // getString throws for a missing day key; the catch then returns without
                    // calling setData, so the chart keeps its previous data.
                    String timeList = obj.getString(time);
                    Log.d("lx", timeList);
                    // An empty value splits into one empty string rather than an empty array,
                    // unlike requestHistory's result for a day without records.
                    String[] times = timeList.split(",");
                    datas.add(times);
                }

                chartView.setData(datas);
                scrollToChart();
            } else {
                chartView.setData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local equivalent of one day's server list. It queries the user's records from 00:00:00 to
     * 23:59:59 of the given day and formats each feed's time with TIME_PATTERN, in the order the
     * query returns them. A day with no records yields an empty array.
     */
    private String[] requestHistory(int year, int month, int day) {
        long startTime = PrefUtils.toMillis(year, month, day, 0, 0, 0);
        long endTime = PrefUtils.toMillis(year, month, day, 23, 59, 59);
        List<Feed> list = FeedRecordDao.getInstance(this).query(startTime, endTime, user.getId(), null);
        String[] times = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Feed feed = list.get(i);
            times[i] = PrefUtils.formatTime(PrefUtils.TIME_PATTERN, feed.getTime());
        }
        return times;
    }

    /**
     * Relies on Calendar's lenient default to roll day - i across month edges, e.g. day 2 with i =
     * 4 gives the 29th of a previous month that has 31 days.
     */
    private String getDay(int i) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day - i);
        return PrefUtils.formatTime(PrefUtils.DATE_PATTERN, c.getTimeInMillis());
    }

    /**
     * Normalizes year, month and day after the day was shifted out of range.
     */
    private void normalizeDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        // Reading the fields back makes the lenient Calendar recompute, e.g. day -2 in March
        // (month 2) of 2023 becomes February 26.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    private void refreshView() {
        // month is zero-based like Calendar.MONTH, so 1 is added before formatMonth.
        monthView.setText(year + " - " + PrefUtils.formatMonth((month + 1) + ""));
        // Headers run oldest to newest: time1View is four days before day, and time5View is day
        // itself.
        time1View.setText(getDay(4));
        time2View.setText(getDay(3));
        time3View.setText(getDay(2));
        time4View.setText(getDay(1));
        time5View.setText(getDay(0));
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestData();
        } else {
            // The offline path queries the database directly and builds the same oldest-first
            // five-day list that the server path produces.
            String[] d1 = requestHistory(year, month, day - 4);
            String[] d2 = requestHistory(year, month, day - 3);
            String[] d3 = requestHistory(year, month, day - 2);
            String[] d4 = requestHistory(year, month, day - 1);
            String[] d5 = requestHistory(year, month, day);

            List<String[]> datas = new ArrayList<String[]>();
            datas.add(d1);
            datas.add(d2);
            datas.add(d3);
            datas.add(d4);
            datas.add(d5);
            chartView.setData(datas);
            scrollToChart();
        }
    }

    /**
     * Asks for the range from four days before day up to the start of the day after it, so the
     * whole selected day falls inside it.
     */
    private void requestData() {
        final String startDate = PrefUtils.formatTime(PrefUtils.DAY_PATTERN, PrefUtils.toMillis(year, month, day - 4, 0, 0, 0));
        final String endDate = PrefUtils.formatTime(PrefUtils.DAY_PATTERN, PrefUtils.toMillis(year, month, day + 1, 0, 0, 0));
        ApiClient.getInstance().requestRange(startDate, endDate, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, Object data) {
                handleHistory(resultCode, (String) data);
            }
        });
    }

    /**
     * Waits 500 ms before reading chartView.scrollDis, then scrolls so that point sits one
     * sixth of the screen height below the top, e.g. 320 px on a 1920 px screen.
     */
    private void scrollToChart() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int offset = ScreenUtils.getScreenHeight(FeedStatActivity.this) / 6;
                scrollView.smoothScrollTo(0, chartView.scrollDis - offset);
            }
        }, 500);
    }

    /**
     * Each press moves the window by its full length of five days, so consecutive windows neither
     * overlap nor leave gaps. Any other view returns before the date is touched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_bt:
                day -= 5;
                break;
            case R.id.next_bt:
                day += 5;
                break;
            default:
                return;
        }
        // Normalize before refreshView so the headers, requests and later presses start from an
        // in-range date.
        normalizeDate();
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urine_point_distribution);
        setTitle(R.string.feed_stat);
        initViews();
        scrollView = this.findViewById(R.id.scrollView1);
        chartView = this.findViewById(R.id.pv);
        // The window starts on today, so the chart first shows today and the four days before it.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Views must already be found here, because refreshView writes to the headers and,
        // offline, to chartView straight away.
        refreshView();
    }

    public void initViews() {
        lastButton = findViewById(R.id.last_bt);
        nextButton = findViewById(R.id.next_bt);
        monthView = findViewById(R.id.month_tv);
        time1View = findViewById(R.id.time1_tv);
        time2View = findViewById(R.id.time2_tv);
        time3View = findViewById(R.id.time3_tv);
        time4View = findViewById(R.id.time4_tv);
        time5View = findViewById(R.id.time5_tv);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

}
