/*
 * Login screen that signs a user in by phone number (with a country dial code) or by account name,
 * then prepares local data and opens the next screen. Clicking login reads the two fields, adds
 * the dial code in phone mode, and calls login, which gets a server timestamp, builds a sign
 * string and sends the login request. On success the returned user is saved to the database and
 * set as the application's current user. Default feed settings are seeded if the user has none,
 * the credentials are stored for refilling, and the avatar may be downloaded before gointoMain
 * picks the next screen. The chosen country is kept in shared preferences under the same keys
 * RegistActivity writes.
 */
package com.syravan.feeder.act.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galridor.country.CountryPageActivity;
import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.DayFeedItem;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.ExternalStorageUtil;
import com.syravan.feeder.utils.MD5Util;
import com.syravan.feeder.utils.NetWorkUtils;
import com.syravan.feeder.utils.Store;
import com.syravan.feeder.view.DialogUtils;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView regist_tv, forget_pwd_tv, login_tv,login2_tv, country_tv;
	private EditText login_name_et, login_pwd_et,region_et;
	Dialog dialog;
	ImageView region_iv;
	private LinearLayout layout;
	/**
	 * Holds characters 3 to 5 of the stored serial; stays empty when no serial is stored.
	 */
	private String consumer_number = "";
	String msg = "";
	private RelativeLayout region_layout;
	User user;
	/**
	 * Filled by the login flow and copied onto the User, so they describe the last login attempt.
	 */
	String timeStamp = "", signInfo = "";
	/**
	 * Dial code added in front of the phone number; replaced by the saved or picked country.
	 */
	private String country_id = "+86";
	private int type = 0; // 登录类型，0为手机号登录，1为账号登录
	View region_v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		initConsumerData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty string means no country was ever picked, so the label and the default "+86" are
		// kept.
		String country = AppContext.getSharedPreferencesStringKey(this,
				"CURRENT_COUNTRY");
		String countryId = AppContext.getSharedPreferencesStringKey(this,
				"CURRENT_COUNTRY_ID");
		if (!country.equals("")) {
			country_tv.setText(country);
		}
		if (!countryId.equals("")) {
			country_id = countryId;
		}
		//设置上次登录的账号和密码
		if (login_name_et.length() == 0) login_name_et.setText(Store.getInstance(this).getString("USER_NAME", ""));
		if (login_pwd_et.length() == 0) login_pwd_et.setText(Store.getInstance(this).getString("USER_PWD", ""));
		
		
	}

	public void init() {
		region_iv = findViewById(R.id.region_iv);
		layout = findViewById(R.id.bg);
		region_layout = findViewById(R.id.region_layout);
		region_v=findViewById(R.id.region_v);
		regist_tv = findViewById(R.id.regist_tv);
		forget_pwd_tv = findViewById(R.id.forget_pwd_tv);
		login_tv = findViewById(R.id.login_tv);
		login2_tv=findViewById(R.id.login2_tv);
		regist_tv.setOnClickListener(this);
		forget_pwd_tv.setOnClickListener(this);
		login_tv.setOnClickListener(this);
		login2_tv.setOnClickListener(this);
		login_name_et = findViewById(R.id.login_name_et);
		login_pwd_et = findViewById(R.id.login_pwd_et);
		country_tv = findViewById(R.id.country_tv);
		country_tv.setOnClickListener(this);
		
	}

	private void initConsumerData() {
		String serial = AppContext.getSharedPreferencesStringKey(this, "SN");
		if (!serial.equals("")) {
			// Takes characters at indices 3, 4 and 5; for example a serial "ABC123XYZ" gives
			// "123".
			consumer_number = serial.substring(3, 6);
		}
		if (consumer_number.equals("")) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the country_tv click and result code 1 from the picker; the
		// extra is [name, code], e.g. {"China", "86"} gives country_id "+86" and the label "China
		// +86".
		if (requestCode == 0
				&& resultCode == 1) {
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
		case R.id.regist_tv:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.login_tv:
			String loginId = login_name_et.getText().toString().trim();
			String pwd = login_pwd_et.getText().toString().trim();
			if (loginId.equals("") || pwd.equals("")) {
				Toast.makeText(this, R.string.input_name_pwd,
						Toast.LENGTH_SHORT).show();
			} else {
				if (NetWorkUtils.isNetworkAvailable(this)) {
					// Cancelable progress dialog; every result path of login dismisses it.
					dialog = ProgressDialog.show(this, "", getResources()
							.getString(R.string.watting), true, true);
					// Only phone mode adds the dial code, e.g. "+86" + "5551234" gives
					// "+865551234"; account names go unchanged.
					if(type==0){
						loginId=country_id+loginId;
					}
					login(loginId, pwd);
				} else {
					Toast.makeText(this, R.string.no_net_str,
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case R.id.forget_pwd_tv:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		case R.id.login2_tv:
			// Switches between phone and account login; the region row is only visible in phone
			// mode.
			if(type==0){
				type=1;
				login2_tv.setText(R.string.phone_login);
				region_layout.setVisibility(View.GONE);
				region_v.setVisibility(View.GONE);
				login_name_et.setHint(R.string.account_name);
			}else{
				type=0;
				login2_tv.setText(R.string.common_login);
				region_layout.setVisibility(View.VISIBLE);
				region_v.setVisibility(View.VISIBLE);
				login_name_et.setHint(R.string.phone);
			}
			break;
		case R.id.country_tv:
			startActivityForResult(new Intent(this, CountryPageActivity.class), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆
	 */
	private void login(final String loginId, final String pwd) {

		// Two-step request: the server timestamp must arrive first because it is part of the sign
		// sent with the login call.
		CloudDao.getInstance(this).getTimeStamp(new CloudDao.DataCallback() {

			@Override
			public void getData(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					timeStamp = jsonObj.getString("timeStamp");
					// Sign is the fixed prefix, the login id, the MD5 of the password and the
					// timestamp, joined in that order.
					signInfo = "YOUR_APP_KEY" + loginId+ MD5Util.string2MD5(pwd)
							+ timeStamp;
					CloudDao.getInstance(LoginActivity.this).login(loginId,
							pwd, signInfo, new CloudDao.DataCallback() {

								@Override
								public void getData(String json) {
									try {
										JSONObject jsonObj = new JSONObject(
												json);
										String status = jsonObj
												.getString("status");
										msg = jsonObj.getString("msg");
										// Status "1" means success; any other status shows the
										// generic account error and ignores the server's msg.
										if (status.equals("1")) {
											JSONObject userJson = new JSONObject(
													jsonObj.getString("user"));
											String userId = userJson
													.getString("UserID");
											String nick = userJson
													.getString("NickName");
											String sex = userJson
													.getString("Sex");
											String day = userJson
													.getString("Day");
											String year = userJson
													.getString("Year");
											String month = userJson
													.getString("Month");
											String height = userJson
													.getString("Height");
											String weight = userJson
													.getString("Weight");
											String address = userJson
													.getString("Address");
											String imgUrl = userJson
													.getString("ImageURL");
											String UserLoginStatus = userJson
													.getString("UserLoginStatus");
											String mobile=userJson.getString("Mobile");
											String mobileAuth = userJson.getString("MobileAuth");
											user = new User();
											user.setId(userId);
											user.setLoginId(loginId);
											// The User keeps the MD5 of the password, not the raw
											// text.
											user.setPassword(MD5Util
													.string2MD5(pwd));
											user.setNickName(nick);
											user.setSex(sex);
											user.setTimeStamp(timeStamp);
											user.setSignInfo(signInfo);
											user.setLoginStatus(UserLoginStatus);
											user.setPhone(mobile);
											user.setImageURL(imgUrl);
											user.setYear(year);
											user.setMonth(month);
											user.setDay(day);
											user.setHeight(height);
											user.setWeight(weight);
											user.setAddress(address);
											user.setMobileAuth(mobileAuth);
											SyravanSQLiteDao
													.getInstance(
															LoginActivity.this)
													.saveUser(user);

											// 保存已登录用户
											((MyApplication) getApplication()).setCurrentUser(user);

											// When no day clock exists for this user, a default is
											// stored: interval 1 from "0:0" to "23:59".
											DayFeedItem dayFeedItem = SyravanSQLiteDao
													.getInstance(
															LoginActivity.this)
													.getDayFeedItem(userId);
											if (dayFeedItem == null) {
												DayFeedItem dayItem = new DayFeedItem();
												dayItem.setUsed(0);
												dayItem.setUser_id(userId);
												dayItem.setInterval(1);
												dayItem.setStart_time("0:0");
												dayItem.setEnd_time("23:59");
												SyravanSQLiteDao.getInstance(
														LoginActivity.this)
														.saveOrUpdateDayClock(dayItem);
											}

											// Seeds three feed items at 8:30, 10:30 and 15:30 only
											// when the user has none, so repeat logins add no
											// duplicates.
											if (SyravanSQLiteDao
													.getInstance(
															LoginActivity.this)
													.getFeedItems(userId)
													.size() == 0) {
												FeedItem item = new FeedItem();
												item.setUser_id(userId);
												item.setAlarm_time("8:30");
												item.setAlarm_days("1000000");
												item.setTitle(getResources()
														.getString(
																R.string.eat_oil));
												item.setSound(0);
												item.setVibrate(0);
												item.setUsed(0);
												SyravanSQLiteDao
														.getInstance(
																LoginActivity.this)
														.saveFeedItem(item);
												item = new FeedItem();
												item.setUser_id(userId);
												item.setAlarm_time("10:30");
												item.setAlarm_days("1000000");
												item.setTitle(getResources()
														.getString(
																R.string.eat_oil1));
												item.setSound(0);
												item.setVibrate(0);
												item.setUsed(0);
												SyravanSQLiteDao
														.getInstance(
																LoginActivity.this)
														.saveFeedItem(item);
												item = new FeedItem();
												item.setUser_id(userId);
												item.setAlarm_time("15:30");
												item.setAlarm_days("1000000");
												item.setTitle(getResources()
														.getString(
																R.string.eat_oil2));
												item.setSound(0);
												item.setVibrate(0);
												item.setUsed(0);
												SyravanSQLiteDao
														.getInstance(
																LoginActivity.this)
														.saveFeedItem(item);
											}

											// 保存密码
											Store store = Store
													.getInstance(LoginActivity.this);
											// Saves the field text without the dial code, so
											// onResume refills the bare number; the raw password
											// is stored next.
											store.putString("USER_NAME",
													login_name_et.getText()
															.toString().trim());
											store.putString("USER_PWD", pwd);

											// 获取头像
											if (imgUrl == null
													|| imgUrl.equals("")
													|| imgUrl.equals("null")) {
												dialog.dismiss();
												gointoMain();
											} else {
												dialog.dismiss();
												// Downloads the avatar off the main thread, keeps it
												// on the user as a string and as a JPEG named
												// head_portrait_<id>, then moves on.
												new Thread(new Runnable() {

													@Override
													public void run() {
														Bitmap bitmap = AppContext
																.getBitmapFromUrl(user
																		.getImageURL());
														user.setAvatar(AppContext
																.bitmapToString(bitmap));
														ExternalStorageUtil
																.saveJpegPic(
																		ExternalStorageUtil
																				.getAppExternalStorageDir()
																				+ "/head_portrait_"
																				+ user.getId(),
																		bitmap);
														gointoMain();
													}
												}).start();
											}
										} else {
											dialog.dismiss();
											msg = getResources().getString(
													R.string.account_error);
											new DialogUtils().showPrompt(
													LoginActivity.this,
													R.mipmap.fail, msg);
										}
									} catch (Exception e) {
										// A missing key or bad JSON in the reply ends here with
										// the login failure prompt.
										e.printStackTrace();
										dialog.dismiss();
										msg = getResources().getString(
												R.string.login_fail);
										new DialogUtils().showPrompt(
												LoginActivity.this,
												R.mipmap.fail, msg);
									}
								}
							});
				} catch (Exception e) {
					// Reached when the timestamp reply cannot be parsed or has no timeStamp key.
					e.printStackTrace();
					dialog.dismiss();
					msg = getResources().getString(R.string.login_fail);
					new DialogUtils().showPrompt(LoginActivity.this,
							R.mipmap.fail, msg);
				}
			}
		});
	}

	/**
	 * 跳转到主页面
	 */
	private void gointoMain() {
		// A year that is missing, empty or "null" counts as an unfinished profile, so the user
		// goes to UserInfoActivity instead of the main screen; both paths finish this screen.
		if (user.getYear() == null || user.getYear().equals("")
				|| user.getYear().equalsIgnoreCase("null")) {
			startActivity(new Intent(LoginActivity.this, UserInfoActivity.class));
			finish();
		} else {
			AppContext.login(LoginActivity.this);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

}
