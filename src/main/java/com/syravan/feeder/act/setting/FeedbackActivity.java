/*
 * Shows the feedback screen. Tapping the "more" text opens HtmlActivity with the FAQ title and a
 * fixed article address. The email text is replaced only when the local email string is non-empty.
 */
package com.syravan.feeder.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 问题反馈界面
 * 
 */
public class FeedbackActivity extends BleBaseActivity {
	private TextView emailText;

	private TextView moreText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle(R.string.question_feedback);

		moreText = findViewById(R.id.more_tv);
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,
						HtmlActivity.class);
				// The page title and address travel as the "title" and "url" extras.
				intent.putExtra("title", FeedbackActivity.this.getResources()
						.getString(R.string.faq));
				intent.putExtra("url", "http://mp.weixin.qq.com/s?__biz=ACCOUNT_ID&mid=ARTICLE_ID&idx=1&sn=ARTICLE_SIGN&scene=0#wechat_redirect");
				FeedbackActivity.this.startActivity(intent);
			}
		});
		
		emailText = findViewById(R.id.email_text2);
		String email = "";
		if (!TextUtils.isEmpty(email))
			emailText.setText(email);
	}
}
