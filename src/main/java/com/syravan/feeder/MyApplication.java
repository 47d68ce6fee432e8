/*
 * Holds application-wide state: the screen size in static fields, a list of live activities that
 * callers register, and the logged-in user. On start it restores the user whose id was last stored
 * and seeds a preference default. setCurrentUser keeps the stored login id and the cloud client in
 * step with the in-memory user.
 */
package com.syravan.feeder;

import android.app.Activity;

import cn.galridor.common.BaseApplication;

import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends BaseApplication {
	public static int screenW;
	public static int screenH;
	/**
	 * Activities are appended in the order they register, so the last element is the most recently
	 * added one.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	public User currentUser = null;

	public User getCurrentUser() {
		return currentUser;
	}

	public void addActivity(Activity context) {
		activityList.add(context);
	}

	public void removeActivity(Activity context) {
		activityList.remove(context);
	}

	/**
	 * Expects at least one registered activity; the last entry in the list is returned as the
	 * current one.
	 */
	public Activity getCurrentContext() {
		return activityList.get(activityList.size() - 1);
	}

	public int getActivitySize() {
		return activityList.size();
	}

	public void setCurrentUser(User user) {
		this.currentUser = user;
		// A null user stores an empty login id, which onCreate reads as "nobody logged in" and
		// then skips the restore.
		if(user==null){
			AppContext.updateLoginUserId(getApplicationContext(), "");
		}else{
			AppContext.updateLoginUserId(getApplicationContext(), user.getId());
		}
		CloudDao.getInstance(getApplicationContext()).setUser(user);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 获取屏幕高度和宽度
		screenH = ScreenUtils.getScreenHeight(getApplicationContext());
		screenW = ScreenUtils.getScreenWidth(getApplicationContext());
		String user_id = AppContext.getLoginUserId(getApplicationContext());
		if (!user_id.equals("")) {
			setCurrentUser(SyravanSQLiteDao.getInstance(this).getUser(user_id));
		}
		// Writes 400 only when the stored value is 0, so a value already set is kept across
		// launches.
		if(AppContext.getSharedPreferencesIntKey(getApplicationContext(), "WARM_TEMP_F")==0){
			AppContext.putSharedPreferencesIntKey(getApplicationContext(), "WARM_TEMP_F", 400);
		}
		
	}

}
