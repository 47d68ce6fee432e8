/*
 * Data tab menu built on the shared base fragment header. Both header images are hidden, the title
 * and top colour are set, the data layout is set as content, and three list items become launchers
 * for the milk record, feed statistics and feed analysis screens. The fragment itself is the click
 * listener for all three, and onClick tells them apart by view id.
 */
package com.syravan.feeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.feeder.R;
import com.syravan.feeder.act.FeedAnalyzeActivity;
import com.syravan.feeder.act.FeedStat2Activity;
import com.syravan.feeder.act.MilkRecordActivity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.view.ListItem;

public class DataFragment extends BaseFragment implements
		View.OnClickListener {
	private ListItem milkRecordItem, feedStatItem,
			feedAnalyzeItem;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		setTitle(R.string.data);
		setContentView(R.layout.data);
		init(view);
		setTopLayoutColor(getResources().getColor(R.color.mainColor));
		return view;
	}

	/**
	 * Looks the three items up in the view returned by the base class and registers this fragment
	 * on each one.
	 */
	public void init(View view) {
		milkRecordItem = view
				.findViewById(R.id.urine_point_distribution_rl);
		milkRecordItem.setOnClickListener(this);
		feedStatItem = view
				.findViewById(R.id.urine_statistics_rl);
		feedStatItem.setOnClickListener(this);
		feedAnalyzeItem = view.findViewById(R.id.point_prediction);
		feedAnalyzeItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// An id without a case starts nothing.
		switch (view.getId()) {
		case R.id.urine_point_distribution_rl:
			startActivity(new Intent(getActivity(),
					MilkRecordActivity.class));
			break;
		case R.id.urine_statistics_rl:
			startActivity(new Intent(getActivity(), FeedStat2Activity.class));
			break;
		case R.id.point_prediction:
			startActivity(new Intent(getActivity(), FeedAnalyzeActivity.class));
			break;
		}
	}
}
