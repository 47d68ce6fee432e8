/*
 * Exercises registration, login by phone or account name, password reset, country codes, the baby
 * profile, the avatar, the account page, log-out and the splash screen's choice of next screen.
 * All of these go through one CloudServer per class, whose address is set in the feeder.cloud
 * property before any CloudDao is built. register, reset, login and signUp fill and tap the real
 * screens. signUp goes on until the first login opens UserInfoActivity, and restart clears the
 * in-memory user and reruns the application's onCreate. Because every test shares the server, each
 * one uses its own phone number.
 */
package com.syravan.feeder.act.user;

import static com.syravan.feeder.Screens.dialog;
import static com.syravan.feeder.Screens.idle;
import static com.syravan.feeder.Screens.prompt;
import static com.syravan.feeder.Screens.text;
import static com.syravan.feeder.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galridor.country.CountryPageActivity;
import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.AccountInfoActivity;
import com.syravan.feeder.act.BabyInfoActivity;
import com.syravan.feeder.act.BabyViewActivity;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.SplashActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.User;
import com.syravan.feeder.launch.PhoneApps;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.stub.cloud.CloudServer;
import com.syravan.feeder.utils.ExternalStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each from its screen, through CloudDao against the cloud stand-in. CloudDao
 * builds its hosts once per Robolectric sandbox, from feeder.cloud: the extra instrumented package
 * gives this class a sandbox of its own, so they are built here, after the stand-in is up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syravan.feeder.stub.cloud")
