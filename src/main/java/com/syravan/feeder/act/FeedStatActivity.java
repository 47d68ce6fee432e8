/*
 * Shows a seven-day column chart of how many feeds were recorded per day up to currentTime, with
 * month titles above it. The chart and the week arrows are set up only when AppContext.feederVer
 * is 1; otherwise only a different layout is shown. Each load tries the cloud service first when a
 * network is available. It falls back to local SQLite records on a bad status or any exception.
 * The previous and next arrows shift currentTime by one week and then reload.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.NetWorkUtils;
import com.syravan.feeder.view.ColumnChartView;
import com.syravan.feeder.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FeedStatActivity extends BleBaseActivity {
	private TextView title11TextView,title21TextView;
	private ImageView lastImage1View,lastImage2View,nextImage1View,nextImage2View;
	private PathView pathView;

    private ColumnChartView columnChartView;

    /**
     * Last day of the shown week, in epoch milliseconds. It keeps the clock time it was taken at,
     * because only its date is used.
     */
    private long currentTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setTitle(R.string.feed_stat);
        if(AppContext.feederVer  == 1){
            setContentView(R.layout.data_one1);
            lastImage1View = findViewById(R.id.lastImage1View);
            lastImage2View = findViewById(R.id.lastImage2View);
            nextImage1View = findViewById(R.id.nextImage1View);
            nextImage2View = findViewById(R.id.nextImage2View);
			lastImage1View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 86400000*7 is 604800000, small enough for int arithmetic before it is
					// widened to long.
					currentTime = currentTime-86400000*7;
					if(NetWorkUtils.isNetworkAvailable(FeedStatActivity.this)){
						getDataFromHttp(currentTime);
					}else{
						getData(currentTime);
					}

				}
			});

			nextImage1View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String time = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, currentTime);
					String today = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, System.currentTimeMillis());
					// Moves forward only while currentTime's date string compares below today's,
					// so the week never goes past today. This relies on DATE_FORMAT_DAY strings
					// sorting in date order.
					if(time.compareTo(today)<0){
						currentTime = currentTime+86400000*7;
						if(NetWorkUtils.isNetworkAvailable(FeedStatActivity.this)){
							getDataFromHttp(currentTime);
						}else{
							getData(currentTime);
						}
					}

				}
			});

            title11TextView = findViewById(R.id.title11TextView);
            title21TextView = findViewById(R.id.title21TextView);
            pathView = findViewById(R.id.pathView);
            columnChartView = findViewById(R.id.columChartView);
            // The chart is set up for 7 columns before any load, and both loaders fill exactly
            // seven values.
            columnChartView.initData(7,20,20, 0.2f,getResources()
                    .getColor(R.color.mainColor), false,"12-12");

            currentTime = System.currentTimeMillis();
            if(NetWorkUtils.isNetworkAvailable(this)){
                getDataFromHttp(currentTime);
            }else{
                getData(currentTime);
            }

        }else{
			setContentView(R.layout.data_one);
		}
	}

	/**
	 * Builds the week from local records. i runs from 6 down to 0, so slot 6 - i puts the day six
	 * days back at index 0 and currentTime's day at index 6. Each column is that day's feed count,
	 * labelled with its month-day string.
	 */
	private void getData(long currentTime){
        List<String[]>  path_data = new ArrayList<String[]>();
        long day = 24*3600*1000;

        String[] xdata = new String[7];
        int[] data = new int[7];
        for(int i =6;i>=0;i--){
            // dayTime keeps currentTime's clock time. Only its calendar date is used, and each query
            // then covers 00:00:00 to 23:59:59 of that date.
            long dayTime = currentTime - i*day;
            String time = AppContext.getDateStr(AppContext.DATE_FORMAT_MONTH_DAY,dayTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayTime);
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            long start_time = AppContext.getDateLong(y, m,d, 0, 0, 0) - 1;
            long end_time = AppContext.getDateLong(y, m,d, 23, 59,59);
            List<Feed> feeds = SyravanSQLiteDao.getInstance(this).getFeeds(start_time, end_time,user.getId(),null);
            String[] feedTimes = new String[feeds.size()];
            data[6-i] = feeds.size();
            for(int j=0;j<feeds.size();j++){

                feedTimes[j] = AppContext.getDateStr(AppContext.DATE_FORMAT_HOUR_MIN, feeds.get(j).getTime());
            }
            path_data.add(feedTimes);
            xdata[6-i] = time;
        }
        // Both titles use currentTime's year and month, even when the week starts in the previous
        // month.
        title11TextView.setText(AppContext.getDateStr(AppContext.DATE_FORMAT_YEAR_MONTH, currentTime));
        title21TextView.setText(AppContext.getDateStr(AppContext.DATE_FORMAT_YEAR_MONTH, currentTime));
        columnChartView.setData(data, xdata);
    }
	/**
	 * The request covers six days before currentTime through the day after it. The data object in
	 * the response is read as a map from each DATE_FORMAT_DAY string to a comma-separated list of
	 * times.
	 */
	private void getDataFromHttp(final long currentTime){
		// 6*24*60*60*1000 is 518400000 and 24*60*60*1000 is 86400000, both within int range.
		String start_time = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, currentTime-6*24*60*60*1000);
		String end_time = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, currentTime+24*60*60*1000);
		CloudDao.getInstance(this).getFeedInfo(start_time,end_time, new CloudDao.DataCallback() {
			
			@Override
			public void getData(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if(jsonObj.getString("status").equals("1")){
						String datas = jsonObj.getString("data");
						JSONObject feedsByDay = new JSONObject(datas);
						
						String[] xdata = new String[7];
						int[] data = new int[7];
						
						List<String[]>  path_data = new ArrayList<String[]>();
						for (int i = 6; i >= 0; i--) {
							String time = AppContext.getDateStr(
									AppContext.DATE_FORMAT_DAY, currentTime-i * 24 * 60
									* 60 * 1000);
							// The JSON key uses the full day format, while the column label uses
							// month-day for the same date.
							xdata[6-i] = AppContext.getDateStr(AppContext.DATE_FORMAT_MONTH_DAY, currentTime-i * 24 * 60
                                    * 60 * 1000);
							// Throws JSONException if a day is missing from the response. The
							// catch below then shows the phone's own records of that week.
							String times = feedsByDay.getString(time);
							String[] feedTimes = times.split(",");
							// "".split(",") yields one empty element, so an empty day must be
							// counted as 0 explicitly rather than as feedTimes.length.
							if(times.length() == 0){
								data[6-i] = 0;
							}else{
								data[6-i] = feedTimes.length;
							}
							path_data.add(feedTimes);
						}
						title11TextView.setText(AppContext.getDateStr(AppContext.DATE_FORMAT_YEAR_MONTH, currentTime));
						title21TextView.setText(AppContext.getDateStr(AppContext.DATE_FORMAT_YEAR_MONTH, currentTime));
					    columnChartView.setData(data,xdata);
					}else{
						// A status other than 1 also falls back to the local records for the same
						// week.
						FeedStatActivity.this.getData(currentTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
					FeedStatActivity.this.getData(currentTime);
				}
				
			}
		});
	}
}
