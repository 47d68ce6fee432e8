package com.syravan.feeder;

import android.content.Context;
import android.content.IntentFilter;

import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;

import java.text.SimpleDateFormat;

/**
 * The other versions' name for AppContext's preferences, dates and start-up: each member hands on
 * to its AppContext twin.
 */
public class PrefUtils {
	/** Sound names of the reminders; soundResIds[i] is the sound of name i (0: the phone's ringtone). */
	public static int[] soundNameIds = AppContext.ALARM_SOUND_TITLE;
	public static int[] soundResIds = { 0, R.raw.chime, R.raw.melody };

	public static SimpleDateFormat DAY_PATTERN = AppContext.DATE_FORMAT_DAY;
	public static SimpleDateFormat TIME_PATTERN = AppContext.DATE_FORMAT_TIME_24;
	public static SimpleDateFormat DATE_PATTERN = AppContext.DATE_FORMAT_MONTH_DAY;

	public static int getInt(Context context, String key) {
		return AppContext.getSharedPreferencesIntKey(context, key);
	}

	public static int getIntPref(Context context, String key) {
		return AppContext.getSharedPreferencesIntKey(context, key);
	}

	public static void putInt(Context context, String key, int value) {
		AppContext.putSharedPreferencesIntKey(context, key, value);
	}

	/** "" when not set. */
	public static String getString(Context context, String key) {
		return AppContext.getSharedPreferencesStringKey(context, key);
	}

	public static void putString(Context context, String key, String value) {
		AppContext.putSharedPreferencesStringKey(context, key, value);
	}

	/** The actions MainBroadcastReceiver handles. */
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("FEEDER.ACTION_FEED_NOTICE");
		filter.addAction("FEEDER.ACTION_TEMP_ERROR");
		filter.addAction("FEEDER.ACTION_REACH_FEED");
		filter.addAction("FEEDER.ACTION_REACH_BREW");
		filter.addAction("FEEDER.ACTION_SOC_UPDATED");
		filter.addAction("FEEDER.ACTION_DEVICE_ADAPTER_UPDATED");
		filter.addAction("FEEDER.Alarm_Start");
		filter.addAction("ACTION_NEW_ROM_FOUND");
		filter.addAction("ACTION_ROM_UPDATE");
		return filter;
	}

	/** Start-up after a login. */
	public static void init(Context context) {
		AppContext.login(context);
	}

	public static void saveUser(Context context, User user) {
		SyravanSQLiteDao.getInstance(context).saveUser(user);
	}

	/** The feeder has reported a feeding temperature, so it keeps one. */
	public static boolean supportsFeedTemp(Context context) {
		return getInt(context, "WARM_FEED_TEMP_F") != 0;
	}

	/** The feeder has reported its bottle type, so it can be changed. */
	public static boolean supportsBottleType(Context context) {
		return getInt(context, "BOTTLE_TYPE") != 0;
	}

	/** The feed-mode tip that speaks of the feeding temperature, for feeders that keep one. */
	public static boolean useAlternateFeedTip(Context context) {
		return supportsFeedTemp(context);
	}

	public static String formatTime(SimpleDateFormat pattern, long millis) {
		return AppContext.getDateStr(pattern, millis);
	}

	public static long toMillis(int year, int month, int day, int hour, int min, int sec) {
		return AppContext.getDateLong(year, month, day, hour, min, sec);
	}

	public static String formatMonth(String month) {
		return AppContext.addLen(month);
	}

	public static String extractTime(String time) {
		return AppContext.setTime2(time);
	}
}
