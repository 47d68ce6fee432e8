/*
 * Lets the user switch a Bluetooth-connected feeder between feed and brew modes from a bottom
 * dialog, and shows the latest milk brand and brew temperature. onCreateDialog builds the view,
 * highlights the mode held in BLEService.work_status and subscribes to ApiClient responses, which
 * showMilkInfo turns into text. Tapping a mode opens a confirm dialog. Confirming sends a switch
 * command over bleService and queues handler messages that query the mode and report success or
 * failure. setBleService has to be called before any confirm, and onDestroyView clears queued
 * messages and the ApiClient subscription.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.TipToast;
import cn.galridor.common.util.DensityUtil;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.api.ApiClient;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.view.MyLinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeChangeFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Set only through setBleService. onConfirm and the handler call it without a null check, so
     * it has to be set before the user confirms a mode.
     */
    private BLEService bleService;
    /**
     * Created anew on each confirm and dismissed by the handler once the check for message 3 or 5
     * runs.
     */
    private cn.galridor.common.view.BaseAlertDialog loadingDialog;

    private TextView drinkTipText;     // 提示文字
    private TextView brandText;
    private TextView brewTempText;
    /**
     * Kept so onDestroyView can remove the same callback instance that registerMilkListener added.
     */
    private ApiClient.ResponseCallback milkListener;


    /**
     * 声明一个handler
     */
    private Handler handler = new Handler() {
        // Message flow: onConfirm posts 2 (feed) or 4 (brew) 600 ms after the switch command.
        // These send "16" and post 3 or 5 400 ms later, which then read BLEService.work_status. The result
        // is therefore judged about 1 s after confirming. If the reply has not updated
        // BLEService.work_status by then, the old mode is read and a failure is shown.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                //已通知单片机切换到喂奶模式,查询模式，看是否成功
                if (msg.what == 2) {
                    // Queued only from message 2, so this query always follows a feed switch sent
                    // by onConfirm.
                    bleService.sendCommand("16", new String[0]);
                    handler.sendEmptyMessageDelayed(3, 400);
                } else if (msg.what == 3) { //查询结果, 1 为喂奶模式
                    // Any value other than 1 counts as a failure, and the loading dialog is
                    // dismissed on both paths before the toast.
                    if (BLEService.work_status == 1) {//如果成功
                        loadingDialog.dismiss();
                        showModeResult(true);
                    } else {
                        loadingDialog.dismiss();
                        showModeResult(false);
                    }
                    // The mode dialog closes whatever the result, so a retry means opening it
                    // again.
                    dismiss();

                }

                //已通知单片机切换到泡奶模式,查询模式
                else if (msg.what == 4) {
                    bleService.sendCommand("16", new String[0]);
                    handler.sendEmptyMessageDelayed(5, 400);
                } else if (msg.what == 5) { //查询结果, 0 为泡奶模式
                    // Mirror of message 3, with 0 as the expected value.
                    if (BLEService.work_status == 0) {
                        loadingDialog.dismiss();
                        showModeResult(true);
                    } else {
                        loadingDialog.dismiss();
                        showModeResult(false);
                    }
                    dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The callback receives every ApiClient response, and showMilkInfo filters by interface name.
     * Each onCreateDialog call adds one callback, and onDestroyView removes it.
     */
    private void registerMilkListener() {
        ApiClient.getInstance().addCallback(milkListener = new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String interfaceName, Object data) {
                showMilkInfo(interfaceName, (String) data);
            }
        });
    }

    /**
     * 显示切换状态的结果
     *
     * @param result
     */
    private void showModeResult(boolean result) {
        // getActivity() returns null once the fragment is detached, so a result that arrives after
        // that throws here and the catch keeps it from escaping.
        try {
            if (result) {
                TipToast.show(getActivity(), R.drawable.success, getActivity().getResources().getString(R.string.change_mode_ok));
            } else {
                TipToast.show(getActivity(), R.drawable.fail, getActivity().getResources().getString(R.string.change_mode_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the service used both for the switch command and for the later mode query.
     */
    public void setBleService(BLEService bleService) {
        this.bleService = bleService;
    }

    /**
     * 显示当前奶粉信息
     *
     * @param msg
     */
    public void showMilkInfo(String interfaceName, String msg) {
        // Only responses named "1" carry milk data. A response from any other ApiClient request
        // replaces the brand text with the no-history message and leaves brewTempText as it was.
        if (interfaceName.equals("1")) {
            try {
                JSONArray jsonArray = new JSONArray(msg);
                // Only the first array element is read, and an empty array changes nothing.
                if (jsonArray.length() > 0) {
                    JSONObject object = (JSONObject) jsonArray.get(0);
                    // All eight keys must be present, because getString throws on the first
                    // missing one. The catch then leaves both texts unchanged.
                    String brand = object.getString("brand");
                    String segment = object.getString("segment");
                    String category = object.getString("category");
                    String temperature = object.getString("brewTemp");
                    String specification = object.getString("specification");
                    String capacity = object.getString("capacity");
                    String description = object.getString("description");
                    String time = object.getString("createdTime");

                    // Of the eight fields copied into MilkInfo, only brand and brewing temperature
                    // reach the view. For example, brand "A" and brewTemp "45" show as "：A" and
                    // "：45℃".
                    MilkInfo milkInfo = new MilkInfo();
                    milkInfo.setBrand(brand);
                    milkInfo.setSegment(segment);
                    milkInfo.setCategory(category);
                    milkInfo.setBrewingTemp(temperature);
                    milkInfo.setSpecification(specification);
                    milkInfo.setCapacity(capacity);
                    milkInfo.setDescription(description);
                    milkInfo.setCreateDate(time);


                    brandText.setText("：" + milkInfo.getBrand());
                    brewTempText.setText("：" + milkInfo.getBrewingTemp() + "℃");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            brandText.setText(R.string.no_milk_history);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The content is inflated here, because onCreateView only returns the superclass result.
        Dialog dialog = new Dialog(getActivity(), R.style.no_title);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.feeder_change_mode, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        //提示文字
        drinkTipText = view.findViewById(R.id.tv_drink_tip);

        // 奶粉信息
        brandText = view.findViewById(R.id.brand_tv);
        brewTempText = view.findViewById(R.id.brew_tv);


        //右上角退出符号
        ImageView exitImageView = view.findViewById(R.id.exit_iv);
        //自定义的线性布局
        MyLinearLayout feedLayout = view.findViewById(R.id.layout_feed);
        MyLinearLayout brewLayout = view.findViewById(R.id.layout_brew);


        //设置击事件
        exitImageView.setOnClickListener(this);
        feedLayout.setOnClickListener(this);
        brewLayout.setOnClickListener(this);

        //设置显示动画
        Window window = dialog.getWindow();
        // The height is fixed at 535 dp converted to pixels, and the width spans the full screen.
        // x and y are written only to the attributes object, while setLayout applies width and
        // height.
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.popup_window_animstyle);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        wl.height = DensityUtil.dip2px(getActivity(), 535.0F);
        wl.width = outMetrics.widthPixels;
        wl.x = 0;
        wl.y = outMetrics.heightPixels;
        window.setLayout(wl.width, wl.height);

        // Highlights the current mode: 0 marks brew, and every other value marks feed.
        if (BLEService.work_status == 0) {
            brewLayout.setBackgroundColor(getResources().getColor(R.color.green_e0));

        } else {
            feedLayout.setBackgroundColor(getResources().getColor(R.color.green_e0));
        }
        // The tip text from the layout stays unless the preference asks for the alternate one.
        if (PrefUtils.useAlternateFeedTip(getActivity())) {
            drinkTipText.setText(R.string.feed_mode_tips2);
        }
        // Registered after brandText and brewTempText are bound, so any response delivered to the
        // callback finds both text views ready.
        registerMilkListener();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // A tap on a mode first opens a confirm dialog. Cancel does nothing, and confirm checks
        // the connection before sending anything.
        int id = view.getId();
        if (id == R.id.exit_iv) {//退出
            dismiss();

        } else if (id == R.id.layout_feed) {//切换到喂奶模式
            cn.galridor.common.view.BaseAlertDialog dialog = new cn.galridor.common.view.CustomAlertDialog();
            dialog.showConfirm(getActivity(), R.drawable.ask, getString(R.string.change_feed_mode));
            dialog.setOnButtonClickListener(new cn.galridor.common.view.BaseAlertDialog.OnButtonClickListener() {

                @Override
                public void onCancel(View v) {

                }

                @Override
                public void onConfirm(View v) {
                    // With no connection, only a toast is shown and no message is queued, so the
                    // mode dialog stays open.
                    if (bleService.isConnected()) {
                        loadingDialog = new cn.galridor.common.view.CustomAlertDialog();
                        loadingDialog.showLoading(getActivity(), getResources().getString(R.string.watting));
                        bleService.sendCommand("1701", new String[0]);
                        handler.sendEmptyMessageDelayed(2, 600);
                    } else {
                        TipToast.show(getActivity(), R.drawable.please, getString(R.string.not_connected));
                    }
                }
            });
        } else if (id == R.id.layout_brew) {//切换为泡奶模式
            cn.galridor.common.view.BaseAlertDialog dialog = new cn.galridor.common.view.CustomAlertDialog();
            dialog.showConfirm(getActivity(), R.drawable.ask, getString(R.string.change_brew_mode));
            dialog.setOnButtonClickListener(new cn.galridor.common.view.BaseAlertDialog.OnButtonClickListener() {
                @Override
                public void onCancel(View v) {

                }

                @Override
                public void onConfirm(View v) {
                    if (bleService.isConnected()) {
                        loadingDialog = new cn.galridor.common.view.CustomAlertDialog();
                        loadingDialog.showLoading(getActivity(), getResources().getString(R.string.watting));
                        // The brew path differs from the feed path only in the command string and
                        // in queuing message 4, which expects work_status 0.
                        bleService.sendCommand("1700", new String[0]);
                        handler.sendEmptyMessageDelayed(4, 600);
                    } else {
                        TipToast.show(getActivity(), R.drawable.please, getString(R.string.not_connected));
                    }
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued messages 2 to 5, so no query or result step runs after the view is
        // gone. Removing the callback stops ApiClient from calling showMilkInfo on text views that
        // no longer exist.
        handler.removeCallbacksAndMessages(null);
        ApiClient.getInstance().removeCallback(milkListener);
    }
}
