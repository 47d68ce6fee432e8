/*
 * Exercises the keep-warm screen and fragment, the posture alarm, the about, help, brand and
 * feedback pages, the connect screen, the mode sheet, the guide and MainBroadcastReceiver, with
 * FeederDevice near the phone and its MAC saved. Tests that need a link call connected, which
 * starts BLEService, or settings, which opens MainActivity and waits for its connection. start and
 * kept record each controller for tearDown. Results are read from the latest dialog's message and
 * from shared preferences. No CloudServer is started in this class, so both cloud hosts point at a
 * fixed local address.
 */
package com.syravan.feeder.act.setting;

import static com.syravan.feeder.Screens.idle;
import static com.syravan.feeder.Screens.open;
import static com.syravan.feeder.Screens.signedIn;
import static com.syravan.feeder.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.MainBroadcastReceiver;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.dfu.AutoDfuActivity;
import com.syravan.feeder.fragment.FullFragment;
import com.syravan.feeder.fragment.ModeChangeFragment;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.net.ApiClient;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.stub.feeder.FeederDevice;
import com.syravan.feeder.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The other versions' settings screens, dialogs and receiver, with the feeder stand-in next to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class OtherSettingsJobsTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private MyApplication app;
	private FeederDevice feeder;

	@Before
	public void setUp() {
		CloudDao.FEEDER_BASIC_HOST_IP = CloudDao.GEE_BASIC_HOST_IP = "http://127.0.0.1:9";
		app = (MyApplication) RuntimeEnvironment.getApplication();
		signedIn(app);
		feeder = FeederDevice.nearby(app);
		AppContext.putSharedPreferencesStringKey(app, "ADDR", FeederDevice.MAC);
	}

	/** The service the app started earlier: it finds the saved feeder and asks what it keeps. */
	private void connected() {
		// Starting BLEService directly, without any screen, mirrors a service the app had started
		// before. The wait gives it time to find the saved feeder and read its values.
		app.startService(new Intent(app, BLEService.class));
		idle(7);
	}

	private <T extends Activity> T start(Class<T> cls) {
		return kept(Robolectric.buildActivity(cls).setup());
	}

	// The half-second wait lets the screen's first work run before the test looks at it.
	private <T extends Activity> T kept(ActivityController<T> screen) {
		screens.add(screen);
		idle(0.5);
		return screen.get();
	}

	/** The main screen's Settings tab, the saved feeder connected at the app's start. */
	private MainActivity settings() {
		MainActivity main = start(MainActivity.class);
		// Gives the main screen's own connection time to complete before tab 3, the settings tab,
		// is selected.
		idle(7);
		tab(main, 3);
		return main;
	}

	private WarmSetActivity keepWarm(MainActivity settings) {
		// The screen opened from the settings row is recorded, like the others, so tearDown can
		// destroy it.
		return kept(open(settings, R.id.hightemp_rl, WarmSetActivity.class));
	}

	/** Screens left open would still hear the broadcasts of the next test's service. */
	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checked first, so a dialog that was already closed fails the test instead of giving its
		// old text.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
	}

	private static void tapDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle(0.1);
	}

	private int pref(String key) {
		return AppContext.getSharedPreferencesIntKey(app, key);
	}

	@Test
	public void warmSetSendsTheFeedingTemperatureAndTheBottleType() {
		WarmSetActivity screen = keepWarm(settings());
		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.layout);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// Child 1 of the tab strip is the feeding-temperature tab.
		tabs.getChildAt(1).performClick();
		for (int i = 0; i < 3; i++) {
			tap(screen, R.id.increaseImageView);
		}
		tap(screen, R.id.set_tv);
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), dialogText());
		// The temperature starts at 37: three steps up give 40, which the feeder reports as 400.
		assertEquals(400, pref("WARM_FEED_TEMP_F"));
		// the tab keeps the temperature just set
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(1).performClick();
		// Switching tabs away and back shows 40, the value just sent, not the one the screen
		// opened with.
		assertEquals("40", ((TextView) screen.findViewById(R.id.temp1Tv)).getText().toString());

		tap(screen, R.id.tog_bottle_body);
		idle(0.2);
		tapDialog(R.id.bottle_type_stainless);
		assertEquals(app.getString(R.string.if_select_bottle_body_stainless), dialogText());
		tapDialog(R.id.tv_ok);
		idle(1.5);
		assertEquals(app.getString(R.string.change_bottle_body_succeed), dialogText());
		// The stainless choice is stored as the bottle type the feeder reports, and the title
		// changes to match.
		assertEquals(2, pref("BOTTLE_TYPE"));
		assertEquals(app.getString(R.string.bottle_body_stainless),
				((TextView) screen.findViewById(R.id.bottle_body_title)).getText().toString());
	}

	@Test
	public void aFeedingTemperatureOf42OrMoreIsConfirmedFirst() {
		MainActivity settings = settings();
		WarmSetActivity screen = keepWarm(settings);
		((LinearLayout) screen.findViewById(R.id.layout)).getChildAt(1).performClick();
		// From 37, eight steps reach 45, which is above 42, so the screen asks for confirmation
		// before sending.
		for (int i = 0; i < 8; i++) {
			tap(screen, R.id.increaseImageView);
		}
		tap(screen, R.id.set_tv);
		assertEquals(app.getString(R.string.warm_set_feed_tips), dialogText());
		tapDialog(R.id.tv_ok);
		idle(1.5);
		assertEquals(450, pref("WARM_FEED_TEMP_F"));

		screen = keepWarm(settings);
		((LinearLayout) screen.findViewById(R.id.layout)).getChildAt(1).performClick();
		// One step down gives 44, still 42 or more, so the confirmation comes again. Cancel leaves
		// 450, and confirming then stores 440.
		tap(screen, R.id.reduceImageView);
		tap(screen, R.id.set_tv);
		assertEquals(app.getString(R.string.warm_set_feed_tips), dialogText());
		tapDialog(R.id.tv_cancle);
		idle(1.5);
		assertEquals(450, pref("WARM_FEED_TEMP_F"));
		tap(screen, R.id.set_tv);
		tapDialog(R.id.tv_ok);
		idle(1.5);
		assertEquals(440, pref("WARM_FEED_TEMP_F"));
	}

	@Test
	public void warmSetFragmentSetsTheWarmingTemperatureAndSwitch() {
		connected();
		WarmSetFragment screen = start(WarmSetFragment.class);
		tap(screen, R.id.reduceImageView);
		tap(screen, R.id.set_tv);
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), dialogText());
		// The warming temperature starts at 40 (400 with no feeder, as the next test shows), so
		// one step down gives 390.
		assertEquals(390, pref("WARM_TEMP_F"));

		SwitchView warm = (SwitchView) screen.findViewById(R.id.swichView);
		assertTrue(warm.isChecked());
		warm.performClick();
		idle(1.5);
		assertFalse(warm.isChecked());
		// Turning the switch off is confirmed by the feeder, which stores it as 0.
		assertEquals(0, pref("WARM_TEMP_SWITCH"));
	}

	@Test
	public void withoutTheFeederNothingIsSent() {
		WarmSetFragment screen = start(WarmSetFragment.class);
		tap(screen, R.id.set_tv);
		// Without connected(), tapping set only shows not_connected, and the stored value stays at
		// its 400 default.
		assertEquals(app.getString(R.string.not_connected), dialogText());
		idle(1.5);
		assertEquals(400, pref("WARM_TEMP_F"));
	}

	@Test
	public void thePostureAlarmGoesOffOnTheFeeder() {
		connected();
		PoseAlarmSetActivity screen = start(PoseAlarmSetActivity.class);
		SwitchView alarm = (SwitchView) screen.findViewById(R.id.swichView);
		assertTrue(alarm.isChecked());
		alarm.performClick();
		idle(1.5);
		assertFalse(alarm.isChecked());
		assertEquals(0, pref("ALARM_ANGEL_SWITCH"));
		assertEquals(app.getString(R.string.set_ok), dialogText());
	}

	@Test
	public void thePagesShowWhatTheyAreFor() {
		MainActivity settings = settings();
		AboutActivity about = kept(open(settings, R.id.about_rl, AboutActivity.class));
		// Serial number and ROM version come from the connected feeder.
		assertEquals("1A2B3C4D5E6F7A8B9", ((TextView) about.findViewById(R.id.sn_tv)).getText().toString());
		assertEquals("32", ((TextView) about.findViewById(R.id.rom_ver_tv)).getText().toString());
		assertEquals(app.getString(R.string.web_address), ((TextView) about.findViewById(R.id.tv_web)).getText().toString());

		UseHelperActivity helper = kept(open(settings, R.id.use_instructions_rl, UseHelperActivity.class));
		String help = shadowOf((WebView) helper.findViewById(R.id.webView)).getLastLoadedUrl();
		// The help page's URL carries the same ROM version shown on the about page.
		assertTrue(help, help.endsWith("?app=feeder&romVer=32"));
		String brand = shadowOf((WebView) start(BrandActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(brand, brand.endsWith("Vendor_BrandIntroduce_en.html"));

		FeedbackActivity feedback = start(FeedbackActivity.class);
		tap(feedback, R.id.more_tv);
		Intent faq = shadowOf(feedback).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), faq.getComponent().getClassName());
		assertTrue(faq.getStringExtra("url").startsWith("http"));
	}

	@Test
	public void theConnectScreenConnectsTheFeederItFinds() {
		ConnecActivity screen = start(ConnecActivity.class);
		// The wait lets the scan find the nearby feeder, whose name is then listed.
		idle(2);
		assertEquals("Feeder", ((TextView) screen.findViewById(R.id.device_name)).getText().toString());
		tap(screen, R.id.ivImg);
		idle(2);
		assertEquals(app.getString(R.string.connect_success), dialogText());
		tapDialog(R.id.tv_ok);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onAPhoneWithoutBluetoothLeTheConnectScreenSaysSo() {
		// The feature is switched off before the screen starts, so it sees a phone without
		// Bluetooth LE from the beginning.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		ConnecActivity screen = start(ConnecActivity.class);
		screen.findViewById(R.id.ble_vi).performClick();
		assertEquals(app.getString(R.string.ble_not_support), ((TextView) screen.findViewById(R.id.is_scanning)).getText().toString());
	}

	@Test
	public void theModeSheetSwitchesTheFeederToBrewing() {
		connected();
		assertEquals(1, BLEService.work_status);
		WarmSetActivity host = start(WarmSetActivity.class);
		// The list itself is kept, not a copy of it, so its size can be compared again after the
		// sheet closes.
		List<?> heard = ReflectionHelpers.getField(ApiClient.getInstance(), "listeners");
		int listeners = heard.size();
		ModeChangeFragment sheet = new ModeChangeFragment();
		// The sheet sends the mode change through the running service, which has to be given to it
		// before show.
		sheet.setBleService(service());
		sheet.show(host.getSupportFragmentManager(), "");
		idle(0.2);
		tapDialog(R.id.layout_brew);
		tapDialog(R.id.tv_ok);
		idle(1.5);
		assertEquals(0, BLEService.work_status);
		assertEquals(app.getString(R.string.change_mode_ok), dialogText());
		assertFalse(sheet.isAdded());
		assertEquals(listeners, heard.size()); // the closed sheet hears the cloud no more
	}

	/** The running BLEService, as a screen binds it. */
	private BLEService service() {
		// A one-element array lets the anonymous connection hand the binder's service back to this
		// method.
		final BLEService[] bound = new BLEService[1];
		app.bindService(new Intent(app, BLEService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((BLEService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The binding is delivered on the main looper, so the wait is needed. If it has not
		// arrived yet, this returns null.
		idle(0.1);
		return bound[0];
	}

	@Test
	public void theGuideShowsItsPagesThenCloses() {
		MessageActivity host = start(MessageActivity.class);
		FullFragment guide = new FullFragment();
		guide.setLayoutRes(R.layout.no_history);
		host.getSupportFragmentManager().beginTransaction().add(R.id.layout_content, guide).commitNow();
		// Taps on pages 1 to 5 keep the guide showing, and the sixth tap removes it.
		for (int page = 1; page < 6; page++) {
			guide.getView().performClick();
			assertTrue(guide.isAdded());
		}
		guide.getView().performClick();
		idle(0.1);
		assertFalse(guide.isAdded());
	}

	@Test
	public void theMainReceiverShowsTheFeedersEventsAndStartsAnUpgrade() {
		MessageActivity host = start(MessageActivity.class);
		// The receiver is a single shared instance, so the screen to show dialogs on is set before
		// it registers.
		MainBroadcastReceiver receiver = MainBroadcastReceiver.getInstance();
		receiver.setActivity(host);
		receiver.register();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("FEEDER.ACTION_REACH_FEED"));
		idle(0.1);
		assertEquals(app.getString(R.string.reach_feed_status), dialogText());

		// Battery at 40 is refused with rom_upgrade_low, and at 80 the same broadcast starts
		// AutoDfuActivity for the saved feeder's address.
		BLEService.bat_current = 40;
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_ROM_UPDATE").putExtra("content", "/rom.hex"));
		idle(0.1);
		assertEquals(app.getString(R.string.rom_upgrade_low), dialogText());
		BLEService.bat_current = 80;
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_ROM_UPDATE").putExtra("content", "/rom.hex"));
		idle(0.1);
		Intent upgrade = shadowOf(host).getNextStartedActivity();
		assertEquals(AutoDfuActivity.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(FeederDevice.MAC, upgrade.getStringExtra("devAdd"));
	}
}
