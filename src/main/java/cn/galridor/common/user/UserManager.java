package cn.galridor.common.user;

import android.content.Context;
import android.content.Intent;

import cn.galridor.common.BaseApplication;

import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.service.CloudService;
import com.syravan.feeder.utils.MD5Util;

import org.json.JSONObject;

/**
 * Logs in through CloudDao (time stamp, then login) and holds the current user in the
 * application. Callbacks run on the main thread.
 */
public class UserManager {
	private static UserManager instance;

	/** code "1": success; "": no reply or one that could not be read; else the server's status. */
	public interface Callback {
		void onResult(String code, Object result);
	}

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/** On "1" the result is the User. loginType is kept by the caller. */
	public void login(String loginType, final String userName, final String userPwd, final Callback callback) {
		final CloudDao cloud = CloudDao.getInstance(BaseApplication.getInstance());
		cloud.getTimeStamp(new CloudDao.DataCallback() {
			@Override
			public void getData(String json) {
				final String timeStamp;
				try {
					timeStamp = new JSONObject(json).getString("timeStamp");
				} catch (Exception e) {
					callback.onResult("", null);
					return;
				}
				final String signInfo = "YOUR_APP_KEY" + userName + MD5Util.string2MD5(userPwd) + timeStamp;
				cloud.login(userName, userPwd, signInfo, new CloudDao.DataCallback() {
					@Override
					public void getData(String json) {
						try {
							JSONObject reply = new JSONObject(json);
							String status = reply.getString("status");
							if (!status.equals("1")) {
								callback.onResult(status, null);
								return;
							}
							JSONObject userJson = reply.getJSONObject("user");
							User user = new User();
							user.setId(userJson.getString("UserID"));
							user.setLoginId(userName);
							user.setPassword(MD5Util.string2MD5(userPwd));
							user.setTimeStamp(timeStamp);
							user.setSignInfo(signInfo);
							user.setLoginStatus(userJson.getString("UserLoginStatus"));
							user.setNickName(userJson.getString("NickName"));
							user.setSex(userJson.getString("Sex"));
							user.setYear(userJson.getString("Year"));
							user.setMonth(userJson.getString("Month"));
							user.setDay(userJson.getString("Day"));
							user.setHeight(userJson.getString("Height"));
							user.setWeight(userJson.getString("Weight"));
							user.setAddress(userJson.getString("Address"));
							user.setImageURL(userJson.getString("ImageURL"));
							user.setPhone(userJson.getString("Mobile"));
							user.setMobileAuth(userJson.getString("MobileAuth"));
							callback.onResult(status, user);
						} catch (Exception e) {
							callback.onResult("", null);
						}
					}
				});
			}
		});
	}

	/** Starts CloudService, which sends the records kept on the phone to the cloud. */
	public void syncUserData(Context context, Callback callback) {
		context.startService(new Intent(context, CloudService.class));
		callback.onResult("1", null);
	}

	public void setUser(User user) {
		BaseApplication.getInstance().setUser(user);
	}
}
