/*
 * showResult hands its icon and message to the inherited showMessage.
 */
package cn.galridor.common.view;

import android.content.Context;

public class CommonDialogHelper extends DialogHelper {

	/** One OK button. */
	public void showResult(Context context, int icon, String msg) {
		showMessage(context, icon, msg);
	}
}
