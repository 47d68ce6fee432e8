package com.syravan.feeder.info;

import android.content.Context;

import com.syravan.feeder.AppContext;

/**
 * The maker's web and brand addresses for the feeder, kept in the preferences WEB_URL and
 * BRAND_URL. This app's cloud sends none, so they stay "" and the pages show their own defaults.
 */
public class DeviceInfoManager {
	private static DeviceInfoManager instance;
	private final Context context;
	private DeviceInfoListener listener;

	public interface DeviceInfoListener {
		void onDeviceInfoChanged(DeviceInfo deviceInfo);
	}

	private DeviceInfoManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfoManager(context);
		}
		return instance;
	}

	public String getWebUrl() {
		return AppContext.getSharedPreferencesStringKey(context, "WEB_URL");
	}

	public String getBrandUrl() {
		return AppContext.getSharedPreferencesStringKey(context, "BRAND_URL");
	}

	/** One listener at a time. */
	public void addListener(DeviceInfoListener listener) {
		this.listener = listener;
	}

	public void removeListener() {
		listener = null;
	}
}
