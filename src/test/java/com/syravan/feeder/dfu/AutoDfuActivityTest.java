/*
 * Runs AutoDfuActivity against a nearby FeederDevice and checks that a firmware update is handed
 * to DfuService and that the activity finishes with a cancelled result. The firmware asset is
 * first copied to a file in the app's files directory; that path and the feeder's MAC go in as the
 * path and devAdd extras.
 */
package com.syravan.feeder.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.model.User;
import com.syravan.feeder.stub.feeder.FeederDevice;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoDfuActivityTest {

	@Test
	public void updateReachesDfuServiceAndReturnsTheFeedersRefusal() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		User user = new User();
		user.setId("dfu");
		app.setCurrentUser(user);
		FeederDevice.nearby(app);
		// as MainActivity.upgradeRom does: the firmware asset copied to a file
		String path = new File(app.getFilesDir(), "NP_v03.hex").getPath();
		AppContext.copyFilesFassets(app, "NP_v03.hex", path);

		Intent intent = new Intent(app, AutoDfuActivity.class)
				.putExtra("path", path).putExtra("devAdd", FeederDevice.MAC);
		AutoDfuActivity dfu = Robolectric.buildActivity(AutoDfuActivity.class, intent).setup().get();
		assertEquals(DfuService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Each round sleeps 50 real milliseconds and then runs 100 ms of main-looper work, for at
		// most 300 rounds (about 15 seconds of real waiting); the loop stops as soon as the
		// activity is finishing.
		for (int i = 0; i < 300 && !dfu.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(dfu.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dfu).getResultCode());
	}
}
