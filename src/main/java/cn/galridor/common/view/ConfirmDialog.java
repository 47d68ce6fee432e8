/*
 * A BaseDialog whose one show method hands its arguments to BaseDialog's showConfirm.
 */
package cn.galridor.common.view;

import android.content.Context;

public abstract class ConfirmDialog extends BaseDialog {

	/** Cancel and confirm. */
	public void show(Context context, int icon, String msg) {
		showConfirm(context, icon, msg);
	}
}
