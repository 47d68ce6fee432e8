/*
 * Shows a full-width dialog for switching the bottle body between glass and stainless over BLE.
 * Each choice first asks for confirmation; confirming while connected sends "0701" (glass) or
 * "0702" (stainless) and shows a waiting dialog. The handler then sends "06" after 600 ms and, 400
 * ms later, compares the static BLEService.bottle_type with the expected value, 1 for glass and 2
 * for stainless. The result tip, the listener call and the dismissal follow that check.
 * setBleService and setTypeChangeListener must be called before the user confirms, since neither
 * field is null-checked.
 */
package com.syravan.feeder.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.DensityUtil;
import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

import com.syravan.feeder.R;
import com.syravan.feeder.ble.BLEService;

public class BottleTypeChangeFragment extends DialogFragment implements View.OnClickListener {

    private LinearLayout glassButton;
    private LinearLayout stainlessButton;
    private BaseDialog waitingDialog;
    private BLEService bleService;
    private BottleTypeCallback typeChangeListener;
    /**
     * Messages run in pairs: 4 then 5 for glass, 2 then 3 for stainless; each first step queues
     * its second. Any exception in a step is caught and printed, so a failing step neither crashes
     * nor retries.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Stainless path: the result is read about 1 s after "0702" was sent (600 ms plus
                // 400 ms).
                if (msg.what == 2) {
                    bleService.sendCommand("06");
                    handler.sendEmptyMessageDelayed(3, 400);
                } else if (msg.what == 3) {
                    // Whatever value the static field holds at this moment decides the tip; 2 is
                    // counted as stainless.
                    if (BLEService.bottle_type == 2) {
                        waitingDialog.dismiss();
                        showResult(true);
                    } else {
                        waitingDialog.dismiss();
                        showResult(false);
                    }
                    // The listener gets the type actually read, even when it differs from the
                    // requested one.
                    typeChangeListener.onTypeChanged(BLEService.bottle_type);
                    dismiss();
                } else if (msg.what == 4) {
                    bleService.sendCommand("06");
                    handler.sendEmptyMessageDelayed(5, 400);
                } else if (msg.what == 5) {
                    // Glass path: 1 is the value counted as success.
                    if (BLEService.bottle_type == 1) {
                        waitingDialog.dismiss();
                        showResult(true);
                    } else {
                        waitingDialog.dismiss();
                        showResult(false);
                    }
                    typeChangeListener.onTypeChanged(BLEService.bottle_type);
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * getActivity() returns null once the fragment is detached, so the catch keeps a late handler
     * message from crashing here.
     */
    private void showResult(boolean succeeded) {
        try {
            if (succeeded) {
                CommonUtil.showTip(getActivity(), R.drawable.success, getActivity().getResources().getString(R.string
                        .change_bottle_body_succeed));
            } else {
                CommonUtil.showTip(getActivity(), R.drawable.fail, getActivity().getResources().getString(R.string
                        .change_bottle_body_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setBleService(BLEService bleService) {
        this.bleService = bleService;
    }

    public void setTypeChangeListener(BottleTypeCallback typeChangeListener) {
        this.typeChangeListener = typeChangeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built by hand with a no-title style so the layout controls the whole dialog content.
        final Dialog dialog = new Dialog(getActivity(), R.style.no_title);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.feeder_change_bottle_type, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); //外部点击取消
        glassButton = view.findViewById(R.id.bottle_type_glass);
        stainlessButton = view.findViewById(R.id.bottle_type_stainless);
        glassButton.setOnClickListener(this);
        stainlessButton.setOnClickListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.popup_window_animstyle); //设置动画

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //设置宽度和高度
        lp.height = DensityUtil.dip2px(getActivity(), 220.0F);
        // Width is the full screen width in pixels, e.g. 1080 on a 1080-pixel-wide screen; height
        // is 220 dp converted by DensityUtil.
        lp.width = dm.widthPixels;
        lp.x = 0;//新位置X坐标
        lp.y = dm.heightPixels;

        // Only width and height are applied through setLayout; x and y are set on the attributes
        // object read above.
        window.setLayout(lp.width, lp.height);
        return dialog;
    }


    @Override
    public void onClick(View v) {
        // Both buttons only open a confirmation; cancelling it sends nothing and leaves this
        // dialog open.
        BaseDialog dialog;
        int id = v.getId();
        if (id == R.id.bottle_type_glass) {
            dialog = new CommonDialog();
            dialog.showConfirm(getActivity(), R.drawable.ask, getString(R.string.if_select_bottle_body_glass));
            dialog.setListener(new BaseDialog.OnButtonClickListener() {
                @Override
                public void onCancel(View view) {

                }

                @Override
                public void onConfirm(View view) {
                    // When not connected, only a tip is shown: no command is sent and no waiting
                    // dialog appears.
                    if (bleService.isConnected()) {
                        // Replaced on each confirm; the handler dismisses whichever waiting dialog
                        // was created last.
                        waitingDialog = new CommonDialog();
                        waitingDialog.showWaiting(getActivity(), getResources().getString(R.string.watting));
                        bleService.sendCommand("0701");
                        // Message 4 starts the glass verification pair.
                        handler.sendEmptyMessageDelayed(4, 600);
                    } else {
                        CommonUtil.showTip(getActivity(), R.drawable.please, getString(R.string.not_connected));
                    }
                }
            });
        } else if (id == R.id.bottle_type_stainless) {
            dialog = new CommonDialog();
            dialog.showConfirm(getActivity(), R.drawable.ask, getString(R.string.if_select_bottle_body_stainless));
            dialog.setListener(new BaseDialog.OnButtonClickListener() {
                @Override
                public void onCancel(View view) {

                }

                @Override
                public void onConfirm(View view) {
                    if (bleService.isConnected()) {
                        waitingDialog = new CommonDialog();
                        waitingDialog.showWaiting(getActivity(), getResources().getString(R.string.watting));
                        bleService.sendCommand("0702");
                        handler.sendEmptyMessageDelayed(2, 600);
                    } else {
                        CommonUtil.showTip(getActivity(), R.drawable.please, getString(R.string.not_connected));
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending verification steps so they cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the bottle type value read from BLEService after a change attempt.
     */
    public interface BottleTypeCallback {
        void onTypeChanged(int newType);
    }
}
