package com.syravan.feeder.act;

import static com.syravan.feeder.Screens.idle;
import static com.syravan.feeder.Screens.open;
import static com.syravan.feeder.Screens.tab;
import static com.syravan.feeder.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.user.LoginActivity;
import com.syravan.feeder.act.user.RegistActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.fragment.DataFragment1;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.model.Angle;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.service.CloudService;
import com.syravan.feeder.stub.cloud.CloudServer;
import com.syravan.feeder.stub.feeder.FeederDevice;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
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
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The records jobs: CloudService's uploads and the record screens, against the cloud stand-in (its
 * state in a file, as the launcher keeps it) and the feeder stand-in. Records on other days than
 * today are saved through the app's DAO, as BLEService saves a feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class RecordsJobsTest {
	private static final long DAY = 86400000L;
	// Shared by every test in the class: started in startCloud and stopped in stopCloud.
	private static CloudServer cloud;
	// The cloud server's state file; deviceInfoGoesOnceALocationArrives reads it directly to see
	// what the server has stored.
	private static File state;
	// Static so it keeps counting across the per-test instances JUnit creates, which gives each
	// test its own account; the first test signs up as 13900000001.
	private static int numbers;
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private User user;

	@BeforeClass
	public static void startCloud() throws IOException {
		// createTempFile only reserves a unique name; deleting it at once leaves no file at that
		// path when the server starts.
		state = File.createTempFile("cloud", ".state");
		state.delete();
		// The port the server really listens on is read back with cloud.port() in signUp.
		cloud = CloudServer.start(0, state);
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
		state.delete();
	}

	@Before
	public void signUp() throws InterruptedException {
		// These host fields are static, so they are pointed at the local server before any screen
		// or service sends a request.
		CloudDao.FEEDER_BASIC_HOST_IP = CloudDao.GEE_BASIC_HOST_IP = "http://127.0.0.1:" + cloud.port();
		// Granted up front so that location and storage permission checks in the screens and
		// CloudService pass without a prompt.
		shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE");
		// Pads the counter to four digits, for example 3 gives "13900000003".
		String number = "1390000" + String.format("%04d", ++numbers);
		RegistActivity regist = screen(RegistActivity.class);
		type(regist, R.id.login_name_et, number);
		regist.findViewById(R.id.send_code_tv).performClick();
		// The send-code label turns into a seconds countdown such as "59s" only after the request
		// has been handled, so cloud.lastCode() is this number's code by then.
		until(() -> text(regist, R.id.send_code_tv).matches("\\d+s"));
		type(regist, R.id.code_et, cloud.lastCode());
		type(regist, R.id.pwd_et, "secret");
		type(regist, R.id.confirm_pwd_et, "secret");
		regist.findViewById(R.id.next_tv).performClick();
		// The dialog that follows a registration submit marks the sign-up as finished, so login is
		// tried only after that.
		until(() -> ShadowDialog.getLatestDialog() != null);
		LoginActivity login = screen(LoginActivity.class);
		type(login, R.id.login_name_et, number);
		type(login, R.id.login_pwd_et, "secret");
		login.findViewById(R.id.login_tv).performClick();
		// Login completes asynchronously; the current user is only read once the app has set it.
		until(() -> app.getCurrentUser() != null);
		user = app.getCurrentUser();
	}

	@After
	public void networkBack() {
		// Undoes the proxy settings from network(false), so a later test starts with a working
		// network; network(true) calls this too.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	private static <T extends Activity> T screen(Class<T> type) {
		// setup() takes the activity through create, start and resume, and the short idle lets
		// work the screen posts at start run before the caller looks at it.
		T activity = Robolectric.buildActivity(type).setup().get();
		idle(0.1);
		return activity;
	}

	/** The screen that row of the Data tab opens. */
	private static <T extends Activity> T fromDataTab(int row, Class<T> type) {
		MainActivity main = screen(MainActivity.class);
		// Index 2 selects the Data tab, whose rows open the record screens; open clicks the given
		// row and returns the screen it starts.
		tab(main, 2);
		return open(main, row, type).get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The phone's network goes off (no connection gets out) or on, and says so. */
	private void network(boolean on) {
		NetworkInfo.State s = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// DetailedState.valueOf(s.name()) works because DetailedState also has constants named
		// CONNECTED and DISCONNECTED.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(s.name()),
				ConnectivityManager.TYPE_MOBILE, 0, on, s);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		// Wi-Fi is cleared so that the mobile entry is the only connection the app can find.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With no active network, code that checks connectivity sees the phone as offline.
		shadowOf(manager).setActiveNetworkInfo(on ? info : null);
		if (on) {
			networkBack();
		} else {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "9");
			System.setProperty("http.nonProxyHosts", "");
		}
		// Receivers listening for connectivity changes learn of it here. This is what lets the
		// first test see unsent feeds go out once the network is back.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0.1);
	}

	/** Midnight of the day that is `days` from today, plus hours:minutes:seconds. */
	private static long at(int days, int hour, int min, int sec) {
		Calendar c = Calendar.getInstance();
		// For example, at(-1, 9, 0, 0) is 09:00 yesterday and at(0, 0, 0, 0) is today's midnight.
		return AppContext.getDateLong(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, hour, min, sec);
	}

	private void feedAt(long time) {
		Feed feed = new Feed();
		feed.setUser_id(user.getId());
		feed.setTime(time);
		// Only the user and time are set, so the feed is saved with the DAO's defaults, like a
		// feed from the device.
		SyravanSQLiteDao.getInstance(app).saveFeed(feed);
	}

	private int pending(String table) {
		SyravanSQLiteDao dao = SyravanSQLiteDao.getInstance(app);
		long end = Long.MAX_VALUE;
		// Each branch counts the user's records of one kind over all time with status "0", which
		// the tests treat as not yet sent. Any name other than "feed" or "uv", such as "pos",
		// counts posture errors.
		return table.equals("feed") ? dao.getFeeds(0, end, user.getId(), "0").size()
				: table.equals("uv") ? dao.getDisinfections(0, end, user.getId(), "0").size()
				: dao.getErrorPos(0, end, user.getId(), "0").size();
	}

	/** CloudService is told of new feeds, as BLEService tells it, and sends what the phone keeps. */
	private void upload() throws InterruptedException {
		app.startService(new Intent(app, CloudService.class).putExtra("op", "save_feed"));
		// The service is given time to send, then polled until every feed has been marked sent.
		idle(3.5);
		until(() -> pending("feed") == 0);
	}

	/** The feeds the cloud keeps for the days from today+from up to (not including) today+to. */
	private JSONObject cloudFeeds(int from, int to) throws InterruptedException {
		// A one-element array so that the callback lambda can hand the reply back to this thread.
		String[] reply = {null};
		CloudDao.getInstance(app).getFeedInfo(AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, at(from, 0, 0, 0)),
				AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, at(to, 0, 0, 0)), data -> reply[0] = data);
		until(() -> reply[0] != null);
		try {
			// The reply's "data" object is keyed by day string; the first test expects a value
			// such as "09:15" for a single feed.
			return new JSONObject(reply[0]).getJSONObject("data");
		} catch (Exception e) {
			// A reply that is not JSON fails the test with the reply text as the message.
			throw new AssertionError(reply[0], e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField only looks at the runtime class itself, so the field must be
			// declared there and not in a superclass.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The times PathView draws, one "a,b" a day. */
	private static List<String> drawn(Object pathView) {
		List<String> days = new ArrayList<>();
		// Each day is an array of times. {"08:00", "20:30"} becomes "08:00,20:30", and an empty
		// array becomes "".
		for (String[] day : (List<String[]>) field(pathView, "data")) {
			days.add(String.join(",", day));
		}
		return days;
	}

	@Test
	public void recordsUploadAtStartAfterEachNewOneAndWhenTheNetworkIsBack() throws Exception {
		// Saved before the main screen exists, so it can only reach the cloud through the upload
		// at start.
		feedAt(at(-2, 9, 15, 0));
		AppContext.putSharedPreferencesStringKey(app, "ADDR", FeederDevice.MAC);
		FeederDevice feeder = FeederDevice.nearby(app);
		screen(MainActivity.class);
		// Gives the start-up connection and its first upload time to run.
		idle(6);
		// at the start: the feed kept from before
		until(() -> pending("feed") == 0);
		// A one-day window, two days ago, whose only time is the 09:15 feed.
		assertEquals("09:15", cloudFeeds(-2, -1).getString(AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, at(-2, 0, 0, 0))));

		// each new record, a wrong posture here, is sent as it comes
		feeder.tilt(40, false);
		// A 40-degree tilt makes the device report a wrong posture, which must be sent without any
		// other trigger.
		until(() -> pending("pos") == 0);

		// no network: the feed stays unsent, and goes when the network is back
		network(false);
		feeder.feed();
		idle(3);
		// The feed was saved while offline and is still unsent.
		assertEquals(1, pending("feed"));
		network(true);
		idle(1.5);
		until(() -> pending("feed") == 0);
		String today = AppContext.getDateStr(AppContext.DATE_FORMAT_DAY, at(0, 0, 0, 0));
		// Starting one millisecond before today's midnight with a null status returns today's
		// feeds whatever their status; the first is the one the feeder just sent.
		long fed = SyravanSQLiteDao.getInstance(app).getFeeds(at(0, 0, 0, 0) - 1, Long.MAX_VALUE, user.getId(), null).get(0).getTime();
		// The cloud keeps that feed under today as its hours and minutes.
		assertEquals(AppContext.getDateStr(AppContext.DATE_FORMAT_HOUR_MIN, fed), cloudFeeds(0, 1).getString(today));
	}

	/** A record of each kind at that time, saved as BLEService saves them. */
	private void recordsAt(long time) {
		feedAt(time);
		Disinfection uv = new Disinfection();
		uv.setUser_id(user.getId());
		uv.setStart_time(time);
		uv.setEnd_time(time + 60000);
		SyravanSQLiteDao.getInstance(app).saveDisinfection(uv);
		Angle wrong = new Angle();
		wrong.setUser_id(user.getId());
		wrong.setTime(time);
		SyravanSQLiteDao.getInstance(app).saveAngle(wrong);
	}

	@Test
	public void recordsSavedWhileAnUploadAwaitsItsAnswerStayToBeSent() throws Exception {
		// A plain start, with no op, so the service is running before the uploads are asked for.
		app.startService(new Intent(app, CloudService.class));
		idle(3.5);
		recordsAt(at(-1, 9, 0, 0));
		for (String op : new String[] {"save_feed", "save_disinfection", "save_error_pos"}) {
			app.startService(new Intent(app, CloudService.class).putExtra("op", op));
		}
		idle(1.1);
		// the three uploads are on their way; new records come before their answers
		recordsAt(at(0, 0, 0, 1));
		// Exactly one of each kind is left: yesterday's records were marked sent, while the
		// records saved after the requests left stay unsent when the answers arrive.
		until(() -> pending("feed") == 1 && pending("uv") == 1 && pending("pos") == 1);
	}

	@Test
	public void deviceInfoGoesOnceALocationArrives() throws Exception {
		// a service that ends before any fix asks for no more fixes
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Counts the location listeners before the service, so the check compares against this
		// number rather than assuming it is zero.
		int asking = shadowOf(locations).getLocationUpdateListeners().size();
		Robolectric.buildService(CloudService.class).create().destroy();
		assertEquals(asking, shadowOf(locations).getLocationUpdateListeners().size());
		app.startService(new Intent(app, CloudService.class));
		idle(0.5);
		// ISO-8859-1 maps every byte to a character, so the state file can be searched as text
		// whatever it holds; no fix means no longitude yet.
		assertFalse(new String(Files.readAllBytes(state.toPath()), StandardCharsets.ISO_8859_1).contains("121.47"));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// Polls until the longitude from the simulated fix shows up in the cloud's saved state.
		until(() -> {
			try {
				return new String(Files.readAllBytes(state.toPath()), StandardCharsets.ISO_8859_1).contains("121.47");
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The texts the screen shows, in order. */
	private static List<String> shown(View view, List<String> out) {
		// Only visible, non-empty text views are collected; the walk is depth-first, in child
		// order.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<String> shown(Activity activity) {
		return shown(activity.getWindow().getDecorView(), new ArrayList<>());
	}

	private static String day(int days) {
		// A day in the DATE_FORMAT_DAY_INT format, as the list rows show dates.
		return AppContext.getDateStr(AppContext.DATE_FORMAT_DAY_INT, at(days, 0, 0, 0));
	}

	@Test
	public void milkHistoryShowsTheScansNewestFirstAndSaysWhenThereAreNone() throws Exception {
		app.startService(new Intent(app, CloudService.class));
		MilkRecordActivity none = fromDataTab(R.id.urine_point_distribution_rl, MilkRecordActivity.class);
		// Before any scan, the screen shows the no-history message.
		until(() -> shown(none).contains(app.getString(R.string.no_milk_history)));

		int[] added = {0};
		for (String code : new String[] {"6901234567892", "6912345678902"}) {
			// Each code is added and its callback awaited before the next, and the counter is
			// reset, so the two scans are stored in a known order.
			CloudDao.getInstance(app).addMilakBrandByCode(code, data -> added[0]++);
			until(() -> added[0] > 0);
			added[0] = 0;
			Thread.sleep(1100); // scans a second apart
		}
		MilkRecordActivity record = fromDataTab(R.id.urine_point_distribution_rl, MilkRecordActivity.class);
		until(() -> record.findViewById(R.id.listView) != null);
		// The header shows the brand of the newest scan, the second code.
		assertEquals("Northbrook", text(record, R.id.brand_tv));
		ListView list = record.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// Index 1 is the earlier scan, dated today like the other, and index 0 is the later one,
		// so the list runs newest first.
		View last = list.getAdapter().getView(1, null, list);
		assertEquals("Little Meadow", text(last, R.id.item_title1));
		assertEquals(day(0), text(last, R.id.item_title5));
		assertEquals("Northbrook", text(list.getAdapter().getView(0, null, list), R.id.item_title1));
	}

	@Test
	public void feedTimesChartShowsFiveDaysFromTheCloudOrThePhoneAndMovesByFive() throws Exception {
		// The chart shows days -4 to 0. Day -4's 23:59:59 is drawn as "23:59", days -3 and -2 are
		// "", and day -5's feed falls outside.
		feedAt(at(-5, 12, 0, 0));
		feedAt(at(-4, 23, 59, 59));
		feedAt(at(-1, 8, 0, 0));
		feedAt(at(-1, 20, 30, 0));
		feedAt(at(0, 0, 0, 0));
		upload();
		FeedStat2Activity chart = fromDataTab(R.id.urine_statistics_rl, FeedStat2Activity.class);
		Object pv = chart.findViewById(R.id.pv);
		until(() -> field(pv, "data") != null);
		assertArrayEquals(new Object[] {"23:59", "", "", "08:00,20:30", "00:00"}, drawn(pv).toArray());
		assertEquals(AppContext.getDateStr(AppContext.DATE_FORMAT_MONTH_DAY, at(-4, 0, 0, 0)), text(chart, R.id.time1_tv));
		// Going back five days shows days -9 to -5, so day -5's 12:00 lands in the last slot,
		// index 4.
		chart.findViewById(R.id.last_bt).performClick();
		until(() -> drawn(pv).get(4).equals("12:00"));
		assertEquals(AppContext.getDateStr(AppContext.DATE_FORMAT_MONTH_DAY, at(-5, 0, 0, 0)), text(chart, R.id.time5_tv));
		// Going forward again restores days -4 to 0, where index 3 is yesterday's two feeds.
		chart.findViewById(R.id.next_bt).performClick();
		until(() -> drawn(pv).get(3).equals("08:00,20:30"));

		// no network: the phone's own records, in the chart that Home's last-feed tile opens
		network(false);
		// Offline, the chart opened from Home builds the same five days from the phone's own
		// records.
		FeedStat2Activity offline = open(screen(MainActivity.class), R.id.last_layout, FeedStat2Activity.class).get();
		Object local = offline.findViewById(R.id.pv);
		assertArrayEquals(new Object[] {"23:59", "", "", "08:00,20:30", "00:00"}, drawn(local).toArray());
	}

	/** Feed analysis from the phone, then from the cloud: per day, day (06:00-18:00) and night. */
	private void analysis(String perDay, String day, String night) throws InterruptedException {
		// Offline first, so the phone's records are checked, then online, so the cloud's figures
		// are checked against the same values.
		for (boolean on : new boolean[] {false, true}) {
			network(on);
			FeedAnalyzeActivity analysis = fromDataTab(R.id.point_prediction, FeedAnalyzeActivity.class);
			// Waits until the count has been filled in, which is when its text ends with the times
			// unit.
			until(() -> text(analysis, R.id.t1TextView).endsWith(app.getString(R.string.times)));
			assertEquals(perDay + app.getString(R.string.times), text(analysis, R.id.t1TextView));
			assertEquals(day, text(analysis, R.id.time1TextView));
			assertEquals(night, text(analysis, R.id.time2TextView));
		}
	}

	@Test
	public void feedAnalysisCountsTheWeeksFeedsPerDayByDayAndNight() throws Exception {
		// Days -6 to 0 make the week. One feed at 06:00 and one at 23:00 each day give 2 a day: 1
		// by day and 1 by night.
		for (int d = -6; d <= 0; d++) {
			feedAt(at(d, 6, 0, 0)); // day starts at 06:00
			feedAt(at(d, 23, 0, 0));
		}
		// One second before day -6 begins, so it must not be counted.
		feedAt(at(-7, 23, 59, 59)); // the week before
		upload();
		analysis("2", "1", "1");
		for (int d = -6; d <= 0; d++) {
			// Adding 18:00 each day gives 3 a day, and night becomes 2, so 18:00 counts as night
			// while 06:00 counts as day.
			feedAt(at(d, 18, 0, 0)); // night starts at 18:00
		}
		upload();
		analysis("3", "1", "2");
	}

	@Test
	public void feedCountsChartShowsSevenDaysAndEmptyOnesAsNone() throws Exception {
		// Over days -6 to 0, yesterday has two feeds and today one; day -7 is outside. This gives
		// {0, 0, 0, 0, 0, 2, 1}, with index 0 labelled day -6.
		feedAt(at(-1, 9, 0, 0));
		feedAt(at(-1, 13, 0, 0));
		feedAt(at(0, 0, 0, 0));
		feedAt(at(-7, 23, 59, 59));
		upload();
		FeedStatActivity stat = screen(FeedStatActivity.class);
		Object chart = stat.findViewById(R.id.columChartView);
		until(() -> field(chart, "data") != null);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 2, 1}, field(chart, "data"));
		assertEquals(AppContext.getDateStr(AppContext.DATE_FORMAT_MONTH_DAY, at(-6, 0, 0, 0)), ((String[]) field(chart, "xdata"))[0]);
		// One week back covers days -13 to -7, which puts day -7's feed at index 6.
		stat.findViewById(R.id.lastImage1View).performClick();
		until(() -> ((int[]) field(chart, "data"))[6] == 1);
		stat.findViewById(R.id.nextImage1View).performClick();
		until(() -> ((int[]) field(chart, "data"))[5] == 2);

		network(false);
		// Offline, a new screen counts the same seven days from the phone.
		Object local = screen(FeedStatActivity.class).findViewById(R.id.columChartView);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 2, 1}, field(local, "data"));
	}

	@Test
	public void otherStatsListPostureErrorsAndDisinfectionsOfTheWeek() throws Exception {
		SyravanSQLiteDao dao = SyravanSQLiteDao.getInstance(app);
		Angle wrong = new Angle();
		wrong.setUser_id(user.getId());
		wrong.setAngle(40);
		wrong.setTime(at(-2, 8, 30, 0));
		dao.saveAngle(wrong);
		Disinfection uv = new Disinfection();
		uv.setUser_id(user.getId());
		uv.setStart_time(at(-3, 10, 0, 0));
		// A cycle of 15 minutes 30 seconds, shown in the list as "15".
		uv.setEnd_time(at(-3, 10, 15, 30));
		dao.saveDisinfection(uv);
		upload();
		// Both records must reach the cloud before the online pass reads them there.
		until(() -> pending("pos") == 0 && pending("uv") == 0);

		// Online first, from the cloud, then offline, from the phone; both must show the same one
		// posture error and one cycle.
		for (boolean on : new boolean[] {true, false}) {
			network(on);
			OtherStatActivity stats = screen(OtherStatActivity.class);
			// The total line begins with the count, here one posture error.
			until(() -> text(stats, R.id.totalTextView).startsWith("1 "));
			ListView posture = stats.findViewById(R.id.data1ListView);
			assertEquals("08:30", text(posture.getAdapter().getView(0, null, posture), R.id.item_title3));
			ListView cycles = stats.findViewById(R.id.data2ListView);
			until(() -> cycles.getAdapter() != null && cycles.getAdapter().getCount() == 1);
			View row = cycles.getAdapter().getView(0, null, cycles);
			assertEquals("15", text(row, R.id.item_title1));
			assertEquals(day(-3), text(row, R.id.item_title4));
			// With records present, the empty message stays hidden.
			assertEquals(View.GONE, stats.findViewById(R.id.emptyTextView).getVisibility());
		}
	}

	@Test
	public void dataPagerHostedInTheMainScreenShowsItsThreePages() throws Exception {
		feedAt(at(-1, 9, 0, 0));
		feedAt(at(0, 0, 0, 0));
		Disinfection uv = new Disinfection();
		uv.setUser_id(user.getId());
		uv.setStart_time(at(-1, 10, 0, 0));
		uv.setEnd_time(at(-1, 10, 20, 0));
		SyravanSQLiteDao.getInstance(app).saveDisinfection(uv);
		MainActivity main = screen(MainActivity.class);
		DataFragment1 pager = new DataFragment1();
		// commitNow attaches the fragment at once, so its view exists before idle and the lookups
		// below.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
		idle(0.5);
		ViewPager pages = pager.getView().findViewById(R.id.viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		Object chart = pager.getView().findViewById(R.id.columChartView);
		// Yesterday's feed and today's feed fill the last two of the seven days.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 1, 1}, field(chart, "data"));
		float[] cursor = new float[9];
		((ImageView) pager.getView().findViewById(R.id.imageView)).getImageMatrix().getValues(cursor);
		// The tab cursor's matrix has no x translation while the first page is shown.
		assertEquals(0, cursor[Matrix.MTRANS_X], 0); // under the first tab

		// Clicking the third tab's label selects page index 2.
		pager.getView().findViewById(R.id.textViewThree).performClick();
		idle(0.5);
		assertEquals(2, pages.getCurrentItem());
		// The last child of the pager is taken as page three, the one just selected.
		View three = pages.getChildAt(pages.getChildCount() - 1);
		ListView cycles = three.findViewById(R.id.data2ListView);
		assertEquals(1, cycles.getAdapter().getCount());
		// The 20-minute cycle from yesterday is listed as "20".
		assertEquals("20", text(cycles.getAdapter().getView(0, null, cycles), R.id.item_title1));
	}
}
