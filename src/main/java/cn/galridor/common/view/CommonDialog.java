package cn.galridor.common.view;

import android.content.Context;

public class CommonDialog extends BaseDialog {

	/** Cancel and confirm, the title above the message. */
	public void showWithTitle(Context context, int icon, String title, String msg) {
		showConfirm(context, icon, title + "\n" + msg);
	}
}
