/*
 * Builds small dialogs from layout resources: a spinning progress box, prompts with one OK button,
 * two-button hints, and a hint with an editable text field. The three listener fields are shared
 * by every dialog that one instance builds. They are read only when a button is tapped, so a
 * listener set after building still applies. Every dialog closes on an outside touch. showPrompt
 * shows itself; the other methods return the dialog for the caller to show.
 */
package com.syravan.feeder.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.feeder.R;

/**
 * 概述：显示dialog
 */
public class DialogUtils {
    // dialog点击事件的回调函数
    public interface OnDialogClickListener {
        /**
         * Called by either showHint when its left button is tapped, just before the dialog closes.
         */
        void onCancleClickListener(View v);

        /**
         * Called by either showHint when its right button is tapped, just before the dialog
         * closes.
         */
        void onOkClickListener(View v);
    }

    /**
     * Shared by both showHint variants.
     */
    private OnDialogClickListener linstener;

    public void setDialogLinstener(OnDialogClickListener linstener) {
        this.linstener = linstener;
    }

    // dialog点击事件的回调函数
    public interface onDialogSureLinstener {
        /**
         * Called by showEnsure with the OK view, or with null when the dialog closes any other
         * way.
         */
        void onSureClickListener(View v);
    }

    /**
     * Used only by showEnsure.
     */
    private onDialogSureLinstener sureLinstener;

    public void setDialogSureLinstener(onDialogSureLinstener linstener) {
        this.sureLinstener = linstener;
    }

    // dialog点击事件的回调函数
    public interface OnDialogClickEditListener {
        /**
         * Called by showEditHint's left button; no text is passed.
         */
        void onCancleClickListener(View v);

        /**
         * Receives the field's text as it is at the moment of the tap.
         */
        void onOkClickListener(View v, String editMsg);
    }

    /**
     * Used only by showEditHint.
     */
    private OnDialogClickEditListener editLinstener;

    public void setDialogEditLinstener(OnDialogClickEditListener linstener) {
        this.editLinstener = linstener;
    }

    /**
     * 旋转动画，显示进度等待框
     */
    public Dialog showProgress(Context context) {
        // The animation starts on the image before the dialog is shown; the caller shows and
        // dismisses the returned dialog.
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_img = view.findViewById(R.id.iv_img);

        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_img.startAnimation(operatingAnim);
        return dialog;
    }

    /**
     * Shows at once and returns nothing, so the caller keeps no reference; OK only closes it and
     * no listener is called. msg must not be null because msg.equals would throw, and an empty
     * string keeps the layout's own text.
     */
    public void showPrompt(Context context, int icon, String msg) {
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ensure, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        // An icon of 0 keeps the image from the layout.
        if (icon != 0) {
            iv_icon.setImageResource(icon);
        }
        if (!msg.equals("")) {
            tv_msg.setText(msg);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 包含确定按钮的dialog
     * 
     * @param icon
     *            图标，0为不显示
     * @param msg
     *            提示信息
     */
    public Dialog showEnsure(Context context, int icon, String msg) {
        // Returned unshown; what the sure listener receives depends on how the dialog closes, as
        // set up below.
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ensure, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        if (icon != 0) {
            iv_icon.setImageResource(icon);
        }
        if (!msg.equals("")) {
            tv_msg.setText(msg);
        }

        // OK calls the sure listener once, with the tapped view; the dismiss below is then quiet.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the callback, so a callback that dismisses this dialog itself
                // still does not trigger a second call with a null view.
                dialog.setOnDismissListener(null);
                if (sureLinstener != null) {
                    sureLinstener.onSureClickListener(v);
                }
                // The callback may already have closed the dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The back key or an outside touch calls the sure listener with null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This fires for every dismissal other than the OK path, including a dismiss() by
                // the caller, so the listener must accept a null view.
                if (sureLinstener != null) {
                    sureLinstener.onSureClickListener(null);
                }
            }
        });

        return dialog;
    }

    /**
     * 包含取消和确定按钮的dialog
     * 
     * @param icon
     *            图标，0为不显示
     * @param msg
     *            提示信息
     */
    public Dialog showHint(Context context, int icon, String msg) {
        // Both buttons report to linstener and then close. No dismiss listener is set, so the back
        // key or an outside touch calls neither callback. Button captions stay as the layout sets
        // them.
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_left = view.findViewById(R.id.tv_cancle);
        TextView tv_right = view.findViewById(R.id.tv_ok);

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linstener != null) {
                    linstener.onCancleClickListener(v);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linstener != null) {
                    linstener.onOkClickListener(v);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (icon != 0) {
            iv_icon.setImageResource(icon);
        }
        if (!msg.equals("")) {
            tv_msg.setText(msg);
        }
        return dialog;
    }

    /**
     * 包含取消和确定按钮的dialog
     * 
     * @param icon
     *            图标，0为不显示
     * @param msg
     *            提示信息
     * @param left
     *            左边按钮的文字
     * @param right
     *            右边按钮的文字
     */
    public Dialog showHint(Context context, int icon, String msg, String left, String right) {
        // Works like the three-argument showHint, plus button captions. An empty left or right
        // keeps the layout's caption, and null for any string argument throws at its equals call.
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_left = view.findViewById(R.id.tv_cancle);
        TextView tv_right = view.findViewById(R.id.tv_ok);

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linstener != null) {
                    linstener.onCancleClickListener(v);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linstener != null) {
                    linstener.onOkClickListener(v);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (icon != 0) {
            iv_icon.setImageResource(icon);
        }
        if (!msg.equals("")) {
            tv_msg.setText(msg);
        }

        if (!left.equals("")) {
            tv_left.setText(left);
        }
        if (!right.equals("")) {
            tv_right.setText(right);
        }
        return dialog;
    }

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * 可填写信息的按钮提示框
     */
    public Dialog showEditHint(Context context, int icon, String msg) {
        // Here msg becomes the EditText's starting content, so the user edits it instead of
        // reading it as a message.
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        final EditText tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_left = view.findViewById(R.id.tv_cancle);
        TextView tv_right = view.findViewById(R.id.tv_ok);

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editLinstener != null) {
                    editLinstener.onCancleClickListener(v);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editLinstener != null) {
                    // The text is read at tap time, so it includes the user's edits.
                    editLinstener.onOkClickListener(v, tv_msg.getText().toString());
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (icon != 0) {
            iv_icon.setImageResource(icon);
        }
        if (!msg.equals("")) {
            // An empty msg leaves the field as the layout defines it.
            tv_msg.setText(msg);
        }
        return dialog;
    }

}
