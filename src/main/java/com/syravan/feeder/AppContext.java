package com.syravan.feeder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.service.CloudService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the whole app: preferences, date formats, local broadcasts, logging
 * and the login session.
 */
public class AppContext {
	private static final String TAG = "lx";
	private static final String PREFS = "feeder";
	private static final String LOGIN_USER_ID = "LOGIN_USER_ID";

	/** The open MainActivity, so logout can finish it. */
	public static Context context;
	/** Feeder model; HomeFragment's layout is the one for model 1. */
	public static int feederVer = 1;
	public static boolean isConnected;

	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat DATE_FORMAT_DAY_INT = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat DATE_FORMAT_HOUR_MIN = new SimpleDateFormat("HH:mm");
	/** Digit pairs only: each pair becomes one byte of the device's time sync. */
	public static SimpleDateFormat DATE_FORMAT_INT = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat DATE_FORMAT_MONTH_DAY = new SimpleDateFormat("MM-dd");
	public static SimpleDateFormat DATE_FORMAT_TIME_24 = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat DATE_FORMAT_YEAR_MONTH = new SimpleDateFormat("yyyy-MM");

	/** Option labels; the chosen index is stored under ALARM_TYPE, ALARM_TIME and ALARM_SOUND. */
	public static int[] ALARM_TYPE_TITLE = { R.string.alarm_type_sound, R.string.alarm_type_vibrate,
			R.string.alarm_type_both };
	public static int[] ALARM_TIME_TITLE = { R.string.alarm_time_1min, R.string.alarm_time_3min,
			R.string.alarm_time_5min };
	public static int[] ALARM_SOUND_TITLE = { R.string.alarm_sound_default, R.string.alarm_sound_chime,
			R.string.alarm_sound_melody };

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logInfo(String msg, Throwable e) {
		Log.i(TAG, msg, e);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void broadcastUpdate(Context ctx, String action) {
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(action));
	}

	public static void broadcastUpdate(Context ctx, String action, String content) {
		Intent intent = new Intent(action);
		intent.putExtra("content", content);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	/** The actions MainActivity's receiver handles. */
	public static IntentFilter getXuxuBleServiceIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("USER_DATA_UPDATE");
		filter.addAction(BLEService.ACTION_ALARM_TIP);
		filter.addAction(BLEService.ACTION_DEVICE_SOC_UPDATED);
		filter.addAction("Alarm_Start");
		filter.addAction(BLEService.ACTION_SN_COMING);
		filter.addAction(BLEService.ACTION_ROM_VER_COMING);
		return filter;
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getSharedPreferencesIntKey(Context ctx, String key) {
		return prefs(ctx).getInt(key, 0);
	}

	public static void putSharedPreferencesIntKey(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).apply();
	}

	public static long getSharedPreferencesLongKey(Context ctx, String key) {
		return prefs(ctx).getLong(key, 0);
	}

	public static void putSharedPreferencesLongKey(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).apply();
	}

	public static String getSharedPreferencesStringKey(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public static void putSharedPreferencesStringKey(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).apply();
	}

	/** "" when nobody is logged in. */
	public static String getLoginUserId(Context ctx) {
		return getSharedPreferencesStringKey(ctx, LOGIN_USER_ID);
	}

	public static void updateLoginUserId(Context ctx, String userId) {
		putSharedPreferencesStringKey(ctx, LOGIN_USER_ID, userId);
	}

	/** Start-up after a login, right before MainActivity opens. */
	public static void login(Context ctx) {
		ctx.startService(new Intent(ctx, CloudService.class));
	}

	/**
	 * Ends the session. The services keep the user they read at creation, so they are stopped and
	 * the next login starts them again with the new user.
	 */
	public static void logout(Activity activity, MyApplication app) {
		app.setCurrentUser(null);
		activity.stopService(new Intent(activity, CloudService.class));
		activity.stopService(new Intent(activity, BLEService.class));
	}

	public static String getDateStr(SimpleDateFormat format, long millis) {
		return format.format(new Date(millis));
	}

	/** Local time; month is 0-based and out-of-range fields roll over. */
	public static long getDateLong(int year, int month, int day, int hour, int min, int sec) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, min, sec);
		return c.getTimeInMillis();
	}

	public static long getDateLong_start(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return getDateLong(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	}

	/** The last millisecond of that day. */
	public static long getDateLong_end(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return getDateLong(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0) - 1;
	}

	/** Parses a server timestamp (DATE_FORMAT). */
	public static Date getDate(String s) {
		try {
			return DATE_FORMAT.parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException(s, e);
		}
	}

	/** "H:M" (or "H:M:S") as "HH:mm", e.g. "8:5" gives "08:05". */
	public static String setTime(String hm) {
		String[] t = hm.split(":");
		return String.format("%02d:%02d", Integer.parseInt(t[0].trim()), Integer.parseInt(t[1].trim()));
	}

	/** The same zero-padded "HH:mm", so that times compare in order as text. */
	public static String setTime2(String hm) {
		return setTime(hm);
	}

	/** Left-pads to two digits. */
	public static String addLen(String s) {
		return s.length() < 2 ? "0" + s : s;
	}

	/** The bitmap as Base64 PNG; "" for no bitmap. */
	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Downloads an image; null when it cannot be read. Not for the main thread. */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void copyFilesFassets(Context ctx, String assetName, String destPath) {
		try {
			InputStream in = ctx.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(destPath);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getAppVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
