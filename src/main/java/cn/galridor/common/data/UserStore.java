/*
 * Saves a User through the app's SyravanSQLiteDao. Each getInstance call builds a new UserStore,
 * so it keeps no state of its own between callers.
 */
package cn.galridor.common.data;

import android.content.Context;

import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;

/** Keeps the user in the app's database. */
public class UserStore {
	private final SyravanSQLiteDao dao;

	private UserStore(Context context) {
		dao = SyravanSQLiteDao.getInstance(context);
	}

	public static UserStore getInstance(Context context) {
		return new UserStore(context);
	}

	public void save(User user) {
		dao.saveUser(user);
	}
}
