package cn.galridor.common.util;

import android.app.Activity;

import com.syravan.feeder.utils.StatusBarCompat;

public class StatusBarUtil {

	/** darkIcons: dark icons on a light bar. */
	public static void setColor(Activity activity, int color, boolean darkIcons) {
		StatusBarCompat.compat(activity, color, darkIcons);
	}
}
