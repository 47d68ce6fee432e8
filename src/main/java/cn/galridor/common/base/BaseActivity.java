package cn.galridor.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.user.UserManager;

import com.syravan.feeder.R;
import com.syravan.feeder.model.User;

/**
 * The library's page base: the app's BaseActivity (the current user) under the title bar of
 * activity_base, whose back view finishes the page; setContentView fills the part under it.
 */
public class BaseActivity extends com.syravan.feeder.base.BaseActivity {
	public View backView;
	public User currentUser;
	public UserManager userManager;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_base);
		titleView = findViewById(R.id.title);
		backView = findViewById(R.id.backImageView);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		currentUser = user;
		userManager = UserManager.getInstance();
	}

	@Override
	public void setContentView(int layoutResID) {
		((LinearLayout) findViewById(R.id.layout_content)).addView(
				LayoutInflater.from(this).inflate(layoutResID, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}
}
