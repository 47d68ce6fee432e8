package com.syravan.feeder.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.push.PushModel;

import com.syravan.feeder.act.PushBroadCastReceiver;
import com.syravan.feeder.stub.camera.CameraShadow;
import com.syravan.feeder.stub.cloud.CloudServer;
import com.syravan.feeder.stub.feeder.FeederDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part, with Robolectric as the host: starts the manifest's launcher activity (or the
 * activity named by -Dactivity=CLASS with the string extras -Dextra.NAME=VALUE, as "am start -n
 * CLASS --es NAME VALUE" would), lets the clock run, follows every
 * activity that the app starts, and for each screen prints its class and the texts it shows and
 * saves a PNG of it under target/screens/.
 * -Dsteps="tap:TEXT;press:TEXT;drag:ID=PIXELS;type:ID=TEXT;back;wait:SECONDS;boot" does what a
 * person's fingers would: tap the view that shows TEXT (or, for a button that shows no text, has that
 * id name), long-press it, drag the view with that id name (the app's, or Android's: a DatePicker's
 * year, month, day) up (-) or down, type into the EditText with that id name, press back, or wait
 * (alarms that come due meanwhile go off); picture:FILE names what the phone's camera sees and its
 * gallery holds (PhoneApps); boot restarts the
 * phone: its alarms are gone and BOOT_COMPLETED goes out. The phone's storage (preferences, databases, files) is kept in
 * target/phone between runs, as a phone keeps it between starts of the app; delete it for a new phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// instrumentedPackages: the app reads the phone's clock (System.currentTimeMillis), which runs as the launcher waits
