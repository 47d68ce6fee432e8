package com.syravan.feeder.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by DfuService's notification. Finishing brings the app's running task back as it was;
 * when the app is not running, it is started from its launcher screen first.
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		}
		finish();
	}
}
