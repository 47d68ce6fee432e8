/*
 * Three-day history screen for the current user. On each resume it reads error-posture and
 * disinfection records from the database for the last 72 hours and shows the posture count in a
 * formatted line. Both sets are listed through two small adapters that share one row holder. A
 * placeholder appears only when there are no disinfections, and a posted task caps the posture
 * list at two rows' height once it has more than two entries.
 */
package com.syravan.feeder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.FeedPosture;
import com.syravan.feeder.model.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DataThreeFragment extends Fragment {
	private TextView totalTextView, emptyTextView;
	private ListView postureListView, disinfectionListView;
	private List<FeedPosture> postureList; // 错误姿态
	private List<Disinfection> disinfectionList;
	User user;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		user = application.getCurrentUser();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.data_three, null);
		totalTextView = view.findViewById(R.id.totalTextView);
		emptyTextView = view.findViewById(R.id.emptyTextView);
		postureListView = view.findViewById(R.id.data1ListView);
		disinfectionListView = view.findViewById(R.id.data2ListView);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		postureList = new ArrayList<FeedPosture>();
		long end_time = System.currentTimeMillis();
		// The product stays within int range: 60 * 60 * 1000 * 24 * 3 is 259,200,000 ms, which is
		// three days.
		long start_time = end_time - 60 * 60 * 1000 * 24 * 3;
		postureList = SyravanSQLiteDao.getInstance(getActivity()).getErrorPos(
				start_time, end_time, user.getId(), null);
		// The count is passed as a string, so MessageFormat inserts it without digit grouping, for
		// example 1200 rather than 1,200.
		totalTextView.setText(MessageFormat.format(getActivity()
				.getResources().getString(R.string.pos_err_total),
				"" + postureList.size()));

		disinfectionList = new ArrayList<Disinfection>();
		disinfectionList = SyravanSQLiteDao.getInstance(getActivity()).getDisinfections(
				start_time, end_time, user.getId(), null);

		postureListView.setAdapter(new MyAdapter(getActivity(), postureList));
		disinfectionListView.setAdapter(new MyAdapter1(getActivity(), disinfectionList));
		// Only the disinfection list has an empty placeholder; an empty posture list just shows
		// nothing.
		if (disinfectionList.size() > 0) {
			emptyTextView.setVisibility(View.GONE);
		} else {
			emptyTextView.setVisibility(View.VISIBLE);
		}

		// A Handler created here on the main thread posts the resize so it runs after onResume
		// returns. With two or fewer postures the list keeps the height its layout gives.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (postureList.size() > 2) {
					ViewGroup.LayoutParams lp = postureListView.getLayoutParams(); // 取控件listView当前的布局参数
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					// The cast binds to the dimension before doubling: a 48.6 px item height
					// becomes 48, giving 96.
					lp.height = (int) getResources().getDimension(
							R.dimen.list_item_height) * 2; // 高度限制为两行
					postureListView.setLayoutParams(lp);
				}
			}
		});

	}

	/**
	 * getItem and getItemId return null and 0 for every position; rows read the list directly in
	 * getView.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		private List<FeedPosture> list;

		public MyAdapter(Context context, List<FeedPosture> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates list_item3 only for a new row and caches its lookups in the tag, so
			// recycled rows reuse the holder. Only the time and day fields are filled.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item3, null);
				holder = new ViewHolder();
				holder.icon1 = convertView
						.findViewById(R.id.item_icon1);
				holder.itemName1 = convertView
						.findViewById(R.id.item_title1);
				holder.itemName2 = convertView
						.findViewById(R.id.item_title2);
				holder.itemName3 = convertView
						.findViewById(R.id.item_title3);
				holder.itemName4 = convertView
						.findViewById(R.id.item_title4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FeedPosture fp = list.get(position);
			holder.itemName3.setText(AppContext.getDateStr(
					AppContext.DATE_FORMAT_HOUR_MIN, fp.getTime()));
			holder.itemName4.setText(AppContext.getDateStr(
					AppContext.DATE_FORMAT_DAY_INT, fp.getTime()));

			return convertView;
		}
	}

	class MyAdapter1 extends BaseAdapter {

		private Context context;
		private List<Disinfection> list;

		public MyAdapter1(Context context, List<Disinfection> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Same caching as the posture adapter, but with the list_item4 row.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item4, null);
				holder = new ViewHolder();
				holder.icon1 = convertView
						.findViewById(R.id.item_icon1);
				holder.itemName1 = convertView
						.findViewById(R.id.item_title1);
				holder.itemName2 = convertView
						.findViewById(R.id.item_title2);
				holder.itemName3 = convertView
						.findViewById(R.id.item_title3);
				holder.itemName4 = convertView
						.findViewById(R.id.item_title4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Disinfection disinfection = list.get(position);
			// Shows the duration in whole minutes, truncated by long division: 150,000 ms shows as
			// 2.
			holder.itemName1.setText((disinfection.getEnd_time() - disinfection.getStart_time())
					/ 60000 + "");
			// The time and day labels come from the disinfection's start, not its end.
			holder.itemName3.setText(AppContext.getDateStr(
					AppContext.DATE_FORMAT_HOUR_MIN, disinfection.getStart_time()));
			holder.itemName4.setText(AppContext.getDateStr(
					AppContext.DATE_FORMAT_DAY_INT, disinfection.getStart_time()));

			return convertView;
		}
	}

	/**
	 * Both row layouts are read with the same ids, so one holder serves both adapters.
	 */
	static class ViewHolder {
		ImageView icon1;
		TextView itemName1, itemName2, itemName3, itemName4;
	}
}
