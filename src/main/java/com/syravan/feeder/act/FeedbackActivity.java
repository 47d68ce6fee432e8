/*
 * Shows the feedback screen. Tapping the more_tv text starts HtmlActivity with a title extra
 * holding the FAQ string and a url extra holding the help page address.
 */
package com.syravan.feeder.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

import cn.galridor.common.base.HtmlActivity;

public class FeedbackActivity extends BleBaseActivity {
	private TextView tv_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle(R.string.question_feedback);
		tv_web = findViewById(R.id.more_tv);
		// The listener is attached after setContentView, because more_tv is looked up in that
		// layout.
		tv_web.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FeedbackActivity.this,HtmlActivity.class);
				intent.putExtra("title", getResources().getString(R.string.faq));
				intent.putExtra("url", "http://help.example/feeder/faq");
				startActivity(intent);
			}
		});
	}

}
