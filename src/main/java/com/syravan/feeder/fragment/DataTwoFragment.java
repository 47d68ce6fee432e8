/*
 * Second data tab. It uses the data_two1 layout with two time labels when feederVer is 1, and
 * otherwise data_two with two ml labels. On every resume it queries the current user's feeds from
 * getDateLong_start of now up to now.
 */
package com.syravan.feeder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;

public class DataTwoFragment extends Fragment {
	User user;
	private TextView ml3TextView,ml4TextView,time1TextView,time2TextView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		// Fetched here because onResume runs later and needs the user id.
		user = application.getCurrentUser();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Only the pair of labels in the chosen layout is bound; the other pair stays null.
		if (AppContext.feederVer == 1) {
			view = inflater.inflate(R.layout.data_two1	, null);
			time1TextView= view.findViewById(R.id.time1TextView);
			time2TextView= view.findViewById(R.id.time2TextView);
		}else {
			view = inflater.inflate(R.layout.data_two, null);
			ml3TextView= view.findViewById(R.id.ml3TextView);
			ml4TextView= view.findViewById(R.id.ml4TextView);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		long currentTime = System.currentTimeMillis();
		SyravanSQLiteDao.getInstance(getActivity()).getFeeds(AppContext.getDateLong_start(currentTime), currentTime, user.getId(), null);
	}
}
