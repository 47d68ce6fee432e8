/*
 * Keeps one BLE link to a feeder alive from a background service and turns what the feeder reports
 * into app state, broadcasts, saved records and reminders. A check loop on myHandler scans or
 * reconnects every few seconds. A connection goes from connectGatt through service discovery to
 * enabling notifications on the RX characteristic, and then jobHandler sends a timed chain of
 * queries through the TX characteristic. Incoming bytes go to CommandManager, which was given
 * inCommandProcessor as its callbacks; those callbacks update the public static fields,
 * preferences and the database, and start CloudService with an "op" extra. mConnectState (0, 1 or
 * 2) and the static mBluetoothGatt are shared by the handlers, the scan callback and the GATT
 * callback.
 */
package com.syravan.feeder.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Angle;
import com.syravan.feeder.model.BleDevice;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudService;
import com.syravan.feeder.utils.BluetoothUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * <b>功能描述：</b>监听BLE设备 <br />
 */
public class BLEService extends Service {
    /**
     * Action strings passed to AppContext.broadcastUpdate; a receiver has to register the exact
     * same string, so changing a value silently cuts off its listeners.
     */
    public static final String ACTION_DEVICE_CONNECT_FAIL = "iPINTO.Waterever.ACTION_CONNECT_FAIL";
    public static final String ACTION_DEVICE_CONNECT_FAIL1 = "iPINTO.Waterever.ACTION_CONNECT_FAIL1";
    public static final String ACTION_DEVICE_CONNECTING = "iPINTO.Waterever.ACTION_CONNECTING";
    public static final String ACTION_DEVICE_CONNECT_SUCCESS = "iPINTO.Waterever.ACTION_CONNECT_SUCCESS";
    public static final String ACTION_DEVICE_CONNECT_SUCCESS1 = "iPINTO.Waterever.ACTION_CONNECT_SUCCESS1";

    /**
     * Sent with the battery level as its text extra by onRecvBattery; the ACTION_*_COMING and
     * status actions below carry their value the same way.
     */
    public static final String ACTION_DEVICE_SOC_UPDATED = "iPINTO.Waterever.ACTION_SOC_UPDATED";
    public static final String ACTION_BLE_NOT_ENABLE = "iPINTO.Waterever.ACTION_BLE_NOT_ENABLE";
    public static final String ACTION_TEMP_COMING = "ACTION_TEMP_COMING";
    public static final String ACTION_ANGLE_COMING = "ACTION_ANGLE_COMING";
    public static final String ACTION_UV_OPEN = "ACTION_UV_OPEN";
    public static final String ACTION_UV_CLOSE = "ACTION_UV_CLOSE";
    public static final String ACTION_ROM_VER_COMING = "ACTION_ROM_VER_COMING";
    public static final String ACTION_SN_COMING = "ACTION_SN_COMING";
    public static final String ACTION_WARM_STATUS = "ACTION_WARM_STATUS";
    public static final String ACTION_WORK_STATUS = "ACTION_WORK_STATUS";
    public static final String ACTION_ALARM_TIP = "ACTION_ALARM_TIP";
    public static final String ACTION_FEED_COMING = "ACTION_FEED_COMING";

    /**
     * Matched as a substring of the scan record's hex text in mLeScanCallback; it must stay
     * upper-case because the record is upper-cased before the match.
     */
    public static final String ADVERTISED_UUID_HEX = "9ECADC240EE5A9E093F3A3B50400406E";