@Config(instrumentedPackages = "com.syravan.feeder",
		shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class AppLauncher {
	private final File dir = new File("target/screens");
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int shots;
	private final Set<Notification> posted = new HashSet<>();
	private final Set<Toast> toasts = new HashSet<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	/** The picture the phone's camera sees and its gallery holds (step picture:FILE). */
	private File picture;

	@Test
	public void start() throws Exception {
		// the cloud stand-in (stubs/cloud), when the app's cloud setting (-Dfeeder.cloud) names a port of this machine
		String cloudBase = System.getProperty("feeder.cloud", "");
		CloudServer cloud = cloudBase.matches("http://(127\\.0\\.0\\.1|localhost):\\d+") ? CloudServer.start(
				Integer.parseInt(cloudBase.substring(cloudBase.lastIndexOf(':') + 1)), new File("target/cloud-stand-in.state")) : null;
		Application app = RuntimeEnvironment.getApplication();
		// a feeder lies next to the phone, whose Bluetooth is on
		FeederDevice feeder = FeederDevice.nearby(app);
		dir.mkdirs();
		// windows are laid out as the phone's window manager does: at their own size, kept on the
		// screen (a sheet placed below the screen's bottom edge sits at the bottom)
		System.setProperty("robolectric.windowManager.useRequestedSize", "true");
		Robolectric.setupContentProvider(PhoneApps.MediaStoreProvider.class, MediaStore.AUTHORITY);
		// the phone's clock shows today's date; from here it runs only as the launcher lets it
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the phone's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.restore(app);
		// the phone plays any sound the app hands its media player (Robolectric's knows none by itself)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		String name = System.getProperty("activity", "");
		Intent intent = name.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), System.getProperty(key));
			}
		}
		open(intent, -1);
		run(3);
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (stack.isEmpty()) {
				break;
			}
			if (step.startsWith("tap:")) {
				String what = step.substring(4);
				View view = find(root(), what);
				if (view == null) {
					// a button that shows no text: by its id name
					view = byId(what);
				}
				System.out.println("> tap " + what + (view == null ? ": not on screen" : ""));
				if (view != null && view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else if (view != null) {
					view.performClick();
				}
			} else if (step.startsWith("press:")) {
				View view = find(root(), step.substring(6));
				System.out.println("> press " + step.substring(6) + (view == null ? ": not on screen" : ""));
				if (view != null) {
					view.performLongClick();
				}
			} else if (step.startsWith("drag:")) {
				String[] kv = step.substring(5).split("=", 2);
				View view = byId(kv[0]);
				System.out.println("> drag " + kv[0] + " by " + kv[1] + (view == null ? ": not on screen" : ""));
				if (view != null) {
					// a finger: down, ten moves a twentieth of a second apart, a rest, then up
					float y = view.getHeight() / 2f;
					long t = SystemClock.uptimeMillis();
					for (int i = 0; i <= 11; i++) {
						int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
						MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, view.getWidth() / 2f,
								y + Float.parseFloat(kv[1]) * Math.min(i, 10) / 10, 0);
						view.dispatchTouchEvent(event);
						event.recycle();
						shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 10 ? 300 : 50));
					}
				}
			} else if (step.startsWith("type:")) {
				String[] kv = step.substring(5).split("=", 2);
				kv[1] = cloud == null ? kv[1] : kv[1].replace("$SMS", cloud.lastCode()); // the code texted last
				View view = byId(kv[0]);
				System.out.println("> type " + kv[1] + " into " + kv[0] + (view == null ? ": not on screen" : ""));
				if (view instanceof EditText) {
					((EditText) view).setText(kv[1]);
				}
			} else if (step.equals("back")) {
				System.out.println("> back");
				Dialog dialog = dialog();
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					top().onBackPressed();
				}
			} else if (step.startsWith("startservice:")) {
				// as "am startservice -n CLASS" would
				System.out.println("> start service " + step.substring(13));
				app.startService(new Intent().setClassName(app, step.substring(13)));
			} else if (step.startsWith("grant:")) {
				grant(step.substring(6).split(","));
			} else if (step.startsWith("feeder:")) {
				System.out.println("> the feeder: " + step.substring(7));
				feeder.act(step.substring(7));
			} else if (step.startsWith("enter:")) {
				// the Enter key in the EditText with that id name, which has the focus
				View view = byId(step.substring(6));
				System.out.println("> enter in " + step.substring(6) + (view == null ? ": not on screen" : ""));
				if (view != null) {
					view.requestFocus();
					shadowOf(top()).setCurrentFocus(view);
					view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
					view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
				}
			} else if (step.startsWith("push:")) {
				// the push service hands PushBroadCastReceiver a message (type,text,url) over the top screen
				String[] m = step.substring(5).split(",", 3);
				System.out.println("> push message " + step.substring(5));
				PushBroadCastReceiver push = PushBroadCastReceiver.getInstance();
				push.setContext(top());
				push.setEnabled(true);
				push.onReceive(app, new Intent().putExtra("PUSH_MODEL", new PushModel(m[0], m[1], m[2], m[2], m[2])));
			} else if (step.startsWith("picture:")) {
				picture = new File(step.substring(8));
				System.out.println("> the phone's camera sees and its gallery holds " + picture + (picture.isFile() ? "" : ": no such file"));
				continue;
			} else if (step.startsWith("camera:")) {
				System.out.println("> hold up to the camera: " + step.substring(7));
				CameraShadow.show(step.substring(7));
			} else if (step.startsWith("network:")) {
				// the phone's network goes off or on: its state, the broadcast, and (off) no connection gets out
				boolean on = step.equals("network:on");
				System.out.println("> network " + (on ? "on" : "off"));
				android.net.NetworkInfo.State state = on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED;
				android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.valueOf(state.name()), android.net.ConnectivityManager.TYPE_MOBILE, 0, on, state);
				org.robolectric.shadows.ShadowConnectivityManager net = shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
				net.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, info);
				net.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
				net.setActiveNetworkInfo(on ? info : null);
				for (String[] p : new String[][] {{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", "9"}, {"http.nonProxyHosts", ""}}) {
					if (on) {
						System.clearProperty(p[0]);
					} else {
						System.setProperty(p[0], p[1]);
					}
				}
				app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			} else if (step.startsWith("location:")) {
				// the phone gets a location fix: LATITUDE,LONGITUDE
				String[] at = step.substring(9).split(",");
				System.out.println("> location " + step.substring(9));
				android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
				fix.setLatitude(Double.parseDouble(at[0]));
				fix.setLongitude(Double.parseDouble(at[1]));
				fix.setTime(System.currentTimeMillis());
				shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			} else if (step.startsWith("wait:")) {
				run(Integer.parseInt(step.substring(5)));
				continue;
			} else if (step.equals("boot")) {
				System.out.println("> boot");
				for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
					((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
				}
				app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			} else {
				continue;
			}
			run(1);
		}
		Phone.save(app);
	}

	/**
	 * The person allows permissions in the phone's settings, or answers the app's pending
	 * permission request with them.
	 */
	private void grant(String[] names) {
		String[] permissions = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			permissions[i] = "android.permission." + names[i].trim();
		}
		System.out.println("> allow " + String.join(", ", permissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
		if (request != null) {
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				results[i] = top().checkSelfPermission(request.requestedPermissions[i]);
			}
			top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
	}

	/** Lets the clock run second by second, following started and finished activities. */
	private void run(int seconds) throws IOException, InterruptedException {
		for (int i = 0; i < seconds; i++) {
			// the app's own threads get real time too
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			fireDueAlarms();
			notifications();
			follow();
		}
		show();
	}

	/** The phone's status bar: prints each notification with a title that the app posts. */
	private void notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
			if (posted.add(notification) && title != null) {
				System.out.println("> notification: " + title + ": "
						+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toasts.add(toast)) {
			System.out.println("> toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The phone's alarm clock: sends every alarm whose time has come. */
	private void fireDueAlarms() {
		boolean fired = true;
		while (fired) {
			fired = false;
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
				long now = alarm.type <= AlarmManager.RTC ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
				if (alarm.triggerAtTime <= now) {
					System.out.println("> alarm goes off");
					alarms().fireAlarm(alarm);
					shadowOf(Looper.getMainLooper()).idle();
					fired = true;
					break;
				}
			}
		}
	}

	private void follow() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// the same start as the caller made it, with its request code (-1: no result wanted)
			int requestCode = stack.isEmpty() ? -1 : shadowOf(top()).getNextStartedActivityForResult().requestCode;
			if (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("> the app asks the phone for " + next);
				ActivityResult answer = requestCode >= 0 ? PhoneApps.answer(app, next, picture) : null;
				if (answer != null) {
					// the phone's camera, gallery or crop screen comes over the app's and goes, with its answer
					System.out.println("> the phone's app hands back " + (answer.getResultCode() == Activity.RESULT_OK ? "the picture" : "nothing"));
					backTo(stack.get(stack.size() - 1).pause().stop(), next, answer.getResultCode(), answer.getResultData());
				}
				continue;
			}
			if (!stack.isEmpty()) {
				show();
			}
			open(next, requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(i);
				done.pause().stop().destroy();
				int requestCode = requestCodes.remove(done.get());
				if (i == stack.size() && !stack.isEmpty()) {
					backTo(stack.get(stack.size() - 1), requestCode >= 0 ? done.getIntent() : null,
							shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				}
			}
		}
	}

	/** The caller comes back on top, handed the result of request (null: it asked for none). */
	private static void backTo(ActivityController<? extends Activity> caller, Intent request, int resultCode, Intent data) {
		caller.restart();
		if (request != null) {
			shadowOf(caller.get()).receiveResult(request, resultCode, data);
		}
		caller.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) throws IOException {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.put(top(), requestCode);
			shadowOf(Looper.getMainLooper()).idle();
		} catch (ClassNotFoundException e) {
			System.out.println("> no such activity: " + intent.getComponent().getClassName());
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** The view with that id name on the top screen or dialog: the app's own, or Android's (a DatePicker's year, month, day). */
	private View byId(String name) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int id = res.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
		return root().findViewById(id != 0 ? id : res.getIdentifier(name, "id", "android"));
	}

	/** The dialog on top of the others that still show, if any. */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Prints the top screen's class and texts, and saves its picture (with a dialog over it, if one shows). */
	private void show() throws IOException {
		if (stack.isEmpty()) {
			System.out.println("== no screen");
			return;
		}
		Activity activity = top();
		System.out.println("== " + activity.getClass().getName());
		List<String> texts = new ArrayList<>();
		View decor = activity.getWindow().getDecorView();
		texts(decor, texts);
		Dialog dialog = dialog();
		View over = dialog != null ? dialog.getWindow().getDecorView() : null;
		if (over != null) {
			texts.add("[dialog]");
			texts(over, texts);
		}
		for (String text : texts) {
			System.out.println("   " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (over != null) {
			canvas.drawARGB(120, 0, 0, 0);
			// where the phone's window manager placed it
			int[] at = new int[2];
			int[] screen = new int[2];
			over.getLocationOnScreen(at);
			decor.getLocationOnScreen(screen);
			canvas.translate(at[0] - screen[0], at[1] - screen[1]);
			over.draw(canvas);
		}
		File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png);
	}

	private static void texts(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The shown view whose text is TEXT, or its nearest clickable ancestor (or list row). */
	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View v = view;
			while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			return v;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
