/*
 * Last-seven-days feed view for the current user. On every resume it counts the user's feeds for
 * each of the seven calendar days ending today and collects each day's feed times as hour-minute
 * strings in path_data. It then hands the counts, with month-day labels, to the column chart. The
 * user is fetched in onCreate, which runs before onResume.
 */
package com.syravan.feeder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.User;
import com.syravan.feeder.view.ColumnChartView;
import com.syravan.feeder.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataOneFragment extends Fragment {

	User user;
	private ColumnChartView columnChartView;
	private PathView pathView;
	List<String[]> path_data;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Only the feederVer 1 layout holds the path and chart views; with the other layout they
		// stay null, which onResume checks before using the chart.
		if (AppContext.feederVer == 1) {
			view = inflater.inflate(R.layout.data_one1, null);
			pathView = view.findViewById(R.id.pathView);
			columnChartView = view
					.findViewById(R.id.columChartView);
			columnChartView.initData(7, 20, 20, 0.2f, getResources()
					.getColor(R.color.mainColor), false, "12/2");

		} else {
			view = inflater.inflate(R.layout.data_one, null);
		}

		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		user = application.getCurrentUser();

	}

	@Override
	public void onResume() {
		super.onResume();

		path_data = new ArrayList<String[]>();
		final long day = 86400000L;

		final long now = System.currentTimeMillis();

		String[] xdata = new String[7];
		int[] data = new int[7];

		// i counts down from 6 to 0, so slot 6 - i puts six days ago at index 0 and today at index
		// 6.
		for (int i = 6; i >= 0; i--) {
			long dayTime = now - i * day;
			String time = AppContext.getDateStr(
					AppContext.DATE_FORMAT_MONTH_DAY, dayTime);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dayTime);
			int y = calendar.get(Calendar.YEAR);
			int m = calendar.get(Calendar.MONTH);
			int d = calendar.get(Calendar.DATE);

			// The window runs from one millisecond before local midnight to 23:59:59 of that day;
			// m is Calendar's zero-based month, passed unchanged.
			long start_time = AppContext.getDateLong(y, m, d, 0, 0, 0) - 1;
			long end_time = AppContext.getDateLong(y, m, d, 23, 59, 59);

			List<Feed> feeds = SyravanSQLiteDao.getInstance(getActivity())
					.getFeeds(start_time, end_time, user.getId(), null);
			String[] feedTimes = new String[feeds.size()];
			data[6 - i] = feeds.size();

			for (int j = 0; j < feeds.size(); j++) {
				feedTimes[j] = AppContext.getDateStr(
						AppContext.DATE_FORMAT_HOUR_MIN, feeds.get(j).getTime());
			}
			path_data.add(feedTimes);

			xdata[6 - i] = time;

		}
		// the chart only exists in the data_one1 layout
		if (columnChartView != null) {
			columnChartView.setData(data, xdata);
		}

	}
}
