/*
 * Reports whether a network is available, as NetWorkUtils.isNetworkAvailable answers.
 */
package cn.galridor.common.util;

import android.content.Context;

import com.syravan.feeder.utils.NetWorkUtils;

public class NetUtil {

	public static boolean isConnected(Context context) {
		return NetWorkUtils.isNetworkAvailable(context);
	}
}
