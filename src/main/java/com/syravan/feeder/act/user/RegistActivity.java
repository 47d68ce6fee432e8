/*
 * Registration screen that creates an account from a phone number, an SMS code and a password. The
 * country picker sets the dial code and saves it under the same preference keys LoginActivity
 * reads, and that code is put before the number both when sending the code and when registering. A
 * successful send starts a 60-second countdown run by mHandler, which also blocks resending.
 * regist checks the inputs, posts them, and maps the reply status to a message. On success the
 * credentials are stored for LoginActivity to refill, and confirming the dialog opens login.
 */
package com.syravan.feeder.act.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galridor.country.CountryPageActivity;
import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BaseActivity;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.Store;
import com.syravan.feeder.view.DialogUtils;

import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	public EditText pwd_et, confirm_pwd_et, login_name_et, code_et;
	private TextView send_code_tv, next_tv, country_tv;
	private LinearLayout layout;
	private String msg = "";
	private String country_id = "+86";
	int countdown = 60; // 发送验证码时间间隔
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setTitle(R.string.regist_now);
		init();
	}

	public void init() {
		login_name_et = findViewById(R.id.login_name_et);
		code_et = findViewById(R.id.code_et);
		pwd_et = findViewById(R.id.pwd_et);
		confirm_pwd_et = findViewById(R.id.confirm_pwd_et);
		send_code_tv = findViewById(R.id.send_code_tv);
		next_tv = findViewById(R.id.next_tv);
		country_tv = findViewById(R.id.country_tv);
		layout = findViewById(R.id.layout);
		country_tv.setOnClickListener(this);
		send_code_tv.setOnClickListener(this);
		next_tv.setOnClickListener(this);
		layout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0
				&& resultCode == 1) {
			// The extra is [name, code], e.g. {"China", "86"} gives "+86" and the label "China
			// +86".
			String[] country = data.getStringArrayExtra("country");
			country_id = "+" + country[1];
			country_tv.setText(country[0] + "  +" + country[1]);
			AppContext.putSharedPreferencesStringKey(this, "CURRENT_COUNTRY_ID",
					country_id);
			AppContext.putSharedPreferencesStringKey(this, "CURRENT_COUNTRY",
					country[0] + "  +" + country[1]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code_tv:
			//发送验证码
			if (send_code_tv.getText().toString().trim().equals(getString(R.string.get_code))) {
				final String mobile = login_name_et.getText().toString().trim();
				if (mobile.equals("")) {
					Toast.makeText(this, R.string.input_phone,Toast.LENGTH_SHORT).show();
				} else {
					CloudDao.getInstance(this).sendCode(country_id+mobile, new CloudDao.DataCallback() {
						@Override
						public void getData(String result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj.getString("status").equals("1")) {
									// Resets the counter before the first tick so each new code
									// gets a full 60 seconds.
									countdown = 60;
									mHandler.sendEmptyMessage(0); // 发送倒计时
									Toast.makeText(RegistActivity.this, R.string.code_success,Toast.LENGTH_SHORT).show();
								} else {
									new DialogUtils().showPrompt(RegistActivity.this,R.mipmap.fail, getString(R.string.code_fail));
								}
							} catch (Exception e) {
								e.printStackTrace();
								new DialogUtils().showPrompt(RegistActivity.this,R.mipmap.fail, getString(R.string.code_fail));
							}

						}
					});

				}
			}
			break;
		case R.id.next_tv:
			regist();
			break;
		// Tapping the background layout closes the screen.
		case R.id.layout:
			finish();
			break;
		case R.id.country_tv:
			startActivityForResult(new Intent(this, CountryPageActivity.class), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick so the countdown stops once the screen is gone.
		mHandler.removeMessages(0);
	}

	/**
	 * Each tick shows the seconds left, decrements and reposts itself after 1000 ms; starting from
	 * 60 it shows "60s" down to "1s", and at 0 it restores the get_code label, which enables
	 * sending again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (countdown > 0) {
					send_code_tv.setText(countdown + "s");
					countdown--;
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else if (countdown == 0) {
					send_code_tv.setText(R.string.get_code);

				}
			}
		};
	};

	/**
	 * 手机号注册
	 */
	public void regist() {
		final String mobile = login_name_et.getText().toString().trim();
		final String pwd = pwd_et.getText().toString().trim();
		String confirm_pwd = confirm_pwd_et.getText().toString().trim();
		String code = code_et.getText().toString().trim();
		if (mobile.equals("")) {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
					.show();
		} else if (code.equals("")) {
			Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT)
					.show();
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Toast.makeText(getApplicationContext(), R.string.input_pwds,
					Toast.LENGTH_SHORT).show();
		} else if (!confirm_pwd.equals(pwd)) {
			Toast.makeText(this, R.string.pwd_not_equal, Toast.LENGTH_SHORT).show();
		} else {
			dialog = ProgressDialog.show(this, "", getResources().getString(
					R.string.watting), true, true);

			// The number is sent with the dial code, so logging in later needs the same country
			// selected.
			CloudDao.getInstance(RegistActivity.this).registByMobile(country_id+mobile, pwd,
					code, new CloudDao.DataCallback() {

						@Override
						public void getData(String result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								String status = jsonObj.getString("status");
								msg = jsonObj.getString("msg");
								if (status.equals("1")) {
									dialog.dismiss();
									// 保存密码
									Store store = Store
											.getInstance(RegistActivity.this);
									// Stores the bare number and password so LoginActivity's
									// onResume fills its fields.
									store.putString("USER_NAME", mobile);
									store.putString("USER_PWD", pwd);
									msg = getResources().getString(
											R.string.regist_success);
									DialogUtils dialogUtils = new DialogUtils();
									dialogUtils.showEnsure(
											RegistActivity.this, R.mipmap.success,
											msg).show();
									// Confirming the success dialog opens LoginActivity and closes
									// this screen.
									dialogUtils
											.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
												@Override
												public void onSureClickListener(
														View view) {
													startActivity(new Intent(
															RegistActivity.this,
															LoginActivity.class));
													finish();
												}
											});
								} else {
									dialog.dismiss();
									// Statuses -4 to -8 get their own messages; any other failure
									// shows the generic registration failure.
									if (status.equals("-4")) {
										msg = getResources().getString(
												R.string.code_not);
									} else if (status.equals("-5")) {
										msg = getResources().getString(
												R.string.code_past);
									} else if (status.equals("-6")) {
										msg = getResources().getString(
												R.string.code_not_correct);
									} else if (status.equals("-7")) {
										msg = getResources().getString(
												R.string.registered);
									} else if (status.equals("-8")) {
										msg = getResources().getString(
												R.string.have_existed);
									} else {
										msg = getResources().getString(
												R.string.regist_fail);
									}
									new DialogUtils().showPrompt(
											RegistActivity.this, R.mipmap.fail, msg);
								}
							} catch (Exception e) {
								// Bad JSON or a missing status or msg key ends here with the
								// generic failure prompt.
								dialog.dismiss();
								msg = getResources().getString(
										R.string.regist_fail);
								new DialogUtils().showPrompt(RegistActivity.this,
										R.mipmap.fail, msg);
							}

						}
					});
		}

	}
}
