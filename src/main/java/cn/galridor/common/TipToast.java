package cn.galridor.common;

import android.content.Context;

import com.syravan.feeder.view.DialogUtils;

/**
 * Icon and text tip of the maker's library; this app shows it with view.DialogUtils' prompt.
 * IconToast, TipHelper, ToastUtil, CommonUtil and AppUtils show their tips through here.
 */
public class TipToast {

	/** iconRes 0 shows no icon. */
	public static void show(Context context, int iconRes, String text) {
		new DialogUtils().showPrompt(context, iconRes, text);
	}
}
