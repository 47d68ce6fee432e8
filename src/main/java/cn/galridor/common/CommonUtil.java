package cn.galridor.common;

import android.content.Context;

import com.syravan.feeder.AppContext;

public class CommonUtil {

	public static void showTip(Context context, int iconRes, String text) {
		TipToast.show(context, iconRes, text);
	}

	/** Remembers the logged-in user, so the next start restores it. */
	public static void saveUserId(Context context, String userId) {
		AppContext.updateLoginUserId(context, userId);
	}
}
