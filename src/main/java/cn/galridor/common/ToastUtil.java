/*
 * Shows an icon-and-text tip by handing it unchanged to TipToast.show.
 */
package cn.galridor.common;

import android.content.Context;

public class ToastUtil {

	public static void showToast(Context context, int iconRes, String text) {
		TipToast.show(context, iconRes, text);
	}
}
