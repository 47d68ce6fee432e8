/*
 * Both methods write msg to Logcat at debug level under tag.
 */
package cn.galridor.common.util;

import android.util.Log;

public class LogUtil {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
