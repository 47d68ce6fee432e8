package cn.galridor.common;

import android.content.Context;

import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

/**
 * One process-wide waiting dialog with a message, dismissed from anywhere.
 */
public class DialogUtils {
	private static BaseDialog progress;

	public static void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		progress = new CommonDialog();
		progress.showWaiting(context, message);
	}

	/** Does nothing when no dialog is showing. */
	public static void dismissProgressDialog() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
}
