package cn.galridor.common;

import android.content.Context;

import com.syravan.feeder.AppContext;

public class AppUtils {
	/** Set by the connect screen while it scans. */
	public static boolean isScanning;

	public static String getVersionName(Context context) {
		return AppContext.getAppVersionName(context);
	}

	public static void showTip(Context context, int iconRes, String text) {
		TipToast.show(context, iconRes, text);
	}
}
