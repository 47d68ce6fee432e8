/*
 * Opens the system Bluetooth settings screen.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingUtil {

	/** The phone's Bluetooth settings. */
	public static void openSettings(Context context) {
		// The intent sets no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
		context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
}
