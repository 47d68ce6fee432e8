package cn.galridor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.view.DialogUtils;

/**
 * The maker's dialogs (message, ask, waiting), built by view.DialogUtils. One instance shows one
 * dialog at a time; listeners are read when a button is tapped, so they may be set before or
 * after the dialog is shown. The other dialog families of the library extend this one.
 */
public abstract class BaseDialog {

	public interface OnOkListener {
		void onOk(View v);
	}

	public interface OnConfirmListener {
		void onCancel(View v);

		void onConfirm(View v);
	}

	/** onClick for one-button dialogs, onCancel and onConfirm for two-button ones. */
	public interface OnButtonClickListener {
		default void onClick(View v) {
		}

		default void onCancel(View v) {
		}

		default void onConfirm(View v) {
		}
	}

	private final DialogUtils utils = new DialogUtils();
	private Dialog dialog;
	private OnOkListener okListener;
	private OnConfirmListener confirmListener;
	private OnButtonClickListener buttonListener;

	public void setOnOkListener(OnOkListener listener) {
		okListener = listener;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		buttonListener = listener;
	}

	public void setListener(OnButtonClickListener listener) {
		buttonListener = listener;
	}

	/** One OK button. */
	public void showMessage(Context context, int icon, String msg) {
		showDialog(context, icon, msg, new String[0]);
	}

	/** One button, labelled buttonTexts[0] when given. */
	public void showDialog(Context context, int icon, String text, String[] buttonTexts) {
		dismiss();
		dialog = utils.showEnsure(context, icon, text);
		if (buttonTexts.length > 0) {
			((TextView) dialog.findViewById(R.id.tv_ok)).setText(buttonTexts[0]);
		}
		// showEnsure also reports back or an outside touch, with no view: only the button counts.
		utils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
			@Override
			public void onSureClickListener(View v) {
				if (v == null) {
					return;
				}
				if (okListener != null) {
					okListener.onOk(v);
				}
				if (buttonListener != null) {
					buttonListener.onClick(v);
				}
			}
		});
		dialog.show();
	}

	/** The page at url in place of the text, with one button. */
	public void showUrlDialog(Context context, String url, String[] buttonTexts) {
		showDialog(context, 0, "", buttonTexts);
		View msg = dialog.findViewById(R.id.tv_msg);
		WebView page = new WebView(context);
		ViewGroup parent = (ViewGroup) msg.getParent();
		parent.addView(page, parent.indexOfChild(msg), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		msg.setVisibility(View.GONE);
		page.loadUrl(url);
	}

	/** Cancel and confirm. */
	public void showConfirm(Context context, int icon, String msg) {
		showConfirm(context, icon, msg, "", "");
	}

	/** Cancel and confirm with these labels ("" keeps the usual one). */
	public void showConfirm(Context context, int icon, String msg, String cancelText, String okText) {
		dismiss();
		dialog = utils.showHint(context, icon, msg, cancelText, okText);
		utils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
			@Override
			public void onCancleClickListener(View v) {
				if (confirmListener != null) {
					confirmListener.onCancel(v);
				}
				if (buttonListener != null) {
					buttonListener.onCancel(v);
				}
			}

			@Override
			public void onOkClickListener(View v) {
				if (confirmListener != null) {
					confirmListener.onConfirm(v);
				}
				if (buttonListener != null) {
					buttonListener.onConfirm(v);
				}
			}
		});
		dialog.show();
	}

	public void showAsk(Context context, int icon, String msg) {
		showConfirm(context, icon, msg);
	}

	public void showConfirmDialog(Context context, int icon, String msg) {
		showConfirm(context, icon, msg);
	}

	/** The spinning wait, with the message under it. */
	public void showWaiting(Context context, String msg) {
		dismiss();
		dialog = utils.showProgress(context);
		TextView text = new TextView(context);
		text.setText(msg);
		((ViewGroup) dialog.findViewById(R.id.iv_img).getParent()).addView(text);
		dialog.show();
	}

	public void showLoading(Context context, String msg) {
		showWaiting(context, msg);
	}

	/** Safe before showing and more than once. */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