    /**
     * Both characteristics live in this one service: the app writes commands to TX_CHAR_UUID and
     * subscribes to notifications on RX_CHAR_UUID.
     */
    public static final UUID RX_SERVICE_UUID = UUID
            .fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID
            .fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID
            .fromString("6e400006-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Last values reported by the feeder, read directly by other classes; the callbacks in
     * inCommandProcessor overwrite them.
     */
    public static boolean isUpgrading = false;
    public static int bat_current = 0;
    public static int angle_current = 0;
    public static int temperature_current = 0;
    /**
     * -1 means the feeder has not reported yet; disconnect resets uv_status to 0, not -1.
     */
    public static int warm_status = -1;
    public static int uv_status = -1;
    public static int work_status = -1;
    /** 1 glass, 2 stainless steel; 0 until the feeder tells */
    public static int bottle_type = 0;

    private IBinder mBinder;
    /**
     * Set to 1 by connect_step2, to 2 once services are discovered and notifications are enabled,
     * and to 0 by disconnect.
     */
    private int mConnectState = 0;// 0:disconnected 1:connecting 2:connected
    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * Consecutive check ticks that found no link; reset by query step 1000 after a successful
     * connection and after forcing a reconnect.
     */
    private int times = 0;

    /**
     * Connection check loop, one pending message 0 at a time. Without BLE or with Bluetooth off it
     * broadcasts and retries in 8 s; without a saved address it scans and retries in 10 s;
     * otherwise it checks every 5 s. Example: a link stuck in state 1 is checked at 0, 5, 10, 15
     * and 20 s; on the fifth tick times becomes 5, so disconnect drops the attempt, state goes to
     * 0 and connect starts a fresh one in the same tick.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (BluetoothUtils.isSupportBLE(BLEService.this)
                    && BluetoothUtils.isBluttoothEnable()) {
                // The 10 s retry outlasts startScan's 8 s window, so one scan ends before the next
                // begins.
                if (mDeviceAddress == null || "".equals(mDeviceAddress)) {
                    startScan();
                    myHandler.sendEmptyMessageDelayed(0, 10000);
                } else {

                    // isConnected only answers true in state 2 with a GATT for this same address.
                    if (!isConnected(mDeviceAddress)) {
                        times++;

                        // 连续5次检测未连接就断开重连
                        if (times > 4) {
                            // disconnect sets mConnectState to 0, so the check just below starts a
                            // new attempt right away.
                            disconnect();
                            times = 0;
                        }
                        // While a connection is in progress (state 1) the loop only waits, so it
                        // does not stack attempts.
                        if (mConnectState == 0) {
                            AppContext.logInfo("myHandler not connected,begin connect " + mDeviceAddress);
                            // Scans first; the scan callback connects as soon as the saved MAC is
                            // seen.
                            connect(mDeviceAddress, true);
                        }
                    }

                    myHandler.sendEmptyMessageDelayed(0, 5000);
                }
            } else {
                // Repeats every 8 s until Bluetooth is back on, so listeners keep being told.
                AppContext.broadcastUpdate(BLEService.this,
                        ACTION_BLE_NOT_ENABLE);
                myHandler.sendEmptyMessageDelayed(0, 8000);
            }


        }

    };


    /**
     * Query sequence started after a successful connection. Steps 1000 to 1008 are spaced 500 ms
     * apart (1001 and 1009 250 ms) because Android's BluetoothGatt handles one outstanding
     * operation at a time.
     */
    private Handler jobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timeline from the 1.5 s delay set after discovery: 1000 at 1.5 s, 1001 at 2.0, 1009
            // at 2.25, 1002 at 2.5, 1003 at 3.0, 1004 at 3.5, 1005 at 4.0, 1006 at 4.5, 1007 at
            // 5.0 and 1008 at 5.5 s.
            if (msg.what == 1000) {
                times = 0;
                sendDataToBle(CommandType.Get_Work_Status);
                jobHandler.sendEmptyMessageDelayed(1001, 500);

                //重新启动连接检查定时器
                myHandler.removeCallbacksAndMessages(null);
                myHandler.sendEmptyMessageDelayed(0, 1000);
            } else if (msg.what == 1001) {
                sendDataToBle(CommandType.Get_Warm_Status);
                jobHandler.sendEmptyMessageDelayed(1009, 250);
            } else if (msg.what == 1009) {
                // Half a step of its own: a write sent while another is outstanding is refused.
                sendDataToBle(CommandType.Get_TempF);
                jobHandler.sendEmptyMessageDelayed(1002, 250);
            } else if (msg.what == 1002) {
                sendDataToBle(CommandType.Get_SN);
                jobHandler.sendEmptyMessageDelayed(1003, 500);
            } else if (msg.what == 1003) {
                // The device time is sent as the formatted current date, turned into hex text by
                // CommandManager.stringToHexString.
                String dateTime = AppContext.DATE_FORMAT_INT.format(new Date());
                sendDataToBle(CommandType.Sync_Time, CommandManager
                        .stringToHexString(dateTime));
                jobHandler.sendEmptyMessageDelayed(1004, 500);
            } else if (msg.what == 1004) {
                sendDataToBle(CommandType.Get_Warm_Switch);
                jobHandler.sendEmptyMessageDelayed(1005, 500);
            } else if (msg.what == 1005) {
                sendDataToBle(CommandType.Get_RomVer);
                jobHandler.sendEmptyMessageDelayed(1006, 500);
            } else if (msg.what == 1006) {
                // A feeder that answers these two keeps a feeding temperature and a bottle type.
                sendDataToBle(CommandType.Get_Feed_TempF);
                jobHandler.sendEmptyMessageDelayed(1007, 500);
            } else if (msg.what == 1007) {
                sendDataToBle(CommandType.Get_Bottle_Type);
                jobHandler.sendEmptyMessageDelayed(1008, 500);
            } else if (msg.what == 1008) {
                // Last step: nothing is scheduled after it, so the chain runs once per connection.
                sendDataToBle(CommandType.Get_Pose_Alarm);
            }
        }
    };

    /** Feed reminders; a link drop or reconnect leaves them pending. */
    private Handler noticeHandler = new Handler();

    private BluetoothManager mBluetoothManager;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Builds outgoing frames and parses incoming bytes; onCreate hands it inCommandProcessor,
     * which receives the parsed values.
     */
    private CommandManager mWatereverCmdMgr;

    private User user;

    @Override
    public void onCreate() {
        super.onCreate();
        // Clients get this service through LocalBinder.getService, so they call its public methods
        // directly.
        mBinder = new LocalBinder();
        mWatereverCmdMgr = new CommandManager();
        mWatereverCmdMgr.setGattCallbacks(inCommandProcessor);

        MyApplication app = (MyApplication) getApplication();
        // Read once here; every record saved by the callbacks uses this user's id, so a user
        // changed later is not picked up.
        user = app.getCurrentUser();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppContext.logDebug("BLEService onStart!");
        // Same preference key that connect writes, so a restarted service resumes with the last
        // feeder.
        mDeviceAddress = AppContext.getSharedPreferencesStringKey(this, "ADDR");
        // Clearing pending checks before the immediate one keeps repeated start commands from
        // stacking parallel loops.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.sendEmptyMessage(0);
        } else {
            AppContext.logDebug("myHandler is null");
        }
        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read here, so a null one is harmless.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on a later bind instead of onBind.
        return true;
    }

    @Override
    public void onDestroy() {
        AppContext.logDebug("Service onDestroy!");
        // Pending queries, checks and reminders are cleared before the link is dropped, so none of
        // them fires on a destroyed service.
        jobHandler.removeCallbacksAndMessages(null);
        myHandler.removeCallbacksAndMessages(null);
        noticeHandler.removeCallbacksAndMessages(null);
        disconnect();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Stops the query chain and the check loop but keeps the link; startHandler restarts the loop
     * with an immediate check.
     */
    public void removeHandler() {
        jobHandler.removeCallbacksAndMessages(null);
        myHandler.removeCallbacksAndMessages(null);
    }

    public void startHandler() {
        myHandler.removeCallbacksAndMessages(null);
        myHandler.sendEmptyMessage(0);
    }

    /**
     * Caches the manager and adapter; disconnect nulls both, so each new connection fetches them
     * again and rechecks that the adapter is enabled.
     */
    private boolean initBLE() {
        AppContext.logDebug("initBLE");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                AppContext.logError("Unable to initialize BluetoothManager.");
                AppContext.broadcastUpdate(this, ACTION_BLE_NOT_ENABLE);
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // The enabled check only runs when the adapter is fetched, so it runs on each call
            // made after a disconnect.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                AppContext.logError("Unable to obtain a BluetoothAdapter.");
                AppContext.broadcastUpdate(this, ACTION_BLE_NOT_ENABLE);
                return false;
            }

        }
        return true;
    }

    /**
     * Returns whether BLE could be set up, not whether the link came up; the connection result
     * arrives later as broadcasts. The isScan parameter hides the field of the same name.
     */
    public synchronized boolean connect(String address, boolean isScan) {
        if (address == null || "".equals(address.trim())) {
            return false;
        }
        // Must run before initBLE: disconnect nulls the adapter, and initBLE then fetches it
        // again. In the other order the adapter would be left null.
        disconnect();
        boolean isInited=initBLE();
        if (isInited) {
            mDeviceAddress=address;
            // Saved only when initialisation succeeded, so a failed setup keeps the previously
            // saved feeder.
            AppContext.putSharedPreferencesStringKey(this, "ADDR", mDeviceAddress);
            if (isScan) {
                startScan();
            } else {
                connect_step2();
            }
        }
        // Example: with Bluetooth off, initBLE broadcasts ACTION_BLE_NOT_ENABLE, nothing is saved
        // and false is returned.
        return isInited;
    }

    // 方法边扫描边连接
    private List<BleDevice> deviceList;
    /**
     * Set by startScan and cleared by stopScan.
     */
    private boolean isScan = false;
    /** Ends each scan after its window; a new scan drops the end of the one before. */
    private Handler scanHandler = new Handler();

    /**
     * Two modes. With a saved address, only that MAC is accepted, and it is connected directly.
     * Without one, devices whose advertisement contains ADVERTISED_UUID_HEX are collected,
     * deduplicated by MAC.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs for every advertisement while the scan is active, so the same device can arrive
        // many times.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // With a saved address the first report from that MAC stops the scan and connects
            // directly; deviceList stays empty in this mode.
            if (mDeviceAddress != null && !mDeviceAddress.equals("")) {
                // 连接指定MAC
                if (device != null && device.getAddress().equals(mDeviceAddress)) {
                    stopScan();
                    connect(mDeviceAddress, false);
                }
            } else {
                // 扫描匹配
                String scanStr = "";
                // The record is upper-cased so it matches the upper-case ADVERTISED_UUID_HEX
                // regardless of the hex case used.
                scanStr = CommandManager.byteToHexString(scanRecord)
                        .toUpperCase();

                // Advertisements without the feeder's hex pattern are dropped before a BleDevice
                // is built.
                if (!scanStr.contains(ADVERTISED_UUID_HEX)) {
                    return;
                }
                BleDevice bleDevice = new BleDevice();
                bleDevice.setBleName(device.getName());
                bleDevice.setBleMacAddr(device.getAddress());
                bleDevice.setRssi(rssi);

                //如果mac在devicelist中没找到，则加入devicelist
                //反之，更新devicelist中该项的值
                boolean unique = true;
                // Example: the same MAC seen at -70 and then -60 gives one entry whose rssi ends
                // at -60.
                for (BleDevice bd : deviceList) {

                    if (bleDevice.getBleMacAddr().equals(bd.getBleMacAddr())) {
                        bd.setRssi(rssi);
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    deviceList.add(bleDevice);
                }
            }

        }
    };

    /**
     * Opens an 8 s scan window. At its end, exactly one matched device is connected at once; with
     * zero or several found, nothing is connected and the list stays as found until the next scan.
     */
    private synchronized void startScan() {
        boolean isInited=initBLE();
        if (isInited) {
            AppContext.logInfo("startScan");

            isScan = true;
            deviceList = new ArrayList<BleDevice>();
            mBluetoothAdapter.startLeScan(mLeScanCallback);

            // Cancels the end timer of an earlier scan so it cannot cut this new window short.
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    stopScan();
                    // In saved-address mode the list is empty, so here the timer only stops the
                    // scan.
                    if (deviceList.size() == 1) {
                        connect(deviceList.get(0).getBleMacAddr(), false);
                    }
                }
            }, 8000);
        }

    }

    /**
     * Does nothing once disconnect has nulled the adapter; exceptions from the stack are printed
     * and swallowed.
     */
    public synchronized void stopScan() {
        try {
            if (mBluetoothAdapter != null) {
                AppContext.logInfo("stopScan");
                isScan = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the GATT link to the saved address with autoConnect false; the outcome arrives in
     * mGattCallback.
     */
    private synchronized void connect_step2() {
        if (mBluetoothAdapter != null) {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
            if (device == null) {
                AppContext.logInfo("connect_step2()  Device not found.");
                disconnect();
                AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_FAIL);
            } else {
                mDeviceName = device.getName();
                // connect always runs disconnect first, which nulls mBluetoothGatt, so a connect
                // through it always opens a new GATT.
                if (mBluetoothGatt == null)
                {

                    mBluetoothGatt = device.connectGatt(this, false,
                            mGattCallback);
                    AppContext.logInfo("connect_step2()  connectGatt");
                }
                // State 1 holds until onServicesDiscovered sets 2 or a failure path calls
                // disconnect.
                mConnectState = 1; // Connecting
                AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECTING);
            }
        }
    }

    /**
     * True only with Bluetooth on, state 2, a GATT present and the saved address equal to the one
     * given. Without BLE support it returns false without broadcasting.
     */
    public boolean isConnected(String address) {
        boolean isConnect = false;
        if (BluetoothUtils.isSupportBLE(this)) {
            if (!BluetoothUtils.isBluttoothEnable()) {
                AppContext.broadcastUpdate(BLEService.this, ACTION_BLE_NOT_ENABLE);
            } else {
                // Any mismatch, including a different address while connected to another, answers
                // false.
                if (mConnectState == 1 //1:connecting
                        || mConnectState == 0 //0:disconnected
                        || mDeviceAddress == null
                        || !mDeviceAddress.equals(address)
                        || mBluetoothGatt == null)
                    return false;

                if (mConnectState == 2) { //2:connected
                    isConnect = true;
                }
            }
        }
        return isConnect;
    }

    /**
     * Without a saved address there is nothing to check, so it answers false.
     */
    public boolean isConnected() {
        if (mDeviceAddress == null || "".equals(mDeviceAddress)) {
            return false;
        }
        return isConnected(mDeviceAddress);
    }

    /**
     * Tears down the link and resets link-scoped state. It broadcasts ACTION_DEVICE_CONNECT_FAIL
     * on every call, including the one connect makes before each new attempt, so receivers see a
     * failure just before each ACTION_DEVICE_CONNECTING.
     */
    public void disconnect() {
        try {
            // Clearing the UV times keeps a close after a reconnect from being saved against an
            // open seen before it.
            start_dis_time=0;
            end_dis_time=0;
            uv_status = 0;
            AppContext.isConnected=false;
            // Feed reminders are posted on noticeHandler, so a pending reminder is kept.
            jobHandler.removeCallbacksAndMessages(null);
            AppContext.logInfo("i disconnect");
            // Setting state 0 lets the check loop start a new attempt on its next tick.
            mConnectState = 0;
            if (mBluetoothGatt != null) {
                try {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Sent even when there was no GATT to close.
            AppContext.broadcastUpdate(this, ACTION_DEVICE_CONNECT_FAIL);
            // Nulling the manager and adapter too makes the next initBLE fetch them and recheck
            // that Bluetooth is on.
            mBluetoothGatt = null;
            mBluetoothAdapter = null;
            mBluetoothManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so every instance of this class shares one GATT; writeRXCharacteristic and
     * isConnected read it.
     */
    private static BluetoothGatt mBluetoothGatt;

    /**
     * Drives the connection: connected leads to discovery, discovery leads to subscription, and
     * notifications lead to the parser. Each failure path ends in disconnect and a fail broadcast.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // mConnectState stays 1 until discovery completes, so isConnected still answers false
            // here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // If discovery cannot start, the link is dropped and the check loop retries later.
                boolean discoveryStarted = gatt.discoverServices();
                if (!discoveryStarted) {
                    mConnectState = 0;
                    disconnect();
                    AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_FAIL);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The check loop reconnects on a later tick, because disconnect leaves the state
                // at 0.
                AppContext.logInfo("Disconnected from GATT server.");
                disconnect();
                AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_FAIL);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A successful link needs both the RX service and its RX characteristic; a feeder
            // missing either one is dropped.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService rxService = gatt
                        .getService(RX_SERVICE_UUID);
                if (rxService == null) {
                    mConnectState = 0;
                    disconnect();
                    AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_FAIL);
                    return;
                }

                BluetoothGattCharacteristic RxChar = rxService
                        .getCharacteristic(RX_CHAR_UUID);
                if (RxChar == null) {
                    mConnectState = 0;
                    disconnect();
                    AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_FAIL);
                    return;
                }
                // The local flag only routes notifications to this app; writing
                // ENABLE_NOTIFICATION_VALUE to the descriptors is what asks the feeder to send
                // them.
                gatt.setCharacteristicNotification(RxChar, true);
                List<BluetoothGattDescriptor> list = RxChar.getDescriptors();

                for (int i = 0; i < list.size(); i++) {
                    BluetoothGattDescriptor descriptor = list.get(i);
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                // The link counts as connected from here, before the descriptor writes have
                // completed.
                mConnectState = 2;
                AppContext.isConnected=true;
                AppContext.logInfo("Connect success!");
                AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_SUCCESS);
                AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_SUCCESS1);

                // Starts the query chain at step 1000; the chain timeline is traced at that step.
                jobHandler.sendEmptyMessageDelayed(1000, 1500);
            } else {
                mConnectState = 0;
                disconnect();
                AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_CONNECT_FAIL);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Read replies are parsed only on success; reads and notifications feed the same
            // parser, and a parse error is logged and dropped so one bad frame does not break the
            // callback.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (RX_CHAR_UUID.equals(characteristic.getUuid())) {
                    try {
                        mWatereverCmdMgr
                                .OnRecvData(characteristic.getValue());
                    } catch (Exception e) {
                        AppContext.logInfo("处理接收数据失败", e);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications from other characteristics are ignored.
            if (RX_CHAR_UUID.equals(characteristic.getUuid())) {
                try {
                    mWatereverCmdMgr.OnRecvData(characteristic.getValue());
                } catch (Exception e) {
                    AppContext.logInfo("处理接收数据失败", e);
                }
            }
        }

    };

    /**
     * Writes a frame to the TX characteristic. A missing service or characteristic drops the link
     * and throws; with no GATT at all it drops the link and only logs. Example: sending while
     * disconnected ends in disconnect, which broadcasts a fail.
     */
    public void writeRXCharacteristic(byte[] value) throws Exception {
        if (mBluetoothGatt != null) {
            BluetoothGattService RxService = mBluetoothGatt
                    .getService(RX_SERVICE_UUID);
            if (RxService == null) {
                mConnectState = 0;
                disconnect();
                throw new Exception("DEVICE DISCONNECTED");
            }

            BluetoothGattCharacteristic TxChar = RxService
                    .getCharacteristic(TX_CHAR_UUID);
            if (TxChar == null) {
                mConnectState = 0;
                disconnect();
                throw new Exception("DEVICE DISCONNECTED");
            }
            // Write with response: the feeder must acknowledge each write, one reason the query
            // chain spaces its writes.
            TxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            TxChar.setValue(value);
            mBluetoothGatt.writeCharacteristic(TxChar);
        } else {
            mConnectState = 0;
            disconnect();
            AppContext.logInfo("DEVICE DISCONNECTED");
        }
    }

    /**
     * Hex text is converted to bytes, logged and written.
     */
    public void sendDataToBle(String hexString) {
        byte[] data = mWatereverCmdMgr.hexStringToBytes(hexString);
        AppContext.logInfo("sendDataToBle:" + hexString);
        sendDataToBle(data);
    }

    /**
     * CommandManager builds the frame text from the command type and its hex parameters.
     */
    public void sendDataToBle(CommandType commandType, String... para) {
        String hexString = mWatereverCmdMgr.generateData(commandType, para);
        sendDataToBle(hexString);
    }

    /**
     * Exceptions are printed and swallowed, so callers never learn that a write failed.
     */
    public void sendDataToBle(byte[] data) {
        try {
            writeRXCharacteristic(data);
        } catch (Exception e) {
            AppContext.logInfo("writeRXCharacteristic Exception");
            e.printStackTrace();
        }
    }

    /**
     * 获取当前连接的设备，无连接则返回null
     */
    public BleDevice getConnectedDevice() {
        // Built from the saved address whether or not the link is up; null only when no address is
        // saved.
        BleDevice device = null;
        if (mDeviceAddress != null && !mDeviceAddress.equals("")) {
            device = new BleDevice();
            device.setBleMacAddr(mDeviceAddress);
            // The default "Feeder" is stored into mDeviceName, so later calls keep it until
            // connect_step2 reads the real name.
            if (mDeviceName == null || mDeviceName.equals("")) {
                mDeviceName = "Feeder";
            }
            device.setBleName(mDeviceName);

        }
        return device;
    }

    /**
     * The other versions' form: the command as its wire digits ("1001", "14") and hex parameters,
     * each padded to two digits; ("1001", "2d") sends 55 10 01 2D.
     */
    public void sendCommand(String code, String... params) {
        // Example: ("14", "a") gives "5514" + "0a" = "55140a"; a parameter of two or more digits
        // is appended unchanged.
        String hex = "55" + code;
        for (String p : params) {
            hex += p.length() < 2 ? "0" + p : p;
        }
        sendDataToBle(hex);
    }

    /** Re-reads the saved feeder, as a start of the service does. */
    public void refresh() {
        // Unlike onStartCommand it does not restart the check loop; the next tick uses the new
        // address.
        mDeviceAddress = AppContext.getSharedPreferencesStringKey(this, "ADDR");
    }

    /** A screen that scanned for feeders is gone: no scan of this service goes on for it. */
    public void release() {
        // Stops only the running LE scan; the check loop and any pending scan-end timer are left
        // as they are.
        stopScan();
    }



    //历史功能
    public static long feed_time=0;
    /**
     * Not read or written here.
     */
    private boolean isFeed=false;
    /**
     * 0 means no UV open has been seen since the last close or disconnect.
     */
    private long start_dis_time;
    private long end_dis_time;

    /**
     * Handed to CommandManager in onCreate; each method receives one parsed value from the feeder.
     */
    public IDataInCommand inCommandProcessor = new IDataInCommand() {
        @Override
        public void onRecvWorkStatus(int status) {
            work_status = status;
            AppContext.broadcastUpdate(BLEService.this, ACTION_WORK_STATUS, "" + status);
        }

        @Override
        public void onRecvWarmStatus(int status) {
            warm_status = status;
            AppContext.broadcastUpdate(BLEService.this, ACTION_WARM_STATUS, "" + status);
        }

        // The argument is ignored; each report saves one feed and resets the reminder.
        @Override
        public void onFeed(String s) {
            saveFeed();
        }

        @Override
        public void onRecvWarmOpen(int on) {
            AppContext.putSharedPreferencesIntKey(BLEService.this, "WARM_TEMP_SWITCH", on);
        }

        @Override
        public void onRecvTempF(int temperature_f) {
            // Example: 35 is raised to 42 and sent back as Set_TempF with "2a", then 420 is
            // stored; 40 stores 400 and sends nothing.
            if (temperature_f <= 37) {
                temperature_f = 42;
                sendDataToBle(CommandType.Set_TempF, Integer.toHexString(temperature_f));
            }
            AppContext.putSharedPreferencesIntKey(BLEService.this, "WARM_TEMP_F", temperature_f * 10);
        }

        @Override
        public void OnRecvTemp(int temperature) {
            AppContext.broadcastUpdate(BLEService.this, ACTION_TEMP_COMING, "" + temperature);
            temperature_current = temperature;
        }

        @Override
        public void onRecvAngle(int pos, int angle) {
            angle_current = angle;
            AppContext.broadcastUpdate(BLEService.this, ACTION_ANGLE_COMING, "" + angle);
            // Only position 0 is recorded; any other position just updates angle_current and the
            // broadcast.
            if (pos == 0) {
                //反馈错误的位置数据
                Angle wrong = new Angle();
                // The record takes the last temperature reported through OnRecvTemp, or 0 before
                // any report.
                wrong.setUser_id(user.getId());
                wrong.setAngle(angle);
                wrong.setCurrent_temp(temperature_current);
                wrong.setTime(System.currentTimeMillis());
                SyravanSQLiteDao.getInstance(BLEService.this).saveAngle(wrong);
                Intent intent = new Intent(BLEService.this, CloudService.class);
                intent.putExtra("op", "save_error_pos");
                startService(intent);
            }

        }

        @Override
        public void onRecvUVOpen(int open) {
            // Only 1 and 0 have effects beyond updating uv_status. A close is saved only if an
            // open was seen since the last close or disconnect.
            uv_status = open;
            // Example: open at t1 and close at t2 save one Disinfection (t1, t2). A second open
            // before the close moves the start to its own time.
            if (open == 1) {
                start_dis_time = System.currentTimeMillis();
                AppContext.broadcastUpdate(BLEService.this, ACTION_UV_OPEN);
            } else if (open == 0)
            {
                end_dis_time = System.currentTimeMillis();
                // A close without an earlier open only records end_dis_time, with no broadcast and
                // no save.
                if(start_dis_time>0) {
                    AppContext.broadcastUpdate(BLEService.this, ACTION_UV_CLOSE);
                    AppContext.logInfo("save Disinfection");
                    Disinfection dis = new Disinfection();
                    dis.setUser_id(user.getId());
                    dis.setStart_time(start_dis_time);
                    dis.setEnd_time(end_dis_time);
                    SyravanSQLiteDao.getInstance(BLEService.this).saveDisinfection(dis);
                    Intent intent = new Intent(BLEService.this, CloudService.class);
                    intent.putExtra("op", "save_disinfection");
                    startService(intent);
                    // Resetting the start makes a repeated close report save nothing.
                    start_dis_time = 0;
                }
            }
        }

        @Override
        public void onRecvBattery(int bat) {
            bat_current = bat;
            AppContext.broadcastUpdate(BLEService.this, ACTION_DEVICE_SOC_UPDATED, "" + bat);
        }

        @Override
        public void onRecvRomVer(int romver) {
            // Stored as text although the feeder reports a number.
            AppContext.putSharedPreferencesStringKey(BLEService.this, "ROM_VER", "" + romver);
            AppContext.broadcastUpdate(BLEService.this, ACTION_ROM_VER_COMING, "" + romver);
        }

        @Override
        public void onRecvSn(String sn) {
            AppContext.putSharedPreferencesStringKey(BLEService.this, "SN", sn);
            AppContext.broadcastUpdate(BLEService.this, ACTION_SN_COMING, sn);
        }

        @Override
        public void onRecvFeedTempF(int tempF) {
            // Stored times ten like WARM_TEMP_F: 40 is kept as 400.
            AppContext.putSharedPreferencesIntKey(BLEService.this, "WARM_FEED_TEMP_F", tempF * 10);
        }

        @Override
        public void onRecvBottleType(int type) {
            // Kept both in memory and in preferences so it survives a restart.
            bottle_type = type;
            AppContext.putSharedPreferencesIntKey(BLEService.this, "BOTTLE_TYPE", type);
        }

        @Override
        public void onRecvPoseAlarm(int open) {
            AppContext.putSharedPreferencesIntKey(BLEService.this, "ALARM_ANGEL_SWITCH", open);
        }
    };

    /**
     * Records a feed now: broadcasts its hour and minute, stores the time, saves it locally, asks
     * CloudService to upload it, then schedules the reminder.
     */
    private void saveFeed() {
        AppContext.logInfo("save feed");
        // Stored in the static field so other classes can read the last feed time.
        feed_time=System.currentTimeMillis();
        Feed feed = new Feed();
        feed.setUser_id(user.getId());
        feed.setTime(feed_time);
        AppContext.broadcastUpdate(BLEService.this, ACTION_FEED_COMING, AppContext.getDateStr(AppContext.DATE_FORMAT_HOUR_MIN,feed_time));
        // Must be written before showNotice, which reads FEED_TIME back as the last feed.
        AppContext.putSharedPreferencesLongKey(BLEService.this, "FEED_TIME", feed_time);
        //历史功能
        SyravanSQLiteDao.getInstance(BLEService.this).saveFeed(feed);
        // CloudService picks its job from the "op" extra.
        Intent intent = new Intent(BLEService.this, CloudService.class);
        intent.putExtra("op", "save_feed");
        startService(intent);

        //开启提醒
        showNotice();
    }

    //开启提醒
    private void showNotice() {
        // Reminders run only when NOTICE_SWITCH is 1.
        int on=AppContext.getSharedPreferencesIntKey(this, "NOTICE_SWITCH");
        if(on==1) {
            final long last=AppContext.getSharedPreferencesLongKey(this, "FEED_TIME");
            final int time=AppContext.getSharedPreferencesIntKey(this, "NOTICE_TIME");
            long space=0;

            //time==0 选半小时
            if(time==0)
            {
                // NOTICE_TIME 0 means half an hour; any other value counts whole hours. Example: 2
                // gives 7,200,000 ms. The hour product is int arithmetic, so NOTICE_TIME must stay
                // below 597 to fit.
                space = 30*60*1000;
            }else{
                space = time*60*60*1000;
            }

            // Since FEED_TIME was just set to the feed time, now is almost always before last +
            // space and the reminder is scheduled.
            long now=System.currentTimeMillis();

            //now>=last+space  则立刻提醒（目前不考虑这种情况）
            if(now<last+space) {
                // The reminder of an earlier feed gives way to this one.
                noticeHandler.removeCallbacksAndMessages(null);
                // The delay is last + space - now, which is about the full interval right after a
                // feed.
                noticeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String txt;
                        if (time == 0) {
                            // The text names the interval: the "half" string for 30 minutes,
                            // otherwise the hour count.
                            txt = getResources().getString(R.string.half);
                        } else {
                            txt = time + "";
                        }
                        // The reminder runs on the main thread and builds its text from resources
                        // at firing time.
                        showNotification(BLEService.this, MessageFormat.format(getResources().getString(R.string.baby_feed), txt));
                    }
                }, last + space - now);
            }
        }
    }

    /**
     * Shows a reminder notification that opens MainActivity when tapped; static, so it can run
     * with any Context.
     */
    public static void showNotification(Context context, String content) {

        // The launcher category and RESET_TASK_IF_NEEDED bring back the existing task rather than
        // stacking another activity.
        Intent msgIntent = new Intent(context, MainActivity.class);
        msgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 and the same intent each time, so one PendingIntent is reused for every
        // reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, msgIntent, 0);


        // Auto-cancel removes it once tapped; the vibration pattern alternates 100 ms waits and
        // 100 ms vibrations.
        Notification n = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.reminder))
                .setContentText(content).setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[] { 100, 100, 100, 100 })
                .setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis())
                .build();

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each new reminder replace the previous one instead of piling up.
        manager.notify(1314157, n);

    }


}
