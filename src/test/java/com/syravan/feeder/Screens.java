package com.syravan.feeder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syravan.feeder.service.CloudDao;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
