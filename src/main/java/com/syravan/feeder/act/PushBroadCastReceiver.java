/*
 * Receives broadcasts that carry a serialized PushModel under "PUSH_MODEL", keeps the newest one
 * as pending, and shows it only while the receiver is enabled, posting the display 100 ms later on
 * the main looper. Display depends on the push type string: a text dialog, an HtmlActivity opened
 * on the push URL, or a dialog whose button opens the detail URL. All callers share one instance
 * and its state (the pending push, the enabled flag and the context). setContext must be called
 * before a push is shown, because dialogs and activity starts use that stored context, not the one
 * onReceive is given.
 */
package com.syravan.feeder.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.util.LogUtil;
import cn.galridor.common.push.PushModel;
import cn.galridor.common.view.CommonDialog;
import cn.galridor.common.view.BaseDialog;

import com.syravan.feeder.R;

public class PushBroadCastReceiver extends BroadcastReceiver {

    /**
     * Creates the single instance on the first call; the second null check inside the class lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static PushBroadCastReceiver getInstance() {
        if (instance == null) {
            synchronized (PushBroadCastReceiver.class) {
                if (instance == null) {
                    instance = new PushBroadCastReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Push received but not yet shown; a newer broadcast overwrites it, and showPush clears it
     * unless the type is null.
     */
    private PushModel pendingPush;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Stays false until setEnabled(true), so pushes that arrive earlier wait in pendingPush
     * instead of being shown.
     */
    private boolean enabled = false;

    private static PushBroadCastReceiver instance;

    private PushBroadCastReceiver() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Types "3" and "4" both open getUrl_det when the dialog button is clicked; "3" shows
     * getUrl_dig in a URL dialog, while "4" shows the text with an OK button.
     */
    public void showPush(final PushModel push) {
        String type = push.getType();

        if (type == null)
            return;

        BaseDialog dialog = new CommonDialog();

        if (type.equals("1")) {
            dialog.showDialog(context, 0, push.getText(), new String[]{context.getResources().getString(R.string.ok)});
        } else if (type.equals("2")) {
            String url = push.getUrl();
            Intent intent = new Intent(context, HtmlActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if (type.equals("3")) {
            dialog.showUrlDialog(context, push.getUrl_dig(), new String[0]);
            dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {

                @Override
                public void onClick(View view) {
                    String url_det = push.getUrl_det();
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url_det);
                    context.startActivity(intent);
                }
            });
        } else if (type.equals("4")) {
            dialog.showDialog(context, 0, push.getText(), new String[]{context.getResources().getString(R.string.ok)});
            dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {

                @Override
                public void onClick(View view) {
                    String url_det = push.getUrl_det();
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url_det);
                    context.startActivity(intent);
                }
            });
        } else if (type.equals("5")) {
        }

        pendingPush = null;
    }

    /**
     * Turning the receiver on also shows any push that arrived while it was off.
     */
    public void setEnabled(boolean state) {
        enabled = state;
        showPendingPush();
    }

    public void showPendingPush() {
        if (enabled && pendingPush != null) {
            // The runnable checks enabled again because the receiver may be turned off during the
            // 100 ms delay; any exception while showing is printed and dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!enabled) {
                            return;
                        }
                        LogUtil.d("bottle care", "showPush");
                        showPush(pendingPush);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("PUSH_MODEL"))
            return;

        // Replaces any push that has not been shown yet, so only the latest one is displayed.
        pendingPush = (PushModel) intent.getSerializableExtra("PUSH_MODEL");
        LogUtil.d("bottle care", "push coming " + pendingPush.getType());
        showPendingPush();
    }
}
