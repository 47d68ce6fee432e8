/*
 * Runs the milk-scan screen, opened from the main screen's scan icon, against CameraShadow for
 * barcodes, a local CloudServer for the cloud calls and FeederDevice beside the phone. One
 * CloudServer serves the whole class. Before each test, setUp points CloudDao at that server,
 * grants location and storage, saves the feeder's MAC, then registers and logs in a fresh account,
 * so each test starts signed in. scanScreen opens the scan screen and keeps its controller in
 * screen, so a test can drive its lifecycle. Tests grant the camera permission themselves, or
 * withhold it to reach the permission prompts.
 */
package com.syravan.feeder.act;

import static com.syravan.feeder.Screens.call;
import static com.syravan.feeder.Screens.dialog;
import static com.syravan.feeder.Screens.idle;
import static com.syravan.feeder.Screens.prompt;
import static com.syravan.feeder.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.user.LoginActivity;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.stub.camera.CameraShadow;
import com.syravan.feeder.stub.camera.PreviewSurfaceShadow;
import com.syravan.feeder.stub.cloud.CloudServer;
import com.syravan.feeder.stub.feeder.FeederDevice;
import com.syravan.feeder.zxing.camera.CameraManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Home's milk scan (MipcaActivityCapture), against the camera, cloud and feeder stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class, CameraShadow.class,
		PreviewSurfaceShadow.class})
public class ScanMilkTest {
	// Shared by every test in the class: startCloud creates it and stopCloud stops it.
	private static CloudServer cloud;
	// Static because JUnit makes a new instance for each test, so the count carries across tests
	// and each setUp gets a new number: the first is 13800000001, the second 13800000002.
	private static int accounts;
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/** The scan screen that scanScreen() made last. */
	private ActivityController<MipcaActivityCapture> screen;

	@BeforeClass
	public static void startCloud() throws IOException {
		// The port the server actually listens on is read back with cloud.port() in setUp.
		cloud = CloudServer.start(0, null);
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void setUp() throws InterruptedException {
		// ShadowMediaPlayer needs media info for a data source before it can prepare it, so every
		// source gets a 150 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// Both hosts are static fields, so they are set again before each test, ahead of the first
		// CloudDao call below.
		CloudDao.FEEDER_BASIC_HOST_IP = CloudDao.GEE_BASIC_HOST_IP = "http://127.0.0.1:" + cloud.port();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The feeder is placed near the phone, and its MAC is saved as the remembered address, so
		// the app looks for this device.
		FeederDevice.nearby(app);
		AppContext.putSharedPreferencesStringKey(app, "ADDR", FeederDevice.MAC);
		// a new account, logged in on the login screen
		String number = String.format("1380000%04d", ++accounts);
		CloudDao dao = CloudDao.getInstance(app);
		// The code has to be sent first: registByMobile takes cloud.lastCode(), which must already
		// hold the code for this number.
		call(cb -> dao.sendCode("+86" + number, cb));
		call(cb -> dao.registByMobile("+86" + number, "pw" + number, cloud.lastCode(), cb));
		// The login goes through the real login screen, so the app's own login path sets the
		// current user.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name_et)).setText(number);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("pw" + number);
		login.findViewById(R.id.login_tv).performClick();
		// Login finishes asynchronously. The check uses endsWith because the stored phone carries
		// the +86 prefix that was typed without it.
		until(() -> app.getCurrentUser() != null && app.getCurrentUser().getPhone().endsWith(number));
	}

	// Taps OK on the latest dialog, then lets the main looper run briefly so the click's follow-up
	// work happens.
	private static void tapOk() {
		dialog().findViewById(R.id.tv_ok).performClick();
		idle(0.1);
	}

	/** Home's scan icon: the scan screen. */
	private MipcaActivityCapture scanScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the main screen's startup work time to run before its scan icon is tapped.
		idle(6);
		main.findViewById(R.id.rightImageView).performClick();
		// Builds the scan screen from the intent the main screen started, so it gets the same
		// extras it would get on a phone.
		screen = Robolectric.buildActivity(MipcaActivityCapture.class, shadowOf(main).getNextStartedActivity()).setup();
		idle(0.5);
		return screen.get();
	}

	@Test
	public void aTinHeldUpSetsItsTemperatureOnTheFeederAndIsRecorded() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture scan = scanScreen();
		// sent to the background, the screen lets the camera go, and takes it again on its return
		screen.pause().stop();
		assertNull(ReflectionHelpers.getField(CameraManager.get(), "camera"));
		screen.restart().resume();
		idle(0.5);
		// Shown only after resume, so the frame reaches the camera taken again, not the one
		// released.
		CameraShadow.show("6912345678919");
		until(() -> prompt().startsWith("Northbrook\n3"));
		// The prompt carries the temperature for this code, and OK sends it to the feeder.
		assertTrue(prompt(), prompt().contains("50℃"));
		tapOk();
		idle(1.5);

		assertEquals(app.getString(R.string.set_ok), prompt());
		// read back from the feeder, in tenths of a degree
		assertEquals(500, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
		tapOk();
		assertTrue(scan.isFinishing());
		// The scan must also be recorded in the cloud history under its barcode.
		String history = call(cb -> CloudDao.getInstance(app).getScanMilkBrandCode(cb));
		assertTrue(history, history.contains("\"Code\":\"6912345678919\""));
	}

	@Test
	public void anUnknownCodeFailsAndTheCameraScansAgain() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture scan = scanScreen();
		// This first wait and the one after OK together are longer than five minutes, but neither
		// is on its own. The screen can stay open only if its timer restarts when scanning starts
		// again.
		idle(200);
		CameraShadow.show("unknown-tin-42");
		until(() -> prompt().equals(app.getString(R.string.check_fail)));
		// Taken before OK, because starting the scan again puts a new decode thread on the
		// handler.
		Thread decoding = ReflectionHelpers.getField(scan.getHandler(), "decodeThread");
		tapOk();
		// the old decode thread has ended, and the five idle minutes count from the new start
		assertFalse(decoding.isAlive());
		idle(200);
		assertFalse(scan.isFinishing());

		CameraShadow.show("6901234567892");
		until(() -> prompt().startsWith("Little Meadow\n1"));
	}

	@Test
	public void withoutTheCameraItGivesItsReasonOrTheWayToTheSettings() throws Exception {
		// never asked: the phone's own prompt, refused for good
		MipcaActivityCapture scan = scanScreen();
		// An empty prompt means the app showed no dialog of its own and went straight to the
		// system permission request.
		assertEquals("", prompt());
		PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });

		// refused before for good: the way to the settings
		scan = scanScreen();
		// Robolectric reports no rationale by default, so a refusal after the earlier denial looks
		// final and the screen offers the app's settings page.
		assertEquals(app.getString(R.string.permission_camera_go), prompt());
		tapOk();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scan).getNextStartedActivity().getAction());

		// refused once: the reason, then the request, refused again: no camera
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		scan = scanScreen();
		assertEquals(app.getString(R.string.permission_camera), prompt());
		tapOk();
		request = shadowOf(scan).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		// After the second refusal no camera preview is set up.
		assertNull(scan.findViewById(R.id.preview_view));
	}
}
