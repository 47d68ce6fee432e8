/*
 * Turns the app's local broadcasts into on-screen feedback and service requests for one current
 * activity. getInstance gives a single shared receiver. setActivity must run before register and
 * before any broadcast arrives, because registration and every handler use that activity. register
 * subscribes the receiver once through LocalBroadcastManager with PrefUtils' intent filter.
 * onReceive then passes each action to dispatchAction, which shows a dialog or toast, posts a
 * notification, or starts BLEService, CloudService or AutoDfuActivity. A firmware update takes two
 * broadcasts: a new-ROM notice shows a dialog whose confirm asks CloudService to download, and a
 * later update broadcast with a file path starts the upgrade.
 */
package com.syravan.feeder.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.galridor.common.ToastUtil;
import cn.galridor.common.model.RomInfo;
import cn.galridor.common.util.LogUtil;
import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

import com.syravan.feeder.R;
import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.dfu.AutoDfuActivity;
import com.syravan.feeder.service.CloudService;

public class MainBroadcastReceiver extends BroadcastReceiver {
    private final int BOOTLE_ROM_VERSION;
    private final String BOOTLE_ROM_FILE;
    private final int ROM_VERSION;
    private final String ROM_FILE;

    private MainBroadcastReceiver() {
        BOOTLE_ROM_VERSION = 16;
        BOOTLE_ROM_FILE = "feederBase_20170418_v116.hex";
        ROM_VERSION = 11;
        ROM_FILE = "Feeder_v311_0828.hex";
    }

    private static MainBroadcastReceiver instance = null;
    private static final Object lock = new Object();

