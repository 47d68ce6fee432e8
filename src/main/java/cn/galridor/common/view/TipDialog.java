/*
 * Adapts BaseDialog for tips: its listener type is OnConfirmListener under another name. One show
 * overload goes to showConfirm and the other to showDialog with the given button texts.
 */
package cn.galridor.common.view;

import android.content.Context;

public abstract class TipDialog extends BaseDialog {

	public interface OnDialogClickListener extends OnConfirmListener {
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		setOnConfirmListener(listener);
	}

	/** Cancel and confirm. */
	public void show(Context context, int icon, String msg) {
		showConfirm(context, icon, msg);
	}

	/** One button. */
	public void show(Context context, int icon, String msg, String[] buttonTexts) {
		showDialog(context, icon, msg, buttonTexts);
	}
}
