/*
 * Exercises user verification, the feed charts, milk history, daily check-in, tin scanning, milk
 * search and add, and push messages through their screens. The app's cloud client is pointed at a
 * local CloudServer that starts once for the class. Each test makes a new account through
 * register, which asks for a texted code and registers with the code the server issued last;
 * loggedIn then logs in through the login screen and waits until the current user has that number.
 * Tests that need the feeder call feederConnected first, scans go through scanScreen and
 * CameraShadow, and the waiting is done by until and idle, which let the main looper run.
 */
package com.syravan.feeder.act;

import static com.syravan.feeder.Screens.call;
import static com.syravan.feeder.Screens.dialog;
import static com.syravan.feeder.Screens.idle;
import static com.syravan.feeder.Screens.prompt;
import static com.syravan.feeder.Screens.signedIn;
import static com.syravan.feeder.Screens.text;
import static com.syravan.feeder.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.push.PushModel;
import cn.galridor.common.user.ui.BaseSignInActivity;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.data.FeedAnalyzeActivity;
import com.syravan.feeder.act.data.FeedStatActivity;
import com.syravan.feeder.act.data.MilkRecordActivity;
import com.syravan.feeder.act.userverify.LoginActivity;
import com.syravan.feeder.act.userverify.UserInfoActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.service.CloudService;
import com.syravan.feeder.stub.camera.CameraShadow;
import com.syravan.feeder.stub.cloud.CloudServer;
import com.syravan.feeder.stub.feeder.FeederDevice;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of the other versions' screens (data, user verification, check-in, milk scan and
 * search, push), each from its screen, against the cloud, feeder and camera stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class OtherVersionsJobsTest {
	// Shared by every test of the class; started before the first and stopped after the last.
	private static CloudServer cloud;
	// Counted up so each test registers a number not used before.
	private static int accounts;
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startCloud() throws IOException {
		// Started with port 0; the port in use is read back through port() when the hosts are set.
		cloud = CloudServer.start(0, null);
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void pointAtTheCloud() {
		// the phone plays any sound the app hands its media player
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// Both hosts point at the same local server, so every cloud request in these tests reaches
		// it.
		CloudDao.FEEDER_BASIC_HOST_IP = CloudDao.GEE_BASIC_HOST_IP = "http://127.0.0.1:" + cloud.port();
	}

	private static <T extends Activity> T screen(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		idle(0.1);
		return activity;
	}

	/** The screen asked for last (the newest start comes first), "" when none; the older ones are let go. */
	private static String started(Activity activity) {
		Intent last = shadowOf(activity).getNextStartedActivity();
		// Drains the remaining starts, so a later call sees only screens asked for after this one.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		return last == null ? "" : last.getComponent().getClassName();
	}

	/** A new account on the cloud: a +86 number, registered with the code texted to it. */
	private String register() throws InterruptedException {
		// The first account is 13700000001; the 11 digits get "+86" in front for the cloud.
		String number = String.format("1370000%04d", ++accounts);
		CloudDao dao = CloudDao.getInstance(app);
		// call waits for the answer, so the code has been issued before lastCode is read on the
		// next line.
		call(cb -> dao.sendCode("+86" + number, cb));
		call(cb -> dao.registByMobile("+86" + number, "pw" + number, cloud.lastCode(), cb));
		return number;
	}

	private LoginActivity login(String number, String password) {
		LoginActivity login = screen(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name_et)).setText(number);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		// Returns right after the tap; callers then wait on the prompt, the started screen or the
		// current user.
		login.findViewById(R.id.login_tv).performClick();
		return login;
	}

	/** A new account, logged in through userverify's login screen. */
	private void loggedIn() throws InterruptedException {
		String number = register();
		login(number, "pw" + number);
		// The stored phone starts with "+86", so substring(3) leaves the 11 digits to compare.
		until(() -> app.getCurrentUser() != null && number.equals(app.getCurrentUser().getPhone().substring(3)));
	}

	/** The feeder, connected as at the app's start on the home screen. */
	private void feederConnected() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FeederDevice.nearby(app);
		AppContext.putSharedPreferencesStringKey(app, "ADDR", FeederDevice.MAC);
		screen(MainActivity.class);
		// Six seconds of main-looper time for the connection that the home screen starts.
		idle(6);
	}

	private void feedsOnTheCloud(long... times) throws InterruptedException {
		StringBuilder data = new StringBuilder();
		for (long t : times) {
			// The first time opens the array and later ones are joined by commas, so two times
			// give [{"Time":"…"},{"Time":"…"}]; with no times the text would be just "]".
			data.append(data.length() == 0 ? "[" : ",").append("{\"Time\":\"").append(AppContext.getDateStr(AppContext.DATE_FORMAT, t)).append("\"}");
		}
		call(cb -> CloudDao.getInstance(app).uploadFeedInfo(data + "]", cb));
	}

	private static long today(int hour, int minute) {
		// Only the hour and minute change; the seconds and milliseconds stay those of now.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void loginThroughUserverifySyncsAndAsksForTheProfileFirst() throws Exception {
		String number = register();
		LoginActivity wrong = login(number, "wrong");
		// A wrong password ends in the account_error prompt, and that screen is closed before the
		// right one is tried.
		until(() -> prompt().equals(app.getString(R.string.account_error)));
		wrong.finish();

		LoginActivity login = login(number, "pw" + number);
		// A first login leads to the profile screen rather than the main screen, and the login
		// screen finishes.
		until(() -> started(login).equals(UserInfoActivity.class.getName()));
		assertTrue(login.isFinishing());
		assertEquals("+86" + number, SyravanSQLiteDao.getInstance(app).getUser(app.getCurrentUser().getId()).getPhone());
		// The login also starts CloudService.
		assertEquals(CloudService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the next login screen offers the name and password of this one
		assertEquals(number, text(screen(LoginActivity.class), R.id.login_name_et));
	}

	@Test
	public void firstLoginProfileIsKeptOnTheCloud() throws Exception {
		String number = register();
		login(number, "pw" + number);
		until(() -> app.getCurrentUser() != null);
		UserInfoActivity info = screen(UserInfoActivity.class);
		assertEquals(app.getString(R.string.userinfo_tips), prompt());
		((EditText) info.findViewById(R.id.baby_name_et)).setText("Ada");
		info.findViewById(R.id.birth_et).performClick();
		((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(2025, 8, 3);
		dialog().findViewById(R.id.ok_tv).performClick();
		// radioButton2 comes back from the cloud as sex 1.
		info.findViewById(R.id.radioButton2).performClick();
		info.findViewById(R.id.next_tv).performClick();
		until(() -> started(info).equals(MainActivity.class.getName()));

		LoginActivity again = login(number, "pw" + number);
		until(() -> started(again).equals(MainActivity.class.getName()));
		// With the profile saved, the next login goes straight to MainActivity and the user fields
		// are loaded back.
		assertEquals("Ada 2025-9-3 1", app.getCurrentUser().getNickName() + " " + app.getCurrentUser().getYear() + "-"
				+ app.getCurrentUser().getMonth() + "-" + app.getCurrentUser().getDay() + " " + app.getCurrentUser().getSex());

		// a later edit of the name alone keeps the birth date, and the name keeps its "&"
		UserInfoActivity edit = screen(UserInfoActivity.class);
		((EditText) edit.findViewById(R.id.baby_name_et)).setText("Ada & Bo");
		edit.findViewById(R.id.next_tv).performClick();
		until(() -> started(edit).equals(MainActivity.class.getName()));
		LoginActivity third = login(number, "pw" + number);
		until(() -> started(third).equals(MainActivity.class.getName()));
		assertEquals("Ada & Bo 2025-9-3", app.getCurrentUser().getNickName() + " " + app.getCurrentUser().getYear() + "-"
				+ app.getCurrentUser().getMonth() + "-" + app.getCurrentUser().getDay());
	}

	@Test
	public void feedStatChartsTheCloudsFeedsOfFiveDays() throws Exception {
		loggedIn();
		// Two feeds today and one at 8:30 two days earlier.
		feedsOnTheCloud(today(8, 30), today(14, 5), today(8, 30) - 2 * 86400000L);
		FeedStatActivity stat = screen(FeedStatActivity.class);
		until(() -> ReflectionHelpers.getField(stat.findViewById(R.id.pv), "data") != null);
		List<String[]> days = ReflectionHelpers.getField(stat.findViewById(R.id.pv), "data");
		// Five days, oldest first and ending today: today's two feeds come last, the one from two
		// days ago third, each shown as HH:mm.
		assertEquals("[[], [], [08:30], [], [08:30, 14:05]]", Arrays.deepToString(days.toArray()));
	}

	@Test
	public void feedAnalyzeCountsTheWeekAndItsDaytimeFeeds() throws Exception {
		loggedIn();
		feedsOnTheCloud(today(7, 0), today(9, 0), today(11, 0), today(13, 0), today(15, 0), today(17, 0), today(17, 59),
				today(20, 0) - 86400000L, today(7, 0) - 7 * 86400000L);
		FeedAnalyzeActivity week = screen(FeedAnalyzeActivity.class);
		// The week count is 8, that is the seven feeds today plus yesterday's; the feed from seven
		// days ago is outside it.
		until(() -> text(week, R.id.t1TextView).equals("8" + app.getString(R.string.times)));
		assertEquals("1 0", text(week, R.id.time1TextView) + " " + text(week, R.id.time2TextView));
		assertEquals(app.getString(R.string.day_compare_txt2), text(week, R.id.compTextView));

		// offline, the phone's own feeds: the oldest day's morning one counts, and per day as online
		String id = signedIn(app).getId();
		for (long t : new long[] {today(7, 0), today(9, 0), today(11, 0), today(13, 0), today(15, 0), today(17, 0),
				today(8, 0) - 6 * 86400000L, today(20, 0) - 86400000L, today(7, 0) - 7 * 86400000L}) {
			Feed feed = new Feed();
			feed.setUser_id(id);
			feed.setTime(t);
			SyravanSQLiteDao.getInstance(app).saveFeed(feed);
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FeedAnalyzeActivity local = screen(FeedAnalyzeActivity.class);
		assertEquals("8" + app.getString(R.string.times), text(local, R.id.t1TextView));
		assertEquals("1 0", text(local, R.id.time1TextView) + " " + text(local, R.id.time2TextView));
	}

	@Test
	public void milkHistoryListsScannedAndHandAddedMilksNewestFirst() throws Exception {
		loggedIn();
		CloudDao dao = CloudDao.getInstance(app);
		call(cb -> dao.addMilakBrandByCode("6901234567892", cb));
		// The hand-added milk is added after the scanned one, so it heads the newest-first list.
		call(cb -> dao.addMilk("Home Brand", "50", "3", cb));
		MilkRecordActivity record = screen(MilkRecordActivity.class);
		until(() -> record.findViewById(R.id.listView) != null && ((ListView) record.findViewById(R.id.listView)).getCount() == 2);
		assertEquals("Home Brand", text(record, R.id.brand_tv));
		// The brewing temperature follows the advice label, with ℃ after the number.
		assertEquals(app.getString(R.string.advice_brewingTemp) + "50℃", text(record, R.id.brew_tv));
	}

	@Test
	public void checkInOncePerDayAndThePageShowsTheSignedDays() throws Exception {
		loggedIn();
		BaseSignInActivity sign = screen(BaseSignInActivity.class);
		// Opening the screen checks in; the success tip shows once the cloud has answered.
		until(() -> prompt().equals(app.getString(R.string.sign_in_success)));
		// Both are fields of the screen that show whether the calendar answer and the reward
		// answer have been handled.
		until(() -> sign.calendarLoaded && sign.rewardLoaded);
		assertTrue("the waiting dialog is gone", ShadowDialog.getShownDialogs().stream()
				.noneMatch(shown -> shown.isShowing() && shown.findViewById(R.id.iv_img) != null));
		WebView page = (WebView) ((ViewGroup) sign.findViewById(R.id.webVeiw_wrap)).getChildAt(0);
		// The signed days reach the page as a JavaScript array of ISO dates, here only today.
		assertEquals("javascript:update_signed_calendar([\"" + LocalDate.now() + "\"])", shadowOf(page).getLastEvaluatedJavascript());
		// the page, loaded, gets the number of days
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		idle(0.1);
		assertEquals("javascript:update_sign_day(1)", shadowOf(page).getLastEvaluatedJavascript());
		// the page's title gives the rewards' states, the last one open
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "{\"level_1\":\"0\",\"level_2\":\"0\",\"level_3\":\"1\"}");
		idle(0.1);
		// level_3 is reported as reward index 2, counted from 0, with state 1.
		assertEquals("javascript:updateRewardStatus('2','1')", shadowOf(page).getLastEvaluatedJavascript());

		// a second check-in the same day is no new day and brings no tip
		dialog().dismiss();
		BaseSignInActivity again = screen(BaseSignInActivity.class);
		until(() -> again.calendarLoaded);
		assertEquals("", prompt());
	}

	@Test
	public void checkInLeftBeforeTheCloudAnswersEndsQuietly() throws Exception {
		loggedIn();
		// Destroyed right after setup, before the cloud's answers arrive; the waits and the idle
		// pass only if those late answers throw nothing.
		BaseSignInActivity sign = Robolectric.buildActivity(BaseSignInActivity.class).setup().destroy().get();
		until(() -> sign.calendarLoaded && sign.rewardLoaded);
		idle(0.5);
	}

	/** The scan screen, allowed the camera, with the camera's preview running. */
	private ScanCodeActivity scanScreen() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ScanCodeActivity scan = screen(ScanCodeActivity.class);
		// Half a second of main-looper time for the camera preview to start.
		idle(0.5);
		return scan;
	}

	@Test
	public void aScannedKnownTinSetsItsTemperatureOnTheFeederAndIsRecorded() throws Exception {
		loggedIn();
		feederConnected();
		ScanCodeActivity scan = scanScreen();
		CameraShadow.show("6901234567908");
		// The code is known to the cloud: the confirm dialog opens with the brand and a new line.
		until(() -> prompt().startsWith("Little Meadow\n2"));
		dialog().findViewById(R.id.tv_ok).performClick();
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), prompt());
		// The preference holds ten times the degrees: the 40 below is stored as 400, so 450 is 45.
		assertEquals(450, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
		dialog().findViewById(R.id.tv_ok).performClick();
		// Confirming the result dialog also closes the scan screen.
		assertTrue(scan.isFinishing());
		String history = call(cb -> CloudDao.getInstance(app).getScanMilkBrandCode(cb));
		// The scanned code is kept in the account's scan history on the cloud.
		assertTrue(history, history.contains("\"Code\":\"6901234567908\""));

		// a tin whose brewing temperature is null or no whole number sets 40
		ScanCodeActivity again = scanScreen();
		for (String temp : new String[] { "null", "\"42.5\"" }) {
			// Called directly with a hand-written product answer, so no scan or cloud request is
			// involved; the same screen serves both values.
			again.handleProductInfo("1", "{\"mpiID\":\"1\",\"barcode\":\"1\",\"brand\":\"Own Tin\",\"segment\":\"1\",\"category\":\"\","
					+ "\"brewTemp\":" + temp + ",\"specification\":\"\",\"capacity\":\"\",\"description\":\"\"}");
			dialog().findViewById(R.id.tv_ok).performClick();
			idle(1.5);
			assertEquals(app.getString(R.string.set_ok), prompt());
			assertEquals(400, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
		}
	}

	@Test
	public void anUnknownCodeLeadsToTheMilkSearch() throws Exception {
		loggedIn();
		ScanCodeActivity scan = scanScreen();
		CameraShadow.show("unknown-tin-42");
		// An unknown code brings the check_fail tip; three seconds later the search screen is
		// started and this one finishes.
		until(() -> prompt().equals(app.getString(R.string.check_fail)));
		idle(3);
		assertEquals(MilkSearchActivity.class.getName(), started(scan));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void aMilkFoundByNameSetsItsTemperatureAndIsRecorded() throws Exception {
		loggedIn();
		feederConnected();
		MilkSearchActivity search = screen(MilkSearchActivity.class);
		EditText field = search.findViewById(R.id.edit_text);
		field.setText("meadow");
		field.requestFocus();
		shadowOf(search).setCurrentFocus(field);
		// The search runs on the enter key, not on a button.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView list = search.findViewById(R.id.listView);
		until(() -> list.getAdapter().getCount() > 1);
		// Lays out the adapter's rows so that getChildAt can reach them.
		shadowOf(list).populateItems();
		// The match is row 1, not row 0.
		assertEquals("Little Meadow", ((TextView) list.getChildAt(1).findViewById(R.id.textView2)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(prompt().startsWith("Little Meadow\n2"));
		dialog().findViewById(R.id.tv_ok).performClick();
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), prompt());
		assertEquals(450, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
		String history = call(cb -> CloudDao.getInstance(app).getScanMilkBrandCode(cb));
		// The milk found by name is recorded under the same code as the tin scanned earlier.
		assertTrue(history, history.contains("\"Code\":\"6901234567908\""));

		// a milk whose brewing temperature is no whole number sets 40
		search.onSearchResponse("1", "[{\"brand\":\"Own Tin\",\"brewTemp\":\"42.5\",\"segment\":\"1\"}]");
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		dialog().findViewById(R.id.tv_ok).performClick();
		idle(1.5);
		assertEquals(app.getString(R.string.set_ok), prompt());
		assertEquals(400, AppContext.getSharedPreferencesIntKey(app, "WARM_TEMP_F"));
	}

	@Test
	public void milkAddTakesThePickedSegmentAndTemperature() throws Exception {
		loggedIn();
		MilkAddActivity add = screen(MilkAddActivity.class);
		add.findViewById(R.id.milk_segemnt_tv).performClick();
		// Both dialogs are confirmed without a pick, so their first values are taken, and they
		// read as 1 and 30.
		dialog().findViewById(R.id.ok_tv).performClick();
		add.findViewById(R.id.temp_tv).performClick();
		dialog().findViewById(R.id.ok_tv).performClick();
		assertEquals("1" + app.getString(R.string.segment) + " 30℃", text(add, R.id.milk_segemnt_tv) + " " + text(add, R.id.temp_tv));
		add.findViewById(R.id.rightTextView).performClick();
		// Saving closes the screen.
		assertTrue(add.isFinishing());
	}

	@Test
	public void pushMessagesShowTheirDialogAndOpenTheirPage() throws Exception {
		loggedIn();
		MainActivity main = screen(MainActivity.class);
		PushBroadCastReceiver push = PushBroadCastReceiver.getInstance();
		// The receiver is one instance for the app; its dialogs show over the screen set here
		// while it is enabled.
		push.setContext(main);
		push.setEnabled(true);
		// Type "1" carries only a message, which becomes the prompt.
		push.onReceive(app, new Intent().putExtra("PUSH_MODEL", new PushModel("1", "Feeding tips are in", null, null, null)));
		idle(0.2);
		assertEquals("Feeding tips are in", prompt());
		dialog().findViewById(R.id.tv_ok).performClick();

		// Type "4" carries a link; confirming its dialog starts HtmlActivity with that link.
		push.onReceive(app, new Intent().putExtra("PUSH_MODEL", new PushModel("4", "New article", null, null, "http://127.0.0.1:9/a.html")));
		idle(0.2);
		dialog().findViewById(R.id.tv_ok).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
		ViewGroup content = Robolectric.buildActivity(HtmlActivity.class, page).setup().get().findViewById(R.id.layout_content);
		// The page's WebView is the last child of layout_content.
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://127.0.0.1:9/a.html", shadowOf(web).getLastLoadedUrl());
	}
}
