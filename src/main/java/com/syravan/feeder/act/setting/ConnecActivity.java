/*
 * Scans for Bluetooth LE feeders, lists them and connects to the one the user taps. onCreate
 * registers a local receiver for connect results and, when BLE and an adapter exist, calls
 * checkBluetooth, which either asks to turn Bluetooth on or starts a scan. setScanning runs a scan
 * of at most 6 seconds whose results are posted through ConnectHandler and merged by MAC address
 * into devices, the list DeviceAdapter shows. A tap stops the scan, shows a loading dialog and
 * calls bleManager.connect; ConnectHandler then handles message 1 (success broadcast) or message 0
 * (10-second timeout).
 */
package com.syravan.feeder.act.setting;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.AppUtils;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.SettingUtil;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.CommandManager;
import com.syravan.feeder.model.BleDevice;
import com.syravan.feeder.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接页面
 */
public class ConnecActivity extends BleBaseActivity {
    /**
     * Has the public void method(View) form that a layout onClick attribute needs, and opens the
     * platform settings through SettingUtil.
     */
    public void toSettings(View view) {
        SettingUtil.openSettings(this);

    }

    /**
     * A new dialog is made for each connect attempt; ConnectHandler dismisses whichever one this
     * field holds.
     */
    private cn.galridor.common.view.TipDialog loadingDialog;
    /**
     * True from startLeScan until stopScan; it keeps setScanning from starting a second scan and
     * stopScan from stopping one twice.
     */
    private boolean scanning = false;

    private BluetoothAdapter bluetoothAdapter;

