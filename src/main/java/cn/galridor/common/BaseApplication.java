package cn.galridor.common;

import android.app.Application;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.model.BleDevice;
import com.syravan.feeder.model.User;

/**
 * The maker's application base: the running application and the feeder it is bound to.
 * MyApplication extends it.
 */
public abstract class BaseApplication extends Application {
	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	public BaseApplication() {
		instance = this;
	}

	/** The saved feeder; its address is "" when none has been connected yet. */
	public BleDevice getDevice() {
		BleDevice device = new BleDevice();
		device.setBleMacAddr(AppContext.getSharedPreferencesStringKey(this, "ADDR"));
		return device;
	}

	public abstract User getCurrentUser();

	public abstract void setCurrentUser(User user);

	public void setUser(User user) {
		setCurrentUser(user);
	}
}
