/*
 * Drives the app's real screens under Robolectric against a FeederDevice near the phone with a
 * signed-in user. Each test checks what a device job leaves behind: screen text, the latest
 * dialog, shared preferences, database rows and the operations sent to CloudService. Most tests
 * begin with home(), which saves the feeder's MAC under ADDR before MainActivity is created, so
 * the app connects as it starts. AppContext.feederVer and BLEService.warm_status are static, so a
 * change to them carries into later tests in the same run; that is why feederVer is restored in a
 * finally block.
 */
package com.syravan.feeder.ble;

import static com.syravan.feeder.Screens.idle;
import static com.syravan.feeder.Screens.open;
import static com.syravan.feeder.Screens.signedIn;
import static com.syravan.feeder.Screens.tab;
import static com.syravan.feeder.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.AboutActivity;
import com.syravan.feeder.act.ConnectingequipmentActivity;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.NoticeSetting2Activity;
import com.syravan.feeder.act.WarmSetActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.stub.feeder.FeederDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The device jobs, each from its screen, with the feeder stand-in next to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class DeviceJobsTest {
	private MyApplication app;
	private FeederDevice feeder;
	private User user;

	@Before
	public void setUp() {
		// Both cloud hosts point at port 9 on the loopback address, so any cloud request made
		// during a test stays on this machine instead of reaching the configured hosts.
		CloudDao.FEEDER_BASIC_HOST_IP = CloudDao.GEE_BASIC_HOST_IP = "http://127.0.0.1:9";
		app = (MyApplication) RuntimeEnvironment.getApplication();
		user = signedIn(app);
		feeder = FeederDevice.nearby(app);
	}

	private static <T extends Activity> T start(Class<T> cls) {
		// setup() takes the activity through create, start and resume; the short idle afterwards
		// lets work posted during start-up run before the test inspects the screen.
		T activity = Robolectric.buildActivity(cls).setup().get();
		idle(0.5);
		return activity;
	}

	/** Home, with the feeder it was paired with before (the app finds it at the start). */
	private MainActivity home() {
		// The address has to be stored before MainActivity starts, because the saved feeder is
		// looked up at start; the longer idle gives the connection and the first status replies
		// time to arrive.
		AppContext.putSharedPreferencesStringKey(app, "ADDR", FeederDevice.MAC);
		MainActivity main = start(MainActivity.class);
		idle(6);
		return main;
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog has already been dismissed, so a stale message from an
		// earlier dialog is never read as the current one.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
	}

	private static void tapOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		idle(0.1);
	}

	/** What the app has handed CloudService to do so far. */
	private List<String> cloudOps() {
		List<String> ops = new ArrayList<>();
		// getNextStartedService removes each intent it returns, so a later call only sees services
		// started since the previous one; intents without an op extra are skipped.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getStringExtra("op") != null) {
				ops.add(intent.getStringExtra("op"));
			}
		}
		return ops;
	}

	@Test
	public void connectScreenListsTheFeederAndConnectsTheTappedOne() {
		ConnectingequipmentActivity screen = start(ConnectingequipmentActivity.class);
		idle(2);
		// The scan row shows the feeder's name, and tapping its image connects to it and stores
		// its MAC under ADDR before the success dialog appears.
		assertEquals("Feeder -55", text(screen, R.id.device_name));
		screen.findViewById(R.id.ivImg).performClick();
		idle(1);

		assertEquals(app.getString(R.string.connect_success), dialogText());
		assertEquals(FeederDevice.MAC, AppContext.getSharedPreferencesStringKey(app, "ADDR"));
		tapOk();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNewPhoneIsAskedForLocationAndStorageAndARefusalShowsTheSettings() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = start(MainActivity.class);
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// Storage is asked for first even though location is denied too; a denial must bring up
		// the settings prompt, whose text is compared word for word.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("程序需要存储权限，请到应用-权限设置中点击允许", dialogText());
	}

	@Test
	public void withoutLocationTheConnectScreenAsksForItAndScansOnceAllowed() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ConnectingequipmentActivity screen = start(ConnectingequipmentActivity.class);
		PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// The grant is made in the shadow before onRequestPermissionsResult is called, because the
		// screen's scan needs the permission already held when it runs.
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		idle(2);
		assertEquals("Feeder -55", text(screen, R.id.device_name));

		// Bluetooth off at the start, then on: the icon asks for location too, and does not scan without it
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		screen = start(ConnectingequipmentActivity.class);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		screen.findViewById(R.id.ble_vi).performClick();
		// With location denied, the Bluetooth icon issues a request with code 0 and the label
		// stays on tap-to-scan, which shows that no scan started.
		assertEquals(0, shadowOf(screen).getLastRequestedPermission().requestCode);
		assertEquals(app.getString(R.string.lbl_tap_to_scan), text(screen, R.id.is_scanning));

		// a phone without Bluetooth LE: the icon finds nothing to scan with
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// With the Bluetooth LE feature removed, the same tap sets the label to not_connect even
		// though location is now granted.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		screen = start(ConnectingequipmentActivity.class);
		screen.findViewById(R.id.ble_vi).performClick();
		assertEquals(app.getString(R.string.not_connect), text(screen, R.id.is_scanning));
	}

	@Test
	public void atTheStartTheSavedFeederIsConnectedItsClockSetAndFoundAgainAfterALoss() {
		MainActivity main = home();
		assertEquals(View.GONE, main.findViewById(R.id.connect_tip_layout).getVisibility());
		// The feeder's clock must be within two seconds of the phone's, which shows the app set it
		// during connection.
		assertEquals(System.currentTimeMillis(), feeder.clock(), 2000);

		feeder.dropLink();
		idle(1);
		// One idle second is enough for the connection tip to appear after the drop; the next ten
		// bring it back to GONE, so reconnection to the saved address happens without user action.
		assertEquals(View.VISIBLE, main.findViewById(R.id.connect_tip_layout).getVisibility());
		idle(10);
		assertEquals(View.GONE, main.findViewById(R.id.connect_tip_layout).getVisibility());
	}

	@Test
	public void homeShowsTheFeedersLiveStatus() {
		MainActivity main = home();
		assertEquals("37°", text(main, R.id.temp_tv));
		assertEquals(app.getString(R.string.fit_feed), text(main, R.id.feed_tipTextView));
		assertEquals(app.getString(R.string.warming), text(main, R.id.warm_tipTextView));
		assertEquals(app.getString(R.string.feed_mode), text(main, R.id.modeTextView));
		assertEquals("--", text(main, R.id.uv_time_text));

		feeder.tilt(40, false);
		idle(2);
		// A tilt of 40 rotates the bottle drawing by the same 40 degrees.
		assertEquals(40f, main.findViewById(R.id.bottlelayout).getRotation(), 0.1f);
		// a wrong posture is kept for the cloud
		assertEquals(1, SyravanSQLiteDao.getInstance(app).getErrorPos(0, System.currentTimeMillis(), user.getId(), "0").size());
		// The row is looked up with status "0", the unsent state, and the save_error_pos op shows
		// that its upload was requested.
		assertTrue(cloudOps().contains("save_error_pos"));

		// another feeder version's plain home opens and hears the feeder
		AppContext.feederVer = 2;
		ActivityController<MainActivity> plain = null;
		try {
			// In this version Home has no modeTextView; the rest passes as long as a feed report
			// reaches that screen without an exception.
			plain = Robolectric.buildActivity(MainActivity.class).setup();
			idle(6);
			assertNull(plain.get().findViewById(R.id.modeTextView));
			feeder.feed();
			idle(2);
		} finally {
			if (plain != null) {
				// The extra activity is destroyed and feederVer is set back to 1 even when an
				// assertion fails, since other tests rely on version 1.
				plain.destroy();
			}
			AppContext.feederVer = 1;
		}
	}

	@Test
	public void aReportedFeedIsSavedShownUploadedAndReminded() {
		MainActivity main = home();
		// reminders on, an hour after each feed, from Home's next-feed tile
		Activity notice = open(main, R.id.next_layout, NoticeSetting2Activity.class).get();
		notice.findViewById(R.id.swichView).performClick();
		ListView rows = notice.findViewById(R.id.notice_listView);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		long before = System.currentTimeMillis() - 1; // the feed may come in the same millisecond
		feeder.feed();
		idle(0.5);

		// Only feeds stored from just before feed() up to now are counted, so exactly one row
		// means the report was saved once.
		List<Feed> feeds = SyravanSQLiteDao.getInstance(app).getFeeds(before, System.currentTimeMillis(), user.getId(), "0");
		assertEquals(1, feeds.size());
		assertEquals(AppContext.getDateStr(AppContext.DATE_FORMAT_HOUR_MIN, feeds.get(0).getTime()), text(main, R.id.timeTextView));
		assertTrue(cloudOps().contains("save_feed"));
		// the link drops and comes back meanwhile: the reminder stands
		feeder.dropLink();
		idle(10);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Time since the feed is 0.5 + 10 + 3540 = 3550.5 seconds, under an hour, so no reminder
		// yet; the next 60 bring it to 3610.5, past the hour, and the reminder must be posted.
		idle(59 * 60);
		assertNull(shadowOf(notifications).getNotification(1314157));
		idle(60);
		assertEquals("1 h since the last feed. Time to feed the baby.",
				shadowOf(notifications).getNotification(1314157).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void uvDisinfectionFromHomeIsConfirmedAndRecordedAtTheEnd() {
		MainActivity main = home();
		main.findViewById(R.id.uv_layout).performClick();
		// This tap confirms the prompt that uv_layout opened; the feeder's answer then replaces it
		// with the success dialog.
		tapOk();
		idle(1.5);
		assertEquals(app.getString(R.string.uv_open_success), dialogText());
		assertEquals(app.getString(R.string.isgoing), text(main, R.id.uv_time_text));

		feeder.uvEnd();
		idle(0.5);
		// uvEnd moves the label from in-progress to the recent time and stores a disinfection
		// record for this user.
		assertEquals(app.getString(R.string.recent), text(main, R.id.uv_time_text));
		assertNotNull(SyravanSQLiteDao.getInstance(app).getRecentDisinfection(user.getId()));
		assertTrue(cloudOps().contains("save_disinfection"));
	}

	@Test
	public void modeDialogSwitchesTheFeederToBrewing() {
		MainActivity main = home();
		main.findViewById(R.id.modeTextView).performClick();
		idle(0.1);
		// Brewing is chosen through layout_brew, then confirmed; Home's mode label changes only
		// after the feeder answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_brew).performClick();
		idle(0.1);
		tapOk();
		idle(1.5);

		assertEquals(app.getString(R.string.change_mode_ok), dialogText());
		assertEquals(app.getString(R.string.brew_mode), text(main, R.id.modeTextView));
	}

	@Test
	public void warmSetSetsTheTemperatureAndSwitchesWarmingOff() {
		MainActivity main = home();
		tab(main, 3);
		Activity warm = open(main, R.id.hightemp_rl, com.syravan.feeder.act.setting.WarmSetActivity.class).get();
		// Five steps up from the stored set point end as 450 in WARM_TEMP_F once the feeder
		// accepts the value.
		for (int i = 0; i < 5; i++) {
			warm.findViewById(R.id.increaseImageView).performClick();
		}
		warm.findViewById(R.id.set_tv).performClick();
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), dialogText());
		assertEquals(450, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
		tapOk();

		// Switching warming off is confirmed by the feeder, and both WARM_TEMP_SWITCH and the
		// static BLEService.warm_status become 0.
		warm.findViewById(R.id.swichView).performClick();
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), dialogText());
		assertEquals(0, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_SWITCH"));
		assertEquals(0, BLEService.warm_status);
	}

	@Test
	public void aSetPointOf37IsRaisedTo42OnTheFeeder() {
		home();
		WarmSetActivity warm = start(WarmSetActivity.class);
		// Three steps down ask for a value the feeder turns down: the dialog reports failure and
		// the stored set point ends at 420, not at the value that was asked for.
		for (int i = 0; i < 3; i++) {
			warm.findViewById(R.id.reduceImageView).performClick();
		}
		warm.findViewById(R.id.set_tv).performClick();
		idle(1.5);
		assertEquals(app.getString(R.string.set_fail), dialogText());
		assertEquals(420, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
	}

	@Test
	public void aLowBatteryBringsThePrompt() {
		MainActivity main = home();
		// A reported level of 15 raises the low-battery dialog at once; the battery view on the
		// settings tab holds the same number in its private battery field.
		feeder.battery(15);
		idle(0.5);
		assertEquals(app.getString(R.string.low_bat_tip), dialogText());
		tab(main, 3);
		assertEquals(15, (int) ReflectionHelpers.getField(main.findViewById(R.id.batteryView), "battery"));
	}

	@Test
	public void aboutShowsTheSerialNumberAndRomVersionReadFromTheFeeder() {
		home();
		AboutActivity about = start(AboutActivity.class);
		// Both values are the ones read from the feeder while home() was connected.
		assertEquals("1A2B3C4D5E6F7A8B9", text(about, R.id.serial_number));
		assertEquals("32", text(about, R.id.rom_ver_tv));
	}
}
