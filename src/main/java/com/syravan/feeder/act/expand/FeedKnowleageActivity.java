/*
 * Shows the feed knowledge screen by setting its layout and title; all other behaviour comes from
 * BleBaseActivity.
 */
package com.syravan.feeder.act.expand;

import android.os.Bundle;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

public class FeedKnowleageActivity extends BleBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_knowleage);
		setTitle(R.string.feed_knowlege);
	}

}
