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

/**
 * Data tab: three list rows, each opening its own activity.
 */
public class DataFragment extends BaseFragment implements
		View.OnClickListener {
	private ListItem urine_point_distribution_rl, urine_statistics_rl,
			point_prediction;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The setup below uses the base view and its title bar fields, so it runs after
		// super.onCreateView.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		setTitle(R.string.data);
		setContentView(R.layout.data);
		init(view);
		setTopLayoutColor(getResources().getColor(R.color.mainColor));
		return view;
	}

	public void init(View view) {
		urine_point_distribution_rl = view
				.findViewById(R.id.urine_point_distribution_rl);
		urine_point_distribution_rl.setOnClickListener(this);
		urine_statistics_rl = view
				.findViewById(R.id.urine_statistics_rl);
		urine_statistics_rl.setOnClickListener(this);
		point_prediction = view.findViewById(R.id.point_prediction);
		point_prediction.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Row ids keep their layout names; the urine_point_distribution_rl row opens the milk
		// record screen.
		switch (view.getId()) {
		case R.id.urine_point_distribution_rl:
			Intent diaper_change_intent = new Intent(getActivity(),
					MilkRecordActivity.class);
			startActivity(diaper_change_intent);
			break;
		case R.id.urine_statistics_rl:
			Intent intent = new Intent(getActivity(), FeedStat2Activity.class);
			startActivity(intent);
			break;
		case R.id.point_prediction:
			Intent inten = new Intent(getActivity(), FeedAnalyzeActivity.class);
			startActivity(inten);
			break;
		}
	}
}
