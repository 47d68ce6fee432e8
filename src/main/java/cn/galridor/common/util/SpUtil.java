/*
 * One shared wrapper over Store that writes strings: put passes each key and value to
 * Store.putString.
 */
package cn.galridor.common.util;

import android.content.Context;

import com.syravan.feeder.utils.Store;

/** The library's name for utils.Store. */
public class SpUtil {
	private static SpUtil instance;
	private final Store store;

	private SpUtil(Context context) {
		store = Store.getInstance(context);
	}

	/**
	 * Only the first caller's context builds the wrapper; contexts passed later are ignored.
	 */
	public static synchronized SpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SpUtil(context);
		}
		return instance;
	}

	public void put(String key, String value) {
		store.putString(key, value);
	}
}
