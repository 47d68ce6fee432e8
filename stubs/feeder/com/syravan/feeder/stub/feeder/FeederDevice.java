/*
 * Stand-in for the feeder, the Bluetooth LE bottle feeder that the app drives, which can't be had
 * here. It lives on Robolectric's Bluetooth shadows: it advertises its service and name to every LE
 * scan while no phone holds a link to it, accepts a GATT connection with its service (write and
 * notify characteristics), and sends frames only once the app has switched notifications on. It
 * answers each command frame written to it from its own state (temperature, warming switch and set
 * point, feed/brew mode, UV, battery, serial number, ROM version, clock; feeding temperature, bottle
 * type and posture alarm, which the other versions' screens set), and can be told to do
 * what the device does by itself: report a feed, a tilt, a battery level, the end of a UV cycle,
 * or lose the link. It takes no firmware update: an updater that connects finds no DFU service.
 * FeederGattShadow hands it the app's writes and disconnects.
 */
package com.syravan.feeder.stub.feeder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

public class FeederDevice {
	public static final String MAC = "C4:7F:51:00:00:01";
	private static final UUID SERVICE = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID WRITE = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID NOTIFY = UUID.fromString("6e400006-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** Flags, the service's 128-bit UUID (bytes reversed, as on air), and the name "Feeder". */
	private static final byte[] ADVERT = bytes("020106" + "1107" + "9ECADC240EE5A9E093F3A3B50400406E"
			+ "0709" + "466565646572");
	private static final int RSSI = -55;
	private static final long UV_CYCLE = 10 * 60 * 1000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice device = adapter.getRemoteDevice(MAC);

	private int temperature = 370; // tenths of a degree
	private int setPoint = 40; // whole degrees
	private int warmSwitch = 1, heating, mode = 1, uv, battery = 80;
	private int feedTemp = 37, bottleType = 1, poseAlarm = 1; // bottle 1 glass, 2 stainless steel
	private final String sn = "1A2B3C4D5E6F7A8B9";
	private final int romVer = 32;
	/** Its clock runs from 1 January 2000 until the app sets it. */
	private long clockOffset = new GregorianCalendar(2000, Calendar.JANUARY, 1).getTimeInMillis()
			- System.currentTimeMillis();

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;
	private boolean notifying;

	/**
	 * The phone's side (its Bluetooth LE present and on) and a feeder lying next to it.
	 */
	public static FeederDevice nearby(Context context) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return new FeederDevice();
	}

