package cn.galridor.common.user;

import cn.galridor.common.BaseApplication;

import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;

import org.json.JSONObject;

/**
 * The user's profile and daily check-in on the cloud, through CloudDao. Callbacks run on the main
 * thread with the server's status ("1" success, "" no reply).
 */
public class UserRequestor {
	private static UserRequestor instance;

	public interface Callback {
		void onResult(String status, Object result);
	}

	public static synchronized UserRequestor getInstance() {
		if (instance == null) {
			instance = new UserRequestor();
		}
		return instance;
	}

	private CloudDao cloud() {
		return CloudDao.getInstance(BaseApplication.getInstance());
	}

	/** Hands on the status and the reply's field (null when absent or unreadable). */
	private CloudDao.DataCallback reply(final Callback callback, final String field) {
		return new CloudDao.DataCallback() {
			@Override
			public void getData(String json) {
				String status = "";
				Object result = null;
				try {
					JSONObject reply = new JSONObject(json);
					status = reply.getString("status");
					result = field == null ? null : reply.opt(field);
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onResult(status, result);
			}
		};
	}

	/** "1": checked in now; "-1": already checked in today. */
	public void signIn(Callback callback) {
		cloud().signIn(reply(callback, null));
	}

	/** On "1" the result is the days checked in between the two dates, as JSON text. */
	public void getSignedCalendar(String firstDay, String lastDay, final Callback callback) {
		cloud().getSignedCalendar(firstDay, lastDay, reply(new Callback() {
			@Override
			public void onResult(String status, Object result) {
				// the page takes the list as a script value: JSON text
				callback.onResult(status, result == null ? null : result.toString());
			}
		}, "data"));
	}

	/** On "1" the result is the number of days checked in (Integer). */
	public void getSignDays(Callback callback) {
		cloud().getSignDays(reply(callback, "days"));
	}

	/** The profile of the current user with these values; height and weight last. */
	public void updateUserInfo(Callback callback, String nickName, String sex, String year,
			String month, String day, String height, String weight) {
		User user = (User) BaseApplication.getInstance().getCurrentUser().clone();
		user.setNickName(nickName);
		user.setSex(sex);
		user.setYear(year);
		user.setMonth(month);
		user.setDay(day);
		user.setHeight(height);
		user.setWeight(weight);
		cloud().uploadUserInfo(user, reply(callback, null));
	}
}