public class AccountJobsTest {
	private static CloudServer cloud;
	/**
	 * The property's previous value, put back by stopCloud, so later classes see what they saw
	 * before.
	 */
	private static String setting;
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startCloud() throws IOException {
		cloud = CloudServer.start(0, null);
		// System.setProperty returns the old value, or null when the property was not set.
		setting = System.setProperty("feeder.cloud", "http://127.0.0.1:" + cloud.port());
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
		// A null earlier value means the property was not set at all, so it is cleared instead of
		// being set to null.
		if (setting == null) {
			System.clearProperty("feeder.cloud");
		} else {
			System.setProperty("feeder.cloud", setting);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private String says(int id) {
		return app.getString(id);
	}

	private static boolean toasted(String text) {
		// Called on the expected text, so this gives false when no toast has been shown yet.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The screen (or the action, for another app) asked for last since the previous look, "" when none. */
	private static String started(Activity activity) {
		String name = "";
		// Drains every queued start and keeps the last one. An implicit intent has no component,
		// so its action stands in for a class name. With two starts queued, this returns the
		// second, and the next call returns "".
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			name = next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
		}
		return name;
	}

	private static <T extends Activity> T screen(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Fills the register screen for a number, asking for its code, and taps Register. */
	private RegistActivity register(RegistActivity regist, String number, String password) throws InterruptedException {
		type(regist, R.id.login_name_et, number);
		tap(regist, R.id.send_code_tv);
		// The button shows a countdown such as 59s only after the code request went through, so
		// the code is then readable from cloud.lastCode().
		until(() -> text(regist, R.id.send_code_tv).matches("\\d+s"));
		type(regist, R.id.code_et, cloud.lastCode());
		type(regist, R.id.pwd_et, password);
		type(regist, R.id.confirm_pwd_et, password);
		tap(regist, R.id.next_tv);
		// Registration ends in a prompt either way, success or refusal, so callers assert which
		// one it was.
		until(() -> !prompt().isEmpty());
		return regist;
	}

	/** Fills the forgot-password screen for a number, with the code texted to it, and taps Next. */
	private ForgetPwdActivity reset(String number, String password) throws InterruptedException {
		ForgetPwdActivity reset = screen(ForgetPwdActivity.class);
		type(reset, R.id.login_name_et, number);
		// Earlier toasts are cleared so that only a new code_success toast ends the wait.
		ShadowToast.reset();
		tap(reset, R.id.send_code_tv);
		until(() -> toasted(says(R.string.code_success)));
		type(reset, R.id.code_et, cloud.lastCode());
		type(reset, R.id.pwd_et, password);
		type(reset, R.id.confirm_pwd_et, password);
		tap(reset, R.id.next_tv);
		return reset;
	}

	private LoginActivity login(boolean byAccountName, String name, String password) {
		LoginActivity login = screen(LoginActivity.class);
		if (byAccountName) {
			// Switches the screen to login by account name, which takes the number with its
			// dialling code.
			tap(login, R.id.login2_tv);
		}
		type(login, R.id.login_name_et, name);
		type(login, R.id.login_pwd_et, password);
		tap(login, R.id.login_tv);
		return login;
	}

	/** Registers and logs in a +86 number (the first login, which asks for the baby next). */
	private User signUp(String number, String password) throws InterruptedException {
		register(screen(RegistActivity.class), number, password);
		LoginActivity login = login(false, number, password);
		until(() -> started(login).equals(UserInfoActivity.class.getName()));
		return app.getCurrentUser();
	}

	/** The app's process starts again: only what it stored is left. */
	private void restart() {
		// Only the in-memory user is dropped, so the user the app stored survives, as it would
		// when the process starts again.
		app.currentUser = null;
		CloudDao.getInstance(app).setUser(null);
		app.onCreate();
	}

	private static void pickDate(int year, int month, int day) {
		Dialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, day);
		picker.findViewById(R.id.ok_tv).performClick();
	}

	@Test
	public void registerWithTheTextedCodeThenBackToLogin() throws Exception {
		RegistActivity regist = register(screen(RegistActivity.class), "13800000001", "secret1");
		assertEquals(says(R.string.regist_success), prompt());
		// Sixty seconds run the resend countdown to its end, and the button reads get_code again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(says(R.string.get_code), text(regist, R.id.send_code_tv));
		dialog().findViewById(R.id.tv_ok).performClick();
		idle(0.1);
		assertEquals(LoginActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		// After the one Login start was taken on the previous line, nothing else may be queued.
		assertEquals("one Login screen", "", started(regist));
		assertTrue(regist.isFinishing());
		LoginActivity login = screen(LoginActivity.class);
		// The login screen that opens next is already filled with the number and password just
		// registered.
		assertEquals("13800000001", text(login, R.id.login_name_et));
		assertEquals("secret1", text(login, R.id.login_pwd_et));
	}

	@Test
	public void firstLoginAsksForTheBabyThenTheMainScreenAndIsRemembered() throws Exception {
		signUp("13800000002", "secret2");
		UserInfoActivity info = screen(UserInfoActivity.class);
		type(info, R.id.baby_name_et, "Mia");
		tap(info, R.id.birth_et);
		pickDate(2025, 5, 1);
		tap(info, R.id.radioButton2);
		tap(info, R.id.next_tv);
		until(() -> started(info).equals(MainActivity.class.getName()));

		// the server keeps the profile: the next login, by account name, goes straight to the main screen
		assertEquals("13800000002", text(screen(LoginActivity.class), R.id.login_name_et));
		LoginActivity again = login(true, "+8613800000002", "secret2");
		until(() -> started(again).equals(MainActivity.class.getName()));
		User user = app.getCurrentUser();
		assertEquals("Mia 2025-6-1 1", user.getNickName() + " " + user.getYear() + "-" + user.getMonth() + "-"
				+ user.getDay() + " " + user.getSex());
	}

	@Test
	public void pickedCountryGivesTheDiallingCode() throws Exception {
		RegistActivity regist = screen(RegistActivity.class);
		tap(regist, R.id.country_tv);
		IntentForResult asked = shadowOf(regist).getNextStartedActivityForResult();
		assertEquals(CountryPageActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The register screen waits for request code 0, and the country page answers with result
		// code 1.
		assertEquals(0, asked.requestCode);
		CountryPageActivity page = Robolectric.buildActivity(CountryPageActivity.class, asked.intent).setup().get();
		type(page, com.galridor.country.R.id.et_put_identify, "united k");
		ListView list = page.findViewById(com.galridor.country.R.id.clCountry);
		// Row 1 of the list filtered by "united k" is the country picked.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(1, shadowOf(page).getResultCode());
		shadowOf(regist).receiveResult(asked.intent, 1, shadowOf(page).getResultIntent());
		assertEquals("United Kingdom  +44", text(regist, R.id.country_tv));

		// the number registers with that code, and the login screen keeps it
		register(regist, "7700900003", "secret3");
		assertEquals(says(R.string.regist_success), prompt());
		LoginActivity login = login(false, "7700900003", "secret3");
		assertEquals("United Kingdom  +44", text(login, R.id.country_tv));
		until(() -> started(login).equals(UserInfoActivity.class.getName()));
		// The dialling code picked on the register screen becomes part of the stored phone.
		assertEquals("+447700900003", app.getCurrentUser().getPhone());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		// a number with no account is told so, also on a phone where someone is signed in
		signUp("13800000013", "secret13");
		// 13800000014 was never registered, so reset is refused even with another account signed
		// in.
		reset("13800000014", "newpass");
		until(() -> prompt().equals(says(R.string.no_existed)));

		register(screen(RegistActivity.class), "13800000004", "oldpass");
		ForgetPwdActivity reset = reset("13800000004", "newpass");
		until(() -> prompt().equals(says(R.string.pwd_success)));
		dialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), started(reset));

		LoginActivity login = login(false, "13800000004", "newpass");
		until(() -> started(login).equals(UserInfoActivity.class.getName()));
	}

	@Test
	public void storedUserGoesFromSplashToMainAndItsFeedsUpload() throws Exception {
		User user = signUp("13800000005", "secret5");
		Feed feed = new Feed();
		feed.setUser_id(user.getId());
		// Saved one hour in the past for the signed-in user, so the upload after the restart has a
		// feed to send.
		feed.setTime(System.currentTimeMillis() - 3600000);
		SyravanSQLiteDao.getInstance(app).saveFeed(feed);

		restart();
		SplashActivity splash = screen(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), started(splash));
		// CloudService, started on the way, sends the feed signed as the stored user
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The saved feed no longer shows in this query once it has been uploaded.
		until(() -> SyravanSQLiteDao.getInstance(app).getFeeds(0, Long.MAX_VALUE, user.getId(), "0").isEmpty());
	}

	@Test
	public void babyProfileIsEditedOnTheServer() throws Exception {
		signUp("13800000006", "secret6");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BabyInfoActivity info = screen(BabyInfoActivity.class);
		type(info, R.id.login_name_et, "Leo");
		type(info, R.id.height_et, "68");
		type(info, R.id.weight_et, "7.5");
		tap(info, R.id.radioButton2);
		tap(info, R.id.birth_et);
		// Month 2 counts from 0, so the server keeps 2025-3-7, and the next login reads that back.
		pickDate(2025, 2, 7);
		tap(info, R.id.rightTextView);
		until(() -> toasted(says(R.string.upload_info_success)));

		LoginActivity login = login(false, "13800000006", "secret6");
		until(() -> started(login).equals(MainActivity.class.getName()));
		User user = app.getCurrentUser();
		assertEquals("Leo 2025-3-7 1 68 7.5", user.getNickName() + " " + user.getYear() + "-" + user.getMonth() + "-"
				+ user.getDay() + " " + user.getSex() + " " + user.getHeight() + " " + user.getWeight());
	}

	@Test
	public void avatarFromAlbumCameraOrDefaultIsUploaded() throws Exception {
		signUp("13800000007", "secret7");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BabyInfoActivity info = screen(BabyInfoActivity.class);

		// the album hands back the picked picture, the crop app the cropped bitmap, kept on the shared storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(info, R.id.ico_civ);
		dialog().findViewById(R.id.photoalbum).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xffcc3366);
		// The crop screen hands the bitmap back in the "data" extra.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> toasted(says(R.string.upload_img_success)));
		// the kept photo is read back with no file left open
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			assertTrue(ExternalStorageUtil.getImageExist(app, "head_portrait_" + app.getCurrentUser().getId()) != null);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		// the camera writes its photo to the file it was given and hands back nothing; that file is cropped
		Robolectric.setupContentProvider(PhoneApps.MediaStoreProvider.class, MediaStore.AUTHORITY);
		tap(info, R.id.ico_civ);
		dialog().findViewById(R.id.photograph).performClick();
		IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The photo is written where the capture intent asked for it. The result carries no data,
		// so the screen has to crop from that file.
		File photo = new File(Environment.getExternalStorageDirectory(), "syravan_img");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(photo), shadowOf(info).getNextStartedActivityForResult().intent.getData());

