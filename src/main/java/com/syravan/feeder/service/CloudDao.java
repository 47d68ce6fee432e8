/*
 * Wraps every HTTP call a feeder app makes to two servers: account endpoints under
 * GEE_BASIC_HOST_IP and bottle-record endpoints under FEEDER_BASIC_HOST_IP. Most public methods
 * build a form map, often signed with an MD5 over an app key and the current user's login id,
 * password and timestamp, and pass it to queryStringForPost. That method runs http() on a
 * one-thread executor and hands the reply text to a DataCallback through a Handler. http() reads
 * the JSON status: it re-signs and resends once on -10 or -1, and it broadcasts a login error on
 * -100. The field result carries each reply from http() back to the queued task, and setUser must
 * run before any method that reads user.
 */
package com.syravan.feeder.service;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;
import com.syravan.feeder.utils.MD5Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudDao {

	/**
	 * Base for both server addresses. The two fields below are static and not final, so
	 * getServerIp can rewrite GEE_BASIC_HOST_IP while the app runs, and every later call reads the
	 * new value.
	 */
	public static String BASIC_HOST_IP = "http://203.0.113.10";
	// -Dfeeder.cloud=http://127.0.0.1:PORT points both servers at the stand-in (stubs/cloud)
	public static String FEEDER_BASIC_HOST_IP = System.getProperty("feeder.cloud", BASIC_HOST_IP+":8083");
	/**
	 * This reads the same property as the line above, so when the property is set both hosts are
	 * identical; otherwise they differ only in port, 8083 against 7999.
	 */
	public static String GEE_BASIC_HOST_IP = System.getProperty("feeder.cloud", BASIC_HOST_IP+":7999");
	

	/**
	 * The logged-in user, whose id, login status, login id, password and timestamp feed every
	 * signed map. It stays null until setUser, so any signed method called earlier throws
	 * NullPointerException on user.getId().
	 */
	private User user;

	/**
	 * With one thread, tasks from queryStringForPost and signIn run one at a time in the order
	 * submitted, so two queued requests never write the shared result field at once.
	 */
	protected final static ExecutorService executorService = Executors
			.newFixedThreadPool(1);
	/**
	 * Created lazily under the synchronized getInstance and kept for the process; only the context
	 * of the first caller is stored, and later contexts are ignored.
	 */
	private static CloudDao instance;
	/**
	 * Used to open the SQLite DAO, to find MyApplication and to send broadcasts, all from http()
	 * while it re-signs or handles -100.
	 */
	private Context context;
	
	/**
	 * The last reply read by http(), or the empty string when the request failed. The queued task
	 * reads it back after http() returns, so a nested resend's reply replaces the first one.
	 */
	String result = "";
	// set while a request re-signed after -10 or -1 is sent again, so it is sent again only once
	private boolean resigned;

	/**
	 * Receives the raw reply text, not parsed, on the thread whose Looper the Handler was bound
	 * to; it is the empty string when both attempts failed.
	 */
	public interface DataCallback {
		public void getData(String result);
	}

	public static synchronized CloudDao getInstance(Context context) {
		if (null == instance)
			instance = new CloudDao(context);
		return instance;
	}

	public void setUser(User user) {
		this.user = user;
	}

	private CloudDao(Context context) {
		this.context = context;
	}
	
	public void getServerIp(){
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", "3");
		mapArg.put("signInfo", MD5Util.string2MD5("YOUR_FEEDER_APP_KEY"+getTimeStamp()));
		String data = getResultfromHttp(GEE_BASIC_HOST_IP + "/Vesion/GetServerURI", mapArg);
		try {
			JSONObject jsonObj = new JSONObject(data);
			String status = jsonObj.getString("status");

			if (status.equals("1")) {
				String uri = jsonObj.getString("uri");
				String port = jsonObj.getString("port");
				if(!uri.equals("")&&!port.equals("")){
					GEE_BASIC_HOST_IP = "http://"+uri.trim()+":"+port.trim();
					Log.d("lx","getServerIp FEEDER_BASIC_HOST_IP:"+FEEDER_BASIC_HOST_IP);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The timestamp comes from user, so it is whatever the user object carried or whatever http()
	 * last stored after a re-sign. The app key sits first in the hashed string.
	 */
	private String getSignInfo(String appkey){
		return MD5Util.string2MD5(appkey + user.getLoginId()
				+ user.getPassword() + user.getTimeStamp());
	}
	// 获取时间戳
	public void getTimeStamp(final DataCallback dataCallback) {

		// Asynchronous form: the callback gets the whole JSON text, and no app key is passed
		// because this request carries no signature.
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("Id", "3");
		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/GetTimeStamp", mapArg, dataCallback);
	}

	/**
	 * Blocks the calling thread for a full request with a 5000 ms connect timeout. It returns the
	 * "timeStamp" field only when status is "1", and otherwise the empty string, which http() and
	 * getServerIp read as failure.
	 */
	public String getTimeStamp(){
		String timeStamp = "";
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("Id", "3");
		String data = getResultfromHttp(GEE_BASIC_HOST_IP + "/user/GetTimeStamp", mapArg);
		try {
			JSONObject jsonObj = new JSONObject(data);
			String status = jsonObj.getString("status");

			if (status.equals("1")) {
				timeStamp = jsonObj.getString("timeStamp");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}
	
	/**
	 * The caller passes the password and signInfo in plain text because both are hashed here. The
	 * URL holds "login", so http() never tries to re-sign this request.
	 */
	public void login(String loginId, String pwd, String signInfo,
			final DataCallback dataCallback) {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("LoginID", loginId);
		mapArg.put("Password", MD5Util.string2MD5(pwd));
		mapArg.put("signInfo", MD5Util.string2MD5(signInfo));
		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/login", mapArg, dataCallback);
	}

	public void sendCode(String mobile, final DataCallback dataCallback) {

		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("mobile", mobile);
		// The chosen template is sent with its {0} left unfilled.
		if (mobile.startsWith("+86")) {
			mapArg.put("text", "【极客宝贝】您的验证码是{0}，请尽快使用。");
		} else {
			mapArg.put("text", "【Galridor】Your verification code is {0}");
		}
		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/SendCode", mapArg, dataCallback);
	}

	public void getMobileBoundStatus(String mobile,
			final DataCallback dataCallback) {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("mobile", mobile);
		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/MobileAuth", mapArg, dataCallback);
	}

	public void bindMobile(String mobile, String code,
			final DataCallback dataCallback) {

		// The same app key signs the map and goes to queryStringForPost, so a re-sign in http()
		// rebuilds the signature with the matching key.
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_CJ_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("Mobile", mobile);
		mapArg.put("Code", code);
		queryStringForPost("YOUR_CJ_APP_KEY", GEE_BASIC_HOST_IP + "/user/BindMobile", mapArg, dataCallback);
	}

	public void modifyPassword(String mobile, String pwd, String code,
			final DataCallback dataCallback) {
		// Password and ConfirmPassword receive the same hash, so they always match.
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("Mobile", mobile);
		mapArg.put("Password", MD5Util.string2MD5(pwd));
		mapArg.put("ConfirmPassword", MD5Util.string2MD5(pwd));
		mapArg.put("Code", code);
		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/ChangePwd", mapArg, dataCallback);
	}

	public void registByMobile(String phone, String pwd, String code,
			final DataCallback dataCallback) {
		// The phone number serves as both LoginID and Mobile. The URL path holds
		// "RegisterByMobile" with a capital R, which the "register" check in http() would not
		// match, so http() tests that name on its own.
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("LoginID", phone);
		mapArg.put("Password", MD5Util.string2MD5(pwd));
		mapArg.put("ConfirmPassword", MD5Util.string2MD5(pwd));
		mapArg.put("Mobile", phone);
		mapArg.put("Code", code);
		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/RegisterByMobile", mapArg, dataCallback);
	}

	/**
	 * The parameter shadows the field: the fields sent come from the argument, and the stored user
	 * is not touched.
	 */
	public void regist(User user, final DataCallback dataCallback) {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("LoginID", user.getLoginId());
		mapArg.put("NickName", user.getNickName());
		mapArg.put("Password", MD5Util.string2MD5(user.getPassword()));
		mapArg.put("ConfirmPassword", MD5Util.string2MD5(user.getPassword()));
		mapArg.put("Year", user.getYear());
		mapArg.put("Month", user.getMonth());
		mapArg.put("Day", user.getDay());
		mapArg.put("Telphone", user.getPhone());
		mapArg.put("Email", user.getEmail());
		mapArg.put("Sex", user.getSex());
		mapArg.put("Identifier", "Android");

		queryStringForPost(null, GEE_BASIC_HOST_IP + "/user/register", mapArg, dataCallback);
	}

	public void queryStringForPost(final String appkey, final String url,
			final HashMap<String, String> mapArg, final DataCallback dataCallback) {
		
		// Handler() binds to the Looper of the calling thread, so this method must be called from
		// a thread that has one, such as the main thread; the callback then runs there.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dataCallback.getData((String) msg.obj);
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				CloudDao.this.http(appkey, url, mapArg);
				// 请求失败时重试一次，仍失败则刷新服务器地址
				if (CloudDao.this.result.equals("")) {
					CloudDao.this.http(appkey, url, mapArg);
				}
				if (CloudDao.this.result.equals("")) {
					// The refreshed host only affects later calls that read GEE_BASIC_HOST_IP.
					// This request's url is already fixed, and its callback still receives the
					// empty string.
					CloudDao.this.getServerIp();
				}
				Log.d("lx", "sendMessage:" + CloudDao.this.result);
				// Reads result after any nested resend inside http(), so the callback sees the
				// reply to the re-signed request.
				mHandler.sendMessage(mHandler.obtainMessage(0, CloudDao.this.result));
			}
		});
	}
	
	
	/**
	 * A null map sends a GET; otherwise each entry becomes key=URL-encoded value joined by "&",
	 * sent as a POST body. For example, {"a":"x y","b":null} gives "a=x+y&b=null" in HashMap
	 * order, because String.valueOf turns null into the text "null". Any exception, including one
	 * thrown by getInputStream, yields the empty string.
	 */
	private String getResultfromHttp(String httpUrl,HashMap<String, String> mapArg){
		String result = "";
		StringBuffer sbf = new StringBuffer();
		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(5000);
			if(mapArg == null){
				connection.setRequestMethod("GET");
			}else{	
				connection.setRequestMethod("POST");
				
				StringBuffer parms = new StringBuffer();
				Iterator<String> iterator = mapArg.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = mapArg.get(key);
					parms.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"))
					.append("&");
				}
				// Drops the final "&". An empty map would call delete(-1, 0), which throws, and
				// the catch below turns that into an empty result.
				parms.delete(parms.length() - 1, parms.length());
				connection.getOutputStream().write(parms.toString().getBytes());
			}
			
			
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String strRead = null;
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
				// Each line, the last one included, gets CRLF appended, so every non-empty reply
				// ends in whitespace that JSONObject skips.
				sbf.append("\r\n");
			}
			reader.close();
			result = sbf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) connection.disconnect();
		}
		return result;
	}

	private void http(String appkey, String httpUrl,
			HashMap<String, String> mapArg) {

		 // Stores the reply in the shared field before parsing, so a reply lacking "status" still
		 // reaches the caller even though getString throws and the catch only logs it.
		 result = getResultfromHttp(httpUrl,mapArg);
		try {
			if(!result.equals("")){
				JSONObject jsonObj = new JSONObject(result);
				String status = jsonObj.getString("status");
				String msg = "";
				try {
					// The "msg" field is optional and is only logged.
					msg = jsonObj.getString("msg");
				} catch (Exception e) {

				}
				Log.d("lx", "HTTP:status：" + status + ",msg：" + msg);
				
				// 非登录或者注册接口
				if (!httpUrl.contains("login")
						&& !httpUrl.contains("register")
						&& !httpUrl.contains("RegisterByMobile")) {
					// 状态-10或-1时刷新timestamp，重新签名后重试
					if((status.equals("-10")||status.equals("-1")) && !resigned){
						// On a timestamp fetch that fails, the reply with the stale status stands.
						// Otherwise the raw, unhashed string is stored on the user; for example,
						// appkey "K", login id "u", password "p" and timestamp "T" give "KupT",
						// and only its MD5 goes into mapArg.
						String timeStamp = getTimeStamp();
						if(!timeStamp.equals("")){
							user.setTimeStamp(timeStamp);
							String signInfo = appkey
									+ user.getLoginId() + user.getPassword()
									+ timeStamp;
							user.setSignInfo(signInfo);
							// The user is saved to the database before MyApplication is looked up,
							// so later getSignInfo calls and other screens use the new timestamp.
							SyravanSQLiteDao.getInstance(context).saveUser(
									user);
							MyApplication pintoApp = null;
							// The Application is reached only through an Activity, a Service or an
							// Application context. Any other context leaves pintoApp null, and the
							// NullPointerException that follows is logged by the outer catch after
							// the save has run and before any resend.
							if (context instanceof Activity) {
								pintoApp = (MyApplication) ((Activity) context)
										.getApplication();
							} else if (context instanceof Service) {
								pintoApp = (MyApplication) ((Service) context)
										.getApplication();
							} else if (context instanceof Application) {
								pintoApp = (MyApplication) context;
							}
							
							
							pintoApp.setCurrentUser(user);
							// The caller's map is changed in place, so the retry in
							// queryStringForPost reuses the re-signed map.
							mapArg.put("signInfo", MD5Util.string2MD5(signInfo));
							Log.d("lx","signInfo updated");
							// Set around the nested call so that a second -10 or -1 reply does not
							// start another re-sign; that nested reply becomes result.
							resigned = true;
							http(appkey, httpUrl, mapArg);
							resigned = false;
						}
						
					}else if (status.equals("-100")){
						// 需要重新登录
						AppContext.broadcastUpdate(context,"ACTION_LOGIN_ERROR");
					}
					
				}

			}
			
		} catch (Exception e) {
			Log.d("lx", "http Exception:" + e.toString());
			e.printStackTrace();
		}

	}
	
	public void uploadFeedInfo(String jsonData,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		// jsonData is already a String, so toString returns it unchanged. This method and the two
		// after it differ only in URL.
		mapArg.put("Data", jsonData.toString());
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/addfeedtime", mapArg, dataCallback);
	}

	
	public void uploadErrorposeInfo(String jsonData,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("Data", jsonData.toString());
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/adderrorposetime", mapArg, dataCallback);
	}
	public void uploadDisinfectionInfo(String jsonData,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("Data", jsonData.toString());
	    mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/adddisinfectiontime", mapArg, dataCallback);
	}

	/**
	 * The dates are sent exactly as given; this method and the two after it differ only in URL.
	 */
	public void getFeedInfo(String startDate, String endDate,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("appID", "3");
		mapArg.put("startDate",startDate);
		mapArg.put("endDate", endDate);
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/getfeedtime", mapArg, dataCallback);

	}

	public void getErrorposeInfo(String startDate, String endDate,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("appID", "3");
		mapArg.put("startDate",startDate);
		mapArg.put("endDate", endDate);
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/geterrorposetime", mapArg, dataCallback);

	}
	
	public void getDisinfectionInfo(String startDate, String endDate,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("appID", "3");
		mapArg.put("startDate",startDate);
		mapArg.put("endDate", endDate);
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/getdisinfectiontime", mapArg, dataCallback);

	}

	/**
	 * Looks up a brand by its code, while the method after it sends the same map to the add URL.
	 */
	public void getMilkBrandByCode(String code, final DataCallback dataCallback) {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("Code", code);
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/getMilkBrandByCode", mapArg, dataCallback);

	}

	public void addMilakBrandByCode(String code,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("Code", code);
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/AddMilkBrandByCode", mapArg, dataCallback);
	}

	public void getScanMilkBrandCode(final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_FEEDER_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/getScanMilkBrandCode", mapArg, dataCallback);

	}
	
	/**
	 * The id and signature come from the logged-in field user, while the profile fields come from
	 * userInfo. The avatar method below posts to the same URL with only the image.
	 */
	public void uploadUserInfo(final User userInfo,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_CJ_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("NickName", userInfo.getNickName());
		mapArg.put("Year", userInfo.getYear());
		mapArg.put("Month", userInfo.getMonth());
		mapArg.put("Day", userInfo.getDay());
		mapArg.put("Sex", userInfo.getSex());
		mapArg.put("Height", userInfo.getHeight());
		mapArg.put("Weight", userInfo.getWeight());
		mapArg.put("Address", userInfo.getAddress());
		queryStringForPost("YOUR_CJ_APP_KEY", GEE_BASIC_HOST_IP + "/user/editUserInfo", mapArg, dataCallback);
	}

	public void uploadUserAvatar(final User userInfo,
			final DataCallback dataCallback) {
		
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_CJ_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("imageBase64String", userInfo.getAvatar());
		queryStringForPost("YOUR_CJ_APP_KEY", GEE_BASIC_HOST_IP + "/user/editUserInfo", mapArg, dataCallback);
	}

	public void setUserDeviceInfo(String mobileType, String mobileSystem,
			String appVersion, String xuxukouFirmwareVersion, String x,
			String y, String address, final DataCallback dataCallback) {
		
		// The appVersion argument is sent as feederAppVersion, while the appVersion key and the
		// other version keys are sent empty; only xuxukouFirmwareVersion is taken from its
		// argument.
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo("YOUR_CJ_APP_KEY"));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		mapArg.put("mobileType", mobileType);
		mapArg.put("mobileSystem", mobileSystem);
		mapArg.put("appVersion", "");
		mapArg.put("xuxukouFirmwareVersion", xuxukouFirmwareVersion);
		mapArg.put("smartTempFirmwareVersion", "");
		mapArg.put("sleepCareFirmwareVersion", "");
		mapArg.put("feederFirmwareVersion", "");
		mapArg.put("xuxukouAppVersion", "");
		mapArg.put("smartTempAppVersion", "");
		mapArg.put("sleepCareAppVersion", "");
		mapArg.put("feederAppVersion", appVersion);
		mapArg.put("galridorAppVersion", "");
		mapArg.put("x", x);
		mapArg.put("y", y);
		mapArg.put("address", address);
		queryStringForPost("YOUR_CJ_APP_KEY", GEE_BASIC_HOST_IP + "/user/setUserDeviceInfo", mapArg, dataCallback);

	}
	

	// Calls of the other versions' screens (net.ApiClient, cn.galridor.common.user.UserRequestor).

	/** Milks of the catalogue whose brand holds the text. */
	public void searchMilk(String text, final DataCallback dataCallback) {
		// Built by signed() with the same three fields the earlier methods set by hand.
		HashMap<String, String> mapArg = signed("YOUR_FEEDER_APP_KEY");
		mapArg.put("Text", text);
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/searchMilk", mapArg, dataCallback);
	}

	/** A milk added by hand to the user's history. */
	public void addMilk(String brand, String brewingTemp, String segment, final DataCallback dataCallback) {
		HashMap<String, String> mapArg = signed("YOUR_FEEDER_APP_KEY");
		mapArg.put("Brand", brand);
		mapArg.put("BrewingTemp", brewingTemp);
		mapArg.put("Segment", segment);
		mapArg.put("appID", "3");
		queryStringForPost("YOUR_FEEDER_APP_KEY", FEEDER_BASIC_HOST_IP + "/bottle/addMilk", mapArg, dataCallback);
	}

	/** Today's check-in, asked once: its "-1" (checked in today already) is no stale signature to sign again. */
	public void signIn(final DataCallback dataCallback) {
		// Goes straight to getResultfromHttp and skips http() and queryStringForPost, so this
		// request has no retry, re-sign or host refresh, and it can deliver the empty string. The
		// Handler posts the reply to the thread that called signIn.
		final HashMap<String, String> mapArg = signed("YOUR_CJ_APP_KEY");
		final Handler handler = new Handler();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final String reply = getResultfromHttp(GEE_BASIC_HOST_IP + "/user/signIn", mapArg);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dataCallback.getData(reply);
					}
				});
			}
		});
	}

	/** The number of days checked in. */
	public void getSignDays(final DataCallback dataCallback) {
		// The signature is computed here, before the task is queued.
		queryStringForPost("YOUR_CJ_APP_KEY", GEE_BASIC_HOST_IP + "/user/getSignDays", signed("YOUR_CJ_APP_KEY"), dataCallback);
	}

	/** The days checked in between the two dates. */
	public void getSignedCalendar(String startDate, String endDate, final DataCallback dataCallback) {
		HashMap<String, String> mapArg = signed("YOUR_CJ_APP_KEY");
		mapArg.put("StartDate", startDate);
		mapArg.put("EndDate", endDate);
		queryStringForPost("YOUR_CJ_APP_KEY", GEE_BASIC_HOST_IP + "/user/getSignedCalendar", mapArg, dataCallback);
	}

	/**
	 * Signs at call time with the user's current timestamp. A map built while an earlier queued
	 * request is about to re-sign still carries the old signature until its own -10 or -1 reply
	 * makes http() re-sign it.
	 */
	private HashMap<String, String> signed(String appkey) {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("id", user.getId());
		mapArg.put("signInfo", getSignInfo(appkey));
		mapArg.put("userLoginStatus", user.getLoginStatus());
		return mapArg;
	}
}