    private ObjectAnimator rotateAnimator = null;
    /**
     * Built with the field, so it exists before the receiver or a scan uses it; onDestroy sets it
     * to null, which ScanCallback checks before posting.
     */
    private ConnectHandler handler = new ConnectHandler(this);
    private MyListView deviceList;
    private ImageView bleImage;
    private TextView statusText;
    private DeviceAdapter adapter;
    /**
     * The same list object is held by DeviceAdapter, so additions here appear after
     * notifyDataSetChanged; scan results are added on the main thread through handler.post.
     */
    private List<BleDevice> devices;
    /**
     * Set only when a row's status text is tapped.
     */
    private BleDevice selectedDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_connect_device);
        setTitle(R.string.connecting_equipment_txt);

        deviceList = findViewById(R.id.mdeviceList);
        // Tapping a row and tapping its status text both end in connect.
        deviceList.setOnItemClickListener(itemClickListener);

        statusText = findViewById(R.id.is_scanning);

        bleImage = findViewById(R.id.ble_vi);
        bleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone without Bluetooth LE has no adapter here and nothing to scan with.
                if (bluetoothAdapter != null) {
                    checkBluetooth();
                }
            }
        });

        // Swings the icon from -30° to 30° and back to 0 every 300 ms. It repeats without end
        // until stopScan ends it.
        rotateAnimator = ObjectAnimator.ofFloat(bleImage, "rotation", -30.0F, 30.0F, 0.0F);
        rotateAnimator.setDuration(300L);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        devices = new ArrayList<BleDevice>();
        adapter = new DeviceAdapter(this, devices);
        deviceList.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLEService.ACTION_DEVICE_CONNECT_FAIL1);
        filter.addAction(BLEService.ACTION_DEVICE_CONNECT_SUCCESS1);
        // Registered before the BLE checks, so the unregister in onDestroy has a matching
        // registration even when onCreate returns early.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        if (!BluetoothUtil.isBleSupported(this)) {
            statusText.setText(R.string.ble_not_support);
            Toast.makeText(this, R.string.ble_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        // If either check fails, bluetoothAdapter and scanCallback stay null and no scan is
        // started; setScanning(false) in onDestroy then does nothing because scanning is still
        // false.
        bluetoothAdapter = BluetoothUtil.getAdapter(this);
        if (bluetoothAdapter == null) {
            statusText.setText(R.string.ble_not_support);
            return;
        }

        // Must exist before checkBluetooth, because setScanning uses it both as the LE callback
        // and as the token of the 6-second stop task.
        scanCallback = new ScanCallback(this);
        checkBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan while the handler still exists, since stopScan calls
        // handler.removeCallbacksAndMessages.
        setScanning(false);
        handler.removeCallbacksAndMessages(null);
        // With the handler null, ScanCallback drops results that arrive after destruction instead
        // of posting them.
        handler = null;
        bleManager.release();

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    private final BroadcastReceiver receiver
            = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success becomes message 1 so the dialog work runs in ConnectHandler; a failure
            // broadcast sends no message, so the 10-second timeout is what reports a failed
            // attempt.
            if (action.equals(BLEService.ACTION_DEVICE_CONNECT_SUCCESS1)) {
                handler.sendEmptyMessage(1);
            } else if (action.equals(BLEService.ACTION_DEVICE_CONNECT_FAIL1)) {
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            BleDevice device = devices.get(position);
            // Status is compared as localized display text; a row showing the "connected" string
            // is already connected, so the tap does nothing.
            if (device.getStatus().equals(
                    getResources().getString(R.string.connected))) {
                return;
            } else {
                // Stopping first also ends the animation and cancels the pending 6-second stop
                // task.
                setScanning(false);
                connect(device);
            }
        }
    };

    private void connect(BleDevice device) {
        loadingDialog = new cn.galridor.common.view.DefaultTipDialog();
        loadingDialog.showLoading(ConnecActivity.this, getResources()
                .getString(R.string.watting));
        bleManager.connect(device.getBleMacAddr(), false);
        // After 10 s message 0 arrives; ConnectHandler returns early if bleManager is connected by
        // then, otherwise it dismisses the dialog and shows the failure tip.
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    private void setScanning(boolean start) {

        if (start) {
            if (!scanning) {
                if (!rotateAnimator.isRunning()) {
                    rotateAnimator.start();
                }
                // Posted with scanCallback as its token so stopScan can cancel it through
                // removeCallbacksAndMessages(scanCallback); it fires 6000 ms of uptime after the
                // scan starts.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                }, scanCallback, SystemClock.uptimeMillis() + 6000);
                // AppUtils.isScanning is a flag shared outside this class and is kept in step with
                // scanning.
                AppUtils.isScanning = true;
                scanning = true;
                bluetoothAdapter.startLeScan(scanCallback);
                statusText.setText(R.string.is_scanning);
            }
        } else {
            stopScan();
        }
    }
    ScanCallback scanCallback;

    /**
     * Static with a weak reference, so a pending scan callback does not keep a destroyed activity
     * alive; results are filtered here and applied through the activity's handler.
     */
    private static class ScanCallback implements BluetoothAdapter.LeScanCallback {
        private final WeakReference<ConnecActivity> activityRef;

        private ScanCallback(ConnecActivity activity){
            activityRef = new WeakReference<ConnecActivity>(activity);
        }
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, byte[] bytes) {

            // Converts the raw advertisement bytes to hex text and keeps a device only if the
            // upper-cased text contains BLEService.ADVERTISED_UUID_HEX, so that constant has to be
            // upper-case hex to match.
            if (!CommandManager.byteToHexString(bytes).toUpperCase().contains(BLEService.ADVERTISED_UUID_HEX)) {
                return;
            }
            if (activityRef.get() == null) return;

            ConnectHandler handler = activityRef.get().handler;
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleDevice device = new BleDevice();
                    device.setBleName(bluetoothDevice.getName());
                    device.setBleMacAddr(bluetoothDevice.getAddress());
                    device.setRssi(rssi);
                    device.setStatus(activityRef.get().getResources().getString(R.string.connect));
                    // Rows are keyed by MAC address: a repeated advertisement only refreshes the
                    // RSSI of the existing row and a new address is appended, so a scan adds at
                    // most one row per address.
                    boolean isHave = false;
                    for (BleDevice deviceTemp : activityRef.get().devices) {
                        if (device.getBleMacAddr().equals(
                                deviceTemp.getBleMacAddr())) {
                            deviceTemp.setRssi(rssi);
                            isHave = true;
                            break;
                        }
                    }
                    if (!isHave) {
                        activityRef.get().devices.add(device);
                    }
                    // Redraws the list so the signal icon follows the latest RSSI.
                    activityRef.get().adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, byte[] bytes) {

            if (!CommandManager.byteToHexString(bytes).toUpperCase().contains(BLEService.ADVERTISED_UUID_HEX)) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleDevice device = new BleDevice();
                    device.setBleName(bluetoothDevice.getName());
                    device.setBleMacAddr(bluetoothDevice.getAddress());
                    device.setRssi(rssi);
                    device.setStatus(getResources().getString(R.string.connect));
                    boolean isHave = false;
                    for (BleDevice deviceTemp : devices) {
                        if (device.getBleMacAddr().equals(
                                deviceTemp.getBleMacAddr())) {
                            deviceTemp.setRssi(rssi);
                            isHave = true;
                            break;
                        }
                    }
                    if (!isHave) {
                        devices.add(device);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Acts only while a scan runs, so the timeout, a tap and onDestroy can all call it without
     * stopping twice.
     */
    private void stopScan() {
        if (scanning) {
            scanning = false;
            AppUtils.isScanning = false;
            // Cancels the pending 6-second stop task, which was posted with scanCallback as its
            // token.
            handler.removeCallbacksAndMessages(scanCallback);
            bluetoothAdapter.stopLeScan(scanCallback);
            // No results gives the "found no device" text and, when canScan allows, the scan hint;
            // any result asks the user to pick a device.
            if (devices.size() < 1) {
                statusText.setText(R.string.found_no_device);
                if (canScan())
                    showScanHint();
            } else {
                statusText.setText(R.string.select_device);
            }
            // end() jumps the animator to its last value, leaving the icon at 0°.
            rotateAnimator.end();
            return;
        }
    }

    /**
     * If Bluetooth is off it asks for it to be enabled and returns; onActivityResult calls this
     * again when request code 2 comes back with RESULT_OK.
     */
    private void checkBluetooth() {
        if (!BluetoothUtil.isEnabled(bluetoothAdapter)) {
            BluetoothUtil.requestEnable(this);
            statusText
                    .setText(R.string.check_ble_status);
            return;
        }
        // With no stored MAC address, a scan that canScan allows is replaced by the scan hint;
        // with a stored address, scanning starts straight away.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getDevice().getBleMacAddr())) {
            if (canScan()) {
                if (TextUtils.isEmpty(BaseApplication.getInstance().getDevice().getBleMacAddr())) {
                    showScanHint();
                    return;
                } else {
                    setScanning(true);
                }
            }

        } else {
            setScanning(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 2 is handled; every other result is ignored.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    checkBluetooth();
                }
                return;
        }
    }

    /**
     * An inner class so row taps can call the activity's setScanning and connect; it reads the
     * same list as the activity's devices field.
     */
    private class DeviceAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<BleDevice> devices;

        public DeviceAdapter(Context context, List<BleDevice> devices) {
            this.inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are recycled: a new row inflates the layout and keeps its views in a
            // ViewHolder tag, and a reused row reads them back.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.feeder_equipment_item, null);
                holder.signalIcon = v
                        .findViewById(R.id.imageView10);
                holder.nameText = v
                        .findViewById(R.id.device_name);
                holder.statusText = v
                        .findViewById(R.id.ivImg);
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            final BleDevice device = devices.get(position);

            int rssi = device.getRssi();
            // Maps RSSI in dBm to four icons: above -60 is bluetooth01, above -80 is bluetooth02,
            // above -90 is bluetooth03, and anything else is bluetooth04. For example, -75 gives
            // bluetooth02 and -90 gives bluetooth04.
            if (rssi > -60)
                holder.signalIcon.setImageResource(R.drawable.bluetooth01);
            else if (rssi > -80)
                holder.signalIcon.setImageResource(R.drawable.bluetooth02);
            else if (rssi > -90)
                holder.signalIcon.setImageResource(R.drawable.bluetooth03);
            else
                holder.signalIcon.setImageResource(R.drawable.bluetooth04);

            holder.statusText.setText(device.getStatus());

            // A new listener is set on each bind so it captures this row's device and position;
            // besides connecting, it records the device in selectedDevice.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device.getStatus().equals(
                            getResources().getString(R.string.connected))) {
                        return;
                    } else {
                        setScanning(false);
                        ConnecActivity.this.selectedDevice = ConnecActivity.this.devices.get(position);
                        connect(ConnecActivity.this.selectedDevice);
                    }
                }
            });

            if (device.getStatus().equals(
                    getResources().getString(R.string.connected))) {
            } else {
            }
            holder.nameText.setText(device.getBleName());

            return v;
        }

        private final class ViewHolder {
            public ImageView signalIcon;
            public TextView nameText;
            public TextView statusText;
        }

    }

    /**
     * Static with a weak reference so queued messages do not hold the activity. What 0 is the
     * 10-second connect timeout and what 1 is the success broadcast; each returns when the
     * activity is gone.
     */
    private static class ConnectHandler extends Handler {
        private final WeakReference<ConnecActivity> activityRef;

        public ConnectHandler(ConnecActivity activity){
            activityRef = new WeakReference<ConnecActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) return;
            if (msg.what == 0) {
                // A connection made within the 10 seconds turns the timeout into a no-op.
                if (activityRef.get().bleManager.isConnected())
                    return;
                // Exceptions while dismissing or showing the tip are printed and swallowed.
                try {
                    activityRef.get().loadingDialog.dismiss();
                    AppUtils.showTip(
                            activityRef.get(),
                            R.drawable.please,
                            activityRef.get().getResources().getString(R.string.connect_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                try {
                    if (activityRef.get().loadingDialog != null)
                        activityRef.get().loadingDialog.dismiss();
                    // The success dialog's button closes this screen through finish().
                    cn.galridor.common.view.TipDialog successDialog = new cn.galridor.common.view.DefaultTipDialog();
                    successDialog.show(
                            activityRef.get(),
                            R.drawable.success,
                            activityRef.get().getResources()
                                    .getString(R.string.connect_success),
                            new String[]{});
                    successDialog.setOnButtonClickListener(new cn.galridor.common.view.TipDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            activityRef.get().finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the device bleManager reports as connected to the list, marked with the "connected"
     * status so that taps on it are ignored.
     */
    @Override
    public void refreshConnectedDevice() {
        super.refreshConnectedDevice();
        if (bleManager == null) {
            return;
        }
        bleManager.refresh();
        if (bleManager.isConnected()) {
            final BleDevice device = bleManager.getConnectedDevice();
            if (device == null) return;
            device.setStatus(getResources().getString(
                    R.string.connected));
            devices.add(device);
            adapter.notifyDataSetChanged();
        } else {
        }
    }

}