	private FeederDevice() {
		shadowOf(device).setName("Feeder");
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		heating = warmStatus();
		main.post(advertise);
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (!linked() && adapter.isEnabled()) {
				for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
					cb.onLeScan(device, RSSI, ADVERT);
				}
			}
			main.postDelayed(this, 1000);
		}
	};

	/** The temperature, every five seconds while the app listens. */
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (linked()) {
				send(0x01, temperature >> 8, temperature & 0xFF);
				main.postDelayed(this, 5000);
			}
		}
	};

	private boolean linked() {
		return gatt != null && !shadowOf(gatt).isClosed();
	}

	/** A phone opens a GATT connection: show the service and accept the link. */
	private void connected(final BluetoothGatt g) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		n.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(n);
		shadowOf(g).addDiscoverableService(service);
		shadowOf(g).allowCharacteristicNotification(n);
		((FeederGattShadow) Shadow.extract(g)).feeder = this;
		main.removeCallbacks(report);
		gatt = g;
		notify = n;
		notifying = false;
		// after connectGatt has returned, as the link comes up on a phone
		main.postDelayed(() -> {
			if (g == gatt && linked()) {
				shadowOf(g).getGattCallback().onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS,
						BluetoothProfile.STATE_CONNECTED);
			}
		}, 100);
	}

	/** The app wrote a descriptor: enabling notifications on ours starts the reports. */
	void descriptorWritten(BluetoothGatt g, BluetoothGattDescriptor d) {
		if (g == gatt && CCCD.equals(d.getUuid()) && !notifying
				&& Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			notifying = true;
			send(0x03, battery);
			main.post(report);
		}
	}

	/** The app closed its side of the link. */
	void disconnected(BluetoothGatt g) {
		reportLoss(g);
		if (g == gatt) {
			gatt = null;
		}
	}

	/** As a phone does: later, and only to a client not yet closed. */
	private void reportLoss(final BluetoothGatt g) {
		main.post(() -> {
			if (!shadowOf(g).isClosed()) {
				shadowOf(g).getGattCallback().onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS,
						BluetoothProfile.STATE_DISCONNECTED);
			}
		});
	}

	/** A command frame: 55, the command, its parameters. */
	void written(BluetoothGatt g, byte[] frame) {
		if (g != gatt || frame[0] != 0x55) {
			return;
		}
		switch (frame[1] & 0xFF) {
			case 0x16: send(0x16, mode); break;
			case 0x15: send(0x15, heating); break;
			case 0x14: send(0x13, setPoint); break;
			case 0x13: send(0x08, warmSwitch); break;
			case 0x11: send(0x01, temperature >> 8, temperature & 0xFF); break;
			case 0x81: send(0x05, uv); break;
			case 0x51: send(0x06, bytes("0000000" + sn)); break;
			case 0x61: send(0x07, bytes(String.format("%04d", romVer))); break;
			case 0x09: send(0x09, feedTemp); break;
			case 0x06: send(0x0A, bottleType); break;
			case 0x22: send(0x22, poseAlarm); break;
			case 0x08: feedTemp = frame[3]; break;
			case 0x07: bottleType = frame[2]; break;
			case 0x21: poseAlarm = frame[2]; break;
			case 0x10:
				if (frame[2] == 0x01) {
					setPoint = frame[3] & 0xFF;
					warming();
				}
				break;
			case 0x12:
				warmSwitch = frame[2];
				warming();
				break;
			case 0x17:
				mode = frame[2];
				break;
			case 0x20:
				Calendar clock = Calendar.getInstance();
				clock.set(frame[2] * 100 + frame[3], frame[4] - 1, frame[5], frame[6], frame[7], frame[8]);
				clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
				break;
			case 0x80:
				if (frame[2] == 0x01 && uv == 0) {
					uv = 1;
					send(0x05, uv);
					main.postDelayed(uvDone, UV_CYCLE);
				}
				break;
			case 0x60: // off to the boot loader, which takes no update: it starts again as before
			case 0x70:
				dropLink();
				break;
			default:
				break;
		}
	}

	private int warmStatus() {
		return warmSwitch == 1 && temperature < setPoint * 10 ? 1 : 0;
	}

	/** Heating starts or stops with the switch and the set point, and the device says so. */
	private void warming() {
		if (warmStatus() != heating) {
			heating = warmStatus();
			send(0x15, heating);
		}
	}

	private final Runnable uvDone = () -> {
		uv = 0;
		send(0x05, uv);
	};

	public long clock() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** The bottle was taken off the feeder: a feed, stamped with the device's clock. */
	public void feed() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(clock());
		int year = now.get(Calendar.YEAR);
		send(0x04, year / 100, year % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
	}

	/** The bottle is held at this angle, in a right or a wrong posture. */
	public void tilt(int angle, boolean right) {
		send(0x02, right ? 1 : 0, angle);
	}

	public void battery(int level) {
		battery = level;
		send(0x03, battery);
	}

	/** The UV lamp's cycle ends now. */
	public void uvEnd() {
		if (uv == 1) {
			main.removeCallbacks(uvDone);
			uvDone.run();
		}
	}

	/** The link is lost (out of range, switched off or restarting); the device advertises again. */
	public void dropLink() {
		if (gatt != null) {
			reportLoss(gatt);
			gatt = null;
		}
	}

	/** What a person tells the feeder from the launcher: feed, tilt=ANGLE[,wrong], battery=LEVEL, uvend, drop. */
	public void act(String what) {
		String[] words = what.split("[=,]");
		switch (words[0]) {
			case "feed": feed(); break;
			case "tilt": tilt(Integer.parseInt(words[1]), words.length < 3 || !words[2].equals("wrong")); break;
			case "battery": battery(Integer.parseInt(words[1])); break;
			case "uvend": uvEnd(); break;
			case "drop": dropLink(); break;
			default: System.out.println("> the feeder does not know " + what); break;
		}
	}

	private void send(int type, int... payload) {
		byte[] p = new byte[payload.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = (byte) payload[i];
		}
		send(type, p);
	}

	/** A frame 55, type, length, payload, notified about 30 ms later if the app still listens. */
	private void send(int type, byte[] payload) {
		final byte[] frame = new byte[payload.length + 3];
		frame[0] = 0x55;
		frame[1] = (byte) type;
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		final BluetoothGatt g = gatt;
		final BluetoothGattCharacteristic n = notify;
		main.postDelayed(() -> {
			if (g == gatt && notifying && linked()) {
				n.setValue(frame);
				shadowOf(g).getGattCallback().onCharacteristicChanged(g, n);
			}
		}, 30);
	}

	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
