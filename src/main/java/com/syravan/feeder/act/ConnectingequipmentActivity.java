/*
 * Lets the user find a feeder over BLE and connect to it. A scan starts on creation once Bluetooth
 * is on and, from Android M, coarse location is granted; a tap on the Bluetooth icon starts
 * another. Each scan lasts SCAN_PERIOD while the icon swings back and forth. The scan callback
 * collects devices whose advertisement holds BLEService.ADVERTISED_UUID_HEX into deviceList, which
 * DeviceAdapter renders. Tapping a row stops scanning, shows a progress dialog and asks
 * mBleService to connect. A local success broadcast turns this into a success dialog, while
 * mHandler reports failure if the link is still down ten seconds later.
 */
package com.syravan.feeder.act;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.base.BleParentActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.CommandManager;
import com.syravan.feeder.model.BleDevice;
import com.syravan.feeder.utils.BluetoothUtils;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ConnectingequipmentActivity extends BleBaseActivity {

    private Dialog dialog;
    /**
     * Scan length in milliseconds: the timed stopScan is posted this far after a scan starts.
     */
    private static final long SCAN_PERIOD = 6000;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Device last chosen for connection from the list.
     */
    private BleDevice mDevice = null;
    /**
     * True between startLeScan and stopScan; it blocks a second concurrent scan and makes stopScan
     * do nothing when idle.
     */
    private boolean mScanning = false;
    private ObjectAnimator objAnim = null;
    /**
     * Serves two jobs: message 1 is the connection timeout sent ten seconds after a row is tapped,
     * and runnables posted with mLeScanCallback as token end a scan.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Failure is reported only if the link is still down when the timeout fires; a
                // connection made in time makes this message do nothing.
                if (!mBleService.isConnected()) {
                    try {
                        // dialog is the progress dialog created in the row's click handler just
                        // before this message was sent.
                        dialog.dismiss();
                        DialogUtils dialogUtils = new DialogUtils();
                        dialogUtils.showPrompt(ConnectingequipmentActivity.this, R.mipmap.please, getResources().getString(R.string.connect_fail));
                    } catch (Exception e) {

                    }
                }
            }
        }
    };
    private MyListView mDeviceList;
    private TextView is_scanning;
    private DeviceAdapter deviceAdapter;
    /**
     * DeviceAdapter holds this same list object, so entries added here appear once
     * notifyDataSetChanged is called.
     */
    List<BleDevice> deviceList;
    private ImageView ble_vi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecting_equipment);
        setTitle(R.string.connecting_equipment);

        // Runs once the BLE service is bound: an already connected device is listed with the
        // connected status, which disables its row button and hides its RSSI; a later scan hit on
        // the same MAC only refreshes its RSSI, so it is not listed twice.
        iServiceBinder = new BleParentActivity.IBLEServiceBinder() {

            @Override
            public void bindOK() {
                if (mBleService != null) {
                    if (mBleService.isConnected()) {
                        BleDevice bleDevice = mBleService.getConnectedDevice();
                        bleDevice.setStatus(getResources().getString(R.string.connected));
                        deviceList.add(bleDevice);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        mDeviceList = findViewById(R.id.mdeviceList);
        is_scanning = findViewById(R.id.is_scanning);

        ble_vi = findViewById(R.id.ble_vi);
        ble_vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon starts a rescan only when an adapter was obtained and Bluetooth is on;
                // otherwise the status line shows the not-connected text.
                if (mBluetoothAdapter != null && BluetoothUtils.isBluttoothEnable()) {
                    checkAndroidVerAndScan();
                } else {
                    is_scanning.setText(R.string.not_connect);
                }

            }
        });
        // Swings the icon from -30 to 30 degrees and back to 0 every 300 ms, repeating until
        // stopScan ends it.
        objAnim = ObjectAnimator.ofFloat(ble_vi, "rotation", -30f, 30f, 0f);
        objAnim.setDuration(300);
        objAnim.setRepeatCount(ObjectAnimator.INFINITE);
        deviceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        mDeviceList.setAdapter(deviceAdapter);

        AppContext.logInfo("conn registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECT_FAIL1");
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECT_SUCCESS1");
        // Listens on the local broadcast manager for the connect success and failure actions;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // Without BLE support the adapter stays null, so no scan is ever started and a tap on the
        // icon only shows the not-connected text.
        if (!BluetoothUtils.isSupportBLE(ConnectingequipmentActivity.this)) {
            Toast.makeText(ConnectingequipmentActivity.this, R.string.ble_not_support,
                    Toast.LENGTH_LONG).show();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            initBlePairingPage();
        }
    }

    /**
     * Initializes the Bluetooth adapter, then enables Bluetooth or starts scanning.
     */
    private void initBlePairingPage() {
        // Falls back to the BluetoothManager system service when getDefaultAdapter returned null.
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter != null) {
            // When Bluetooth is off it is only asked to be enabled; this method then starts no
            // scan.
            if (!BluetoothUtils.isBluttoothEnable()) {
                BluetoothUtils.enableBluetooth(this);
            } else {
                checkAndroidVerAndScan();
            }
        }
    }

    private static final int REQUEST_COARSE_LOCATION = 0;

    /**
     * Before Android M the permission is granted at install, so the scan starts at once; from M
     * the scan starts only once ACCESS_COARSE_LOCATION is held, which BLE scanning requires.
     */
    private void checkAndroidVerAndScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!mPermissionsChecker
                    .hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // When the system advises showing a rationale, an explanation dialog asks again.
                // Otherwise the permission is asked for directly; a refusal for good sends the
                // user to this app's system settings page (onRequestPermissionsResult).
                if (mPermissionsChecker
                        .shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    is_scanning.setText(getString(R.string.permission_location));
                    DialogUtils dialogUtils = new DialogUtils();
                    // The dialog's sure button repeats the permission request; the answer arrives
                    // in onRequestPermissionsResult.
                    dialogUtils.showEnsure(this, 0, getString(R.string.permission_location)).show();
                    dialogUtils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {

                        @Override
                        public void onSureClickListener(View v) {
                            ActivityCompat.requestPermissions(
                                    ConnectingequipmentActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_COARSE_LOCATION);
                        }
                    });

                } else {
                    ActivityCompat.requestPermissions(
                            ConnectingequipmentActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_COARSE_LOCATION);
                }
            } else {
                scanLeDevice(true);
            }
        } else {
            scanLeDevice(true);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_COARSE_LOCATION:
                // An empty grantResults means the request was cancelled. Only an actual grant
                // starts the scan; a refusal after which the system asks no more shows the way to
                // the settings.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanLeDevice(true);
                } else if (grantResults.length > 0 && !mPermissionsChecker
                        .shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    gotoSetting(getString(R.string.permission_location_go));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends a running scan: it drops the pending timed stop, stops the radio scan, says whether
     * anything was found and halts the animation.
     */
    private void stopScan() {
        if (mScanning) {
            mScanning = false;
            // Removing by token cancels the timed stop when a scan ends early; otherwise a scan
            // stopped at 2 s and restarted at 3 s would be cut off by the old stop at 6 s.
            mHandler.removeCallbacksAndMessages(mLeScanCallback);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // An empty list shows the no-device text; otherwise the user is asked to pick a
            // device.
            if (deviceList.size() < 1) {
                is_scanning.setText(R.string.found_no_device);
            } else {
                is_scanning.setText(R.string.select_device);
            }
            objAnim.end();
            AppContext.logInfo("stopScan");
        }
    }

    /**
     * Starts a time-limited BLE scan, or stops the running one.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (!mScanning) {
                if (!objAnim.isRunning()) {
                    objAnim.start();
                }
                // The timed stop carries mLeScanCallback as its token so stopScan can remove it;
                // uptimeMillis is the clock postAtTime measures against.
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                }, mLeScanCallback, SystemClock.uptimeMillis() + SCAN_PERIOD);
                // Set before startLeScan so that a repeated call during the scan is stopped by the
                // mScanning check.
                mScanning = true;
                AppContext.logInfo("startLeScan");
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                is_scanning.setText(R.string.is_scanning);

            }
        } else {
            stopScan();
        }
    }

    /**
     * BLE scan callback; lists devices whose advertisement contains the feeder id.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Turns the whole advertisement record into upper-case hex and accepts the device if
            // the feeder id appears anywhere in it; other devices are ignored.
            String scanStr = CommandManager.byteToHexString(scanRecord).toUpperCase();
            if (scanStr.contains(BLEService.ADVERTISED_UUID_HEX)) {
                // The scan callback can arrive off the main thread, so the list and the adapter
                // are touched only inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BleDevice bleDevice = new BleDevice();
                        bleDevice.setBleName(device.getName());
                        bleDevice.setBleMacAddr(device.getAddress());
                        bleDevice.setRssi(rssi);
                        bleDevice.setStatus(getResources().getString(R.string.connect));
                        // Devices are keyed by MAC: a repeat advertisement only refreshes the RSSI
                        // of the existing entry, keeping its status, and returns before anything
                        // is added.
                        for (BleDevice bd :
                                deviceList) {
                            if (bleDevice.getBleMacAddr().equals(bd.getBleMacAddr())) {
                                bd.setRssi(rssi);
                                deviceAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        deviceList.add(bleDevice);
                        deviceAdapter.notifyDataSetChanged();
                    }
                });

            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("iPINTO.Waterever.ACTION_CONNECT_FAIL1")) {

            } else if (action.equals("iPINTO.Waterever.ACTION_CONNECT_SUCCESS1")) {

                // On success the progress dialog, if still showing, gives way to a success dialog
                // whose sure button closes this screen.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    DialogUtils showEnsureDialog = new DialogUtils();
                    showEnsureDialog.showEnsure(
                            ConnectingequipmentActivity.this,
                            R.mipmap.success, getResources().getString(R.string.connect_success)).show();
                    showEnsureDialog.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {

                        @Override
                        public void onSureClickListener(View v) {
                            finish();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan so the adapter is not left scanning after the activity is gone;
        // when idle it does nothing.
        scanLeDevice(false);
        // A null token clears every pending message and runnable, including the ten-second
        // connection timeout, so no failure dialog appears after destruction.
        mHandler.removeCallbacksAndMessages(null);

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Renders rows of deviceList, each with a signal icon chosen from the RSSI, the device name
     * and a button labelled with the device's status string.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<BleDevice> devices;

        public DeviceAdapter(Context context,
                             List<BleDevice> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // The ViewHolder stored in the row's tag lets recycled rows skip findViewById; lookups
            // run only when a row is first inflated.
            ViewHolder vHolder = null;
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.equipment_item, null);
                vHolder.imageView = convertView.findViewById(R.id.imageView10);
                vHolder.title = convertView.findViewById(R.id.device_name);
                vHolder.button = convertView.findViewById(R.id.ivImg);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            final BleDevice device = devices.get(position);
            int rssi = device.getRssi();
            // Signal bands: above -50 gives the strongest icon, then above -70, then above -90,
            // else the weakest; e.g. -60 gives bluetooth02, and exactly -90 gives bluetooth04.
            if (rssi > -50) {
                vHolder.imageView.setImageResource(R.mipmap.bluetooth01);
            } else if (rssi > -70) {
                vHolder.imageView.setImageResource(R.mipmap.bluetooth02);
            } else if (rssi > -90) {
                vHolder.imageView.setImageResource(R.mipmap.bluetooth03);
            } else {
                vHolder.imageView.setImageResource(R.mipmap.bluetooth04);
            }
            vHolder.button.setText(device.getStatus());
            vHolder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The status string doubles as the connected flag, so taps on a row showing
                    // connected are ignored.
                    if (!device.getStatus().equals(getResources().getString(R.string.connected))) {
                        // Scanning stops before connecting; position indexes deviceList, the same
                        // list this adapter shows.
                        scanLeDevice(false);

                        mDevice = deviceList.get(position);
                        dialog = new DialogUtils().showProgress(ConnectingequipmentActivity.this);
                        dialog.show();
                        mBleService.connect(mDevice.getBleMacAddr(), false);
                        // Arms the ten-second timeout that mHandler checks against isConnected.
                        mHandler.sendEmptyMessageDelayed(1, 10000);
                    }
                }
            });
            // Connected rows show the bare name; other rows append the raw RSSI, e.g. "name -62".
            if (device.getStatus().equals(getResources().getString(R.string.connected))) {
                vHolder.title.setText(device.getBleName());
            } else {
                vHolder.title.setText(device.getBleName() + " " + device.getRssi());
            }
            return convertView;
        }
    }

    public final class ViewHolder {
        public ImageView imageView;
        public TextView title;
        public TextView button;
    }
}
