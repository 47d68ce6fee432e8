/*
 * Menu screen for the baby center: two rows open the baby info and account info screens, and the
 * logout row asks for confirmation first. Confirming logs out through AppContext, opens the login
 * screen and finishes this screen. It also finishes the activity held in AppContext.context, if
 * one is set.
 */
package com.syravan.feeder.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.act.user.LoginActivity;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.view.ListItem;

public class BabyViewActivity extends BleBaseActivity implements View.OnClickListener {
	private ListItem babay_info;
	private ListItem account_info;
	private TextView logout_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_view);
		setTitle(R.string.baby_center);
		babay_info = this.findViewById(R.id.babay_info);
		account_info = this.findViewById(R.id.account_info);
		logout_tv = this.findViewById(R.id.logout_tv);
		babay_info.setOnClickListener(this);
		account_info.setOnClickListener(this);
		logout_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.babay_info:
			startActivity(new Intent(this, BabyInfoActivity.class));
			break;
		case R.id.account_info:
		    startActivity(new Intent(this, AccountInfoActivity.class));
			break;
		case R.id.logout_tv:
			DialogUtils dialogUtils = new DialogUtils();
			// The dialog is shown before the listener is attached; the OK and cancel handlers run
			// only when tapped, after this method returns.
			dialogUtils.showHint(this,0, getResources().getString(R.string.loginoff_tip)).show();
			dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
				@Override
				public void onOkClickListener(View v) {
					AppContext.logout(BabyViewActivity.this,pintoApp);
					startActivity(new Intent(BabyViewActivity.this, LoginActivity.class));
					finish();
					if (AppContext.context != null) {
						((Activity) AppContext.context).finish();
						// The static reference is cleared after finishing, so a later logout does
						// not try to finish the same activity again.
						AppContext.context = null;
					}
				}

				@Override
				public void onCancleClickListener(View v) {

				}
			});
			break;
		}
	}
}
