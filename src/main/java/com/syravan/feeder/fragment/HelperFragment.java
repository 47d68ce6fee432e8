/*
 * Helper tab menu. It sets up the shared base header like the data tab (images hidden, helper
 * title, main colour), sets the helper layout as content, and registers this fragment as click
 * listener on four list items. onClick maps a tapped item's id to a screen to start: the remind
 * item opens FeedNotice2Activity and the acknowledge item opens FeedKnowleageActivity.
 */
package com.syravan.feeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.feeder.R;
import com.syravan.feeder.act.FeedKnowleageActivity;
import com.syravan.feeder.act.FeedNotice2Activity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.view.ListItem;

public class HelperFragment extends BaseFragment implements View.OnClickListener {

	private ListItem remind_rl, uv_rl, acknowledge_rl, feedingbottle1_rl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		setTitle(R.string.helper);
		setContentView(R.layout.helper);

		setTopLayoutColor(getResources().getColor(R.color.mainColor));

		// Items are looked up in the view returned by the base class after the helper layout is
		// set as content.
		remind_rl = view.findViewById(R.id.remind_rl);
		uv_rl = view.findViewById(R.id.uv_rl);
		acknowledge_rl = view.findViewById(R.id.acknowledge_rl);
		feedingbottle1_rl = view.findViewById(R.id.feedingbottle1_rl);

		remind_rl.setOnClickListener(this);
		uv_rl.setOnClickListener(this);
		acknowledge_rl.setOnClickListener(this);
		feedingbottle1_rl.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.remind_rl:
			intent = new Intent(getActivity(), FeedNotice2Activity.class);
			break;
		case R.id.acknowledge_rl:
			intent = new Intent(getActivity(), FeedKnowleageActivity.class);
			break;
		default:
			break;
		}
		// intent stays null for uv_rl, feedingbottle1_rl and any other id, so those taps start
		// nothing.
		if (intent != null)
			startActivity(intent);
	}
}
