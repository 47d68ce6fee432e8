package com.syravan.feeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the job tests do on the phone's screens: let the clock run, read texts and prompts, await the cloud. */
public final class Screens {
	private Screens() {
	}

	public static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Lets the phone's clock run until the stand-ins' answers have come back and check holds. */
	public static void until(BooleanSupplier check) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			if (check.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
			idle(0.1);
		}
		fail("not in time");
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A phone on which a new user (of a random id) is logged in, allowed the location and storage. */
	public static User signedIn(MyApplication app) {
		User user = new User();
		user.setId(UUID.randomUUID().toString());
		SyravanSQLiteDao.getInstance(app).saveUser(user);
		app.setCurrentUser(user);
		shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.WRITE_EXTERNAL_STORAGE");
		return user;
	}

	/** Taps the main screen's tab at that place: 0 Home, 1 Helper, 2 Data, 3 Settings. */
	public static void tab(Activity main, int place) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(place).performClick();
		idle(0.1);
	}

	/** Taps that view and starts, as the phone does, the screen the tap asks for, which must be of that class. */
	public static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		idle(0.5);
		return screen;
	}

	/** The dialog on top, null when none shows. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The message of the prompt on top, "" when none shows. */
	public static String prompt() {
		TextView msg = dialog() == null ? null : dialog().findViewById(R.id.tv_msg);
		return msg == null ? "" : msg.getText().toString();
	}

	/** One call of the app's cloud client, its answer awaited. */
	public static String call(Consumer<CloudDao.DataCallback> request) throws InterruptedException {
		String[] reply = { null };
		request.accept(json -> reply[0] = json);
		until(() -> reply[0] != null);
		return reply[0];
	}
}
