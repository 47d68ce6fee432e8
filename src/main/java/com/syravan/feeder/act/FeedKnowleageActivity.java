/*
 * Shows a static information screen by inflating the feed_knowleage layout and setting its title,
 * with no further logic.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

public class FeedKnowleageActivity extends BleBaseActivity {
	private TextView baseTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_knowleage);
		setTitle(R.string.feed_knowlege);
	}
	
	
}