		// the default picture goes up at once
		ShadowToast.reset();
		tap(info, R.id.ico_civ);
		dialog().findViewById(R.id.go_default).performClick();
		until(() -> toasted(says(R.string.upload_img_success)));

		// the next login fetches the avatar from the ImageURL the server gave
		LoginActivity login = login(false, "13800000007", "secret7");
		until(() -> started(login).equals(UserInfoActivity.class.getName()));
		// A non-empty avatar shows the login fetched the picture the server kept.
		assertFalse(app.getCurrentUser().getAvatar().isEmpty());
	}

	@Test
	public void accountShowsThePhoneNumber() throws Exception {
		signUp("13800000008", "secret8");
		AccountInfoActivity account = screen(AccountInfoActivity.class);
		assertEquals("+8613800000008", text(account, R.id.mobile_et));
	}

	@Test
	public void logOutLeadsToLoginAndTheNextStartShowsLogin() throws Exception {
		signUp("13800000009", "secret9");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BabyViewActivity view = screen(BabyViewActivity.class);
		tap(view, R.id.logout_tv);
		dialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), started(view));
		assertTrue(view.isFinishing());
		// Logging out clears the stored login id, so the splash screen after restart has no one to
		// sign in.
		assertEquals("", AppContext.getLoginUserId(app));

		restart();
		SplashActivity splash = screen(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), started(splash));
	}

	@Test
	public void unsentWrongOrExpiredCodeIsRefused() throws Exception {
		RegistActivity regist = screen(RegistActivity.class);
		type(regist, R.id.login_name_et, "13800000010");
		// No code was requested for this number, so even a well-formed code is refused as
		// code_not.
		type(regist, R.id.code_et, "123456");
		type(regist, R.id.pwd_et, "secret10");
		type(regist, R.id.confirm_pwd_et, "secret10");
		tap(regist, R.id.next_tv);
		until(() -> prompt().equals(says(R.string.code_not)));

		tap(regist, R.id.send_code_tv);
		until(() -> text(regist, R.id.send_code_tv).matches("\\d+s"));
		// Chooses whichever of the two codes differs from the one actually sent, so the typed code
		// is always wrong.
		type(regist, R.id.code_et, cloud.lastCode().equals("123456") ? "654321" : "123456");
		tap(regist, R.id.next_tv);
		until(() -> prompt().equals(says(R.string.code_not_correct)));

		type(regist, R.id.code_et, cloud.lastCode());
		long life = cloud.codeLife;
		// With a code life of 0, the correct code counts as expired. The finally block puts the
		// life back for the tests that follow.
		cloud.codeLife = 0;
		try {
			tap(regist, R.id.next_tv);
			until(() -> prompt().equals(says(R.string.code_past)));
		} finally {
			cloud.codeLife = life;
		}
	}

	@Test
	public void takenPhoneIsRefused() throws Exception {
		register(screen(RegistActivity.class), "13800000011", "secret11");
		// A second registration of the same number gets the registered prompt.
		register(screen(RegistActivity.class), "13800000011", "secret11");
		assertEquals(says(R.string.registered), prompt());
	}

	@Test
	public void emptyFieldOrWrongPasswordIsTold() throws Exception {
		register(screen(RegistActivity.class), "13800000012", "secret12");
		// The empty password is caught on the screen with a toast, so no wait is needed. The wrong
		// password has to wait for the server's answer.
		login(false, "13800000012", "");
		assertTrue(toasted(says(R.string.input_name_pwd)));
		login(false, "13800000012", "wrong12");
		until(() -> prompt().equals(says(R.string.account_error)));
	}
}
