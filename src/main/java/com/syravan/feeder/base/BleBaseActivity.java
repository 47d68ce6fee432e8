package com.syravan.feeder.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravan.feeder.R;

/**
 * Activity base that puts subclass layouts inside activity_base, under a title bar with a back
 * button and optional right-side text and image.
 */
public class BleBaseActivity extends BleParentActivity {

	private TextView title;
	private ImageView rightImageView, backImageView;
	private TextView rightTextView;
	private RelativeLayout top_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must call the parent version: the override below adds into layout_content, which does
		// not exist until activity_base is set.
		super.setContentView(R.layout.activity_base);
		title = (TextView) findViewById(R.id.title);
		rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightImageView = (ImageView) findViewById(R.id.rightImageView);
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		((LinearLayout) findViewById(R.id.layout_content)).addView(
				inflater.inflate(layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void replaceContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		((LinearLayout) findViewById(R.id.layout_content)).removeAllViews();
		((LinearLayout) findViewById(R.id.layout_content)).addView(
				inflater.inflate(layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setTitle(int stringID) {
		title.setText(stringID);
	}

	public void setTitle(String string) {
		title.setText(string);
	}

	/**
	 * 在操作的button
	 */
	public void setRightImageViewVisibility(boolean bol) {
		if (bol) {
			rightImageView.setVisibility(View.VISIBLE);
		} else {
			rightImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting an image also makes it visible.
	 */
	public void setRightImageViewResource(int rsid) {
		rightImageView.setImageResource(rsid);
		rightImageView.setVisibility(View.VISIBLE);
	}

	public void setRightImageViewClickLis(View.OnClickListener onClickListener) {
		rightImageView.setOnClickListener(onClickListener);
	}

	/**
	 * 
	 * 在操作的button
	 * 
	 */
	public void setRightTextViewText(String text) {
		// Setting text also makes the right text visible.
		rightTextView.setText(text);
		rightTextView.setVisibility(View.VISIBLE);
	}

	public void setRightTextViewVisibility(boolean bol) {
		if (bol) {
			rightTextView.setVisibility(View.VISIBLE);
		} else {
			rightTextView.setVisibility(View.GONE);
		}
	}

	public void setRightTextViewClickLis(View.OnClickListener onClickListener) {
		rightTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Takes a color value, not a resource id.
	 */
	public void setTopBackgroud(int color) {
		top_rl.setBackgroundColor(color);
	}
}
