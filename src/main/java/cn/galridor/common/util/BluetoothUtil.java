/*
 * Bluetooth helpers: a BLE support check through BluetoothUtils, the adapter from the system
 * BluetoothManager, its enabled state, and the system prompt to turn Bluetooth on.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.syravan.feeder.utils.BluetoothUtils;

public class BluetoothUtil {

	public static boolean isBleSupported(Context context) {
		return BluetoothUtils.isSupportBLE(context);
	}

	/** null when the phone has no Bluetooth. */
	public static BluetoothAdapter getAdapter(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * adapter must not be null; getAdapter returns null on a phone without Bluetooth.
	 */
	public static boolean isEnabled(BluetoothAdapter adapter) {
		return adapter.isEnabled();
	}

	/** The answer comes back to onActivityResult with request code 2. */
	public static void requestEnable(Activity activity) {
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
	}
}