    /**
     * Creation is guarded by the lock, so concurrent first calls still produce one instance, and
     * later calls return that same object.
     */
    public static MainBroadcastReceiver getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MainBroadcastReceiver();
            }
            return instance;
        }
    }

    /**
     * Each of these holds the last dialog shown for its kind of broadcast. A repeat broadcast
     * dismisses the old dialog before showing a new one, so at most one of each stays open.
     */
    private BaseDialog feedNoticeDialog;
    private BaseDialog tempErrorDialog;
    private BaseDialog reachFeedDialog;
    private BaseDialog reachBrewDialog;
    CommonDialog romDialog;

    private Activity activity;

    /**
     * Shows the upgrade prompt for the given RomInfo and replaces any earlier prompt. The title
     * joins two string resources, and the release log's semicolons become line breaks, so "fix
     * A;fix B" shows as two lines.
     */
    private void showRomUpgradeDialog(final RomInfo romInfo) {
        LogUtil.log("lx","checkRom");
        if (romDialog != null) romDialog.dismiss();
        romDialog = new CommonDialog();
        String romLog = romInfo.getRomLog().replace(";", "\n");
        String tip = activity.getString(R.string.feed_bootle) + activity.getString(R.string.rom_upgrade);
        romDialog.showWithTitle(activity, R.drawable.feeder_pic, tip, romLog);
        // Cancelling does nothing; confirming hands the whole RomInfo to CloudService under op
        // DOWNLOAD_ROM.
        romDialog.setOnConfirmListener(new BaseDialog.OnConfirmListener() {
            @Override
            public void onCancel(View view) {

            }

            @Override
            public void onConfirm(View view) {
                Intent intent = new Intent(activity, CloudService.class);
                intent.putExtra("op", "DOWNLOAD_ROM");
                intent.putExtra("PARM", romInfo);
                activity.startService(intent);
            }
        });

    }

    /**
     * The battery level must be strictly above 50, so 50 itself gets the low-battery toast.
     * BLEService is told about the upgrade before AutoDfuActivity starts. Its result returns to
     * the activity under request code 1000, with the device address read from ADDR.
     */
    private void startRomUpgrade(String filePath) {
        // the upgrade needs a sufficiently charged device
        if (BLEService.bat_current > 50) {

            Intent intent = new Intent(activity, BLEService.class);
            intent.putExtra("op", "rom_upgrade");
            activity.startService(intent);

            intent = new Intent(activity, AutoDfuActivity.class);
            intent.putExtra("path", filePath);
            intent.putExtra("devAdd", PrefUtils.getString(activity, "ADDR"));

            activity.startActivityForResult(intent, 1000);
        } else {
            ToastUtil.showToast(activity, R.drawable.please, activity.getResources().getString(R.string.rom_upgrade_low));
        }
    }

    /**
     * Picks a branch by exact action string, and unknown actions have no effect. Any exception in
     * a branch, such as a missing bundle, is caught below and only printed, so one bad broadcast
     * cannot crash the receiver.
     */
    private void dispatchAction(String action, Intent intent) {
        try {
            //主页通知广播
            if (action.equals("FEEDER.ACTION_FEED_NOTICE")) {
                if (intent.getStringExtra("content") == null) return;
                String contentStr = intent.getStringExtra("content");
                if (feedNoticeDialog != null) feedNoticeDialog.dismiss();
                feedNoticeDialog = new CommonDialog();
                feedNoticeDialog.showMessage(activity, R.drawable.please, contentStr);
            } else if (action.equals("FEEDER.ACTION_TEMP_ERROR")) {
                if (tempErrorDialog != null) tempErrorDialog.dismiss();
                tempErrorDialog = new CommonDialog();
                tempErrorDialog.showMessage(activity, R.drawable.please, activity.getString(R.string.error));
            } else if (action.equals("FEEDER.ACTION_REACH_FEED")) {
                if (reachFeedDialog != null) reachFeedDialog.dismiss();
                reachFeedDialog = new CommonDialog();
                reachFeedDialog.showMessage(activity, R.drawable.please, activity.getString(R.string.reach_feed_status));
            } else if (action.equals("FEEDER.ACTION_REACH_BREW")) {
                if (reachBrewDialog != null) reachBrewDialog.dismiss();
                reachBrewDialog = new CommonDialog();
                reachBrewDialog.showMessage(activity, R.drawable.please, activity.getString(R.string.reach_brew_status));
            } else if (action.equals("FEEDER.ACTION_SOC_UPDATED")) {
                if (intent.getStringExtra("content") == null) return;
                String contentStr = intent.getStringExtra("content");
                String tContent = "";
                // Levels "1" to "3" map to their tips. Any other value leaves the text empty, and
                // that empty text is still toasted and sent as a notification.
                if (contentStr.equals("1")) {
                    tContent = activity.getString(R.string.battery_lev1_tip);
                } else if (contentStr.equals("2")) {
                    tContent = activity.getString(R.string.battery_lev2_tip);
                } else if (contentStr.equals("3")) {
                    tContent = activity.getString(R.string.battery_lev3_tip);
                }
                ToastUtil.showToast(activity, R.drawable.please, tContent);
                BLEService.showNotification(activity, tContent);

            } else if (action.equals("FEEDER.ACTION_DEVICE_ADAPTER_UPDATED")) {
                String contentStr = activity.getString(R.string.adaptar_tip);
                // Without a content extra, the equals call below throws, the catch swallows it,
                // and no toast or notification appears. "2" selects the low-power text; anything
                // else keeps the default.
                String reqStr = intent.getStringExtra("content");
                if (reqStr.equals("2")) {
                    contentStr = activity.getString(R.string.adaptar_low_power);
                }
                ToastUtil.showToast(activity, R.drawable.please, contentStr);
                BLEService.showNotification(activity, contentStr);
            } else if (action.equals("FEEDER.Alarm_Start")) {//闹钟
                Bundle bundle = intent.getBundleExtra("content");
                // Prefixing "" turns a missing name into the text "null" rather than a null
                // message. A missing sound reads as 0 from the bundle.
                String nameStr = "" + bundle.getString("name");
                final int sound = bundle.getInt("sound");
                BaseDialog dialog = new CommonDialog();
                // Pressing OK sends the same sound value back to BLEService so it can stop the
                // playback started below.
                dialog.setOnOkListener(new BaseDialog.OnOkListener() {
                    @Override
                    public void onOk(View view) {
                        Intent intent = new Intent(activity, BLEService.class);
                        intent.putExtra("op", "stop_play_music");
                        intent.putExtra("sound", sound);
                        activity.startService(intent);
                    }
                });

                dialog.showMessage(activity, R.drawable.please, nameStr);

                // Reuses the parameter variable for the start request. The dialog is already on
                // screen before BLEService is told to start the alarm.
                intent = new Intent(activity, BLEService.class);
                intent.putExtra("op", "alarm_start");
                intent.putExtra("sound", sound);
                intent.putExtra("content", nameStr);
                activity.startService(intent);
            } else if (action.equals("ACTION_NEW_ROM_FOUND")) {
                Bundle bundle = intent.getBundleExtra("content");
                // The bundle must carry a serializable RomInfo under rom_info. A value of another
                // type fails the cast, and the catch swallows the error.
                RomInfo romInfo = (RomInfo) bundle.getSerializable("rom_info");
                showRomUpgradeDialog(romInfo);
            } else if (action.equals("ACTION_ROM_UPDATE")) {
                final String filePath = intent.getStringExtra("content");
                startRomUpgrade(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the activity used by all later dialogs, toasts and service starts, including
     * dispatches that onReceive has already delayed.
     */
    public void setActivity(Activity ctx) {
        this.activity = ctx;
    }

    private boolean registered = false;

    /**
     * The flag keeps repeated calls from registering twice. activity must be set first because it
     * supplies the LocalBroadcastManager context, and the shared instance is what gets registered.
     */
    public void register() {
        if (!registered && instance != null) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(instance, PrefUtils.getIntentFilter());
            registered = true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();
        if (action == null) return;

        // When the activity is finishing or destroyed, dispatch waits 800 ms on a Handler bound to
        // the current thread's looper. The delayed run reads the activity field when it fires, so
        // an activity set through setActivity in the meantime is the one that gets the dialogs.
        if (activity.isFinishing() || activity.isDestroyed()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchAction(action, intent);
                }
            }, 800);
        } else {
            dispatchAction(action, intent);
        }

    }
}
