package com.syravan.feeder.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.syravan.feeder.MyApplication;
import com.syravan.feeder.act.user.LoginActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.fragment.HomeFragment;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.model.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class StartTest {

	private Intent splashLeadsTo() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void withoutStoredUserSplashLeadsToLogin() {
		assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
	}

	@Test
	public void withStoredUserSplashLeadsToMainWithFourTabs() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		User user = new User();
		user.setId("7");
		user.setLoginId("13800000000");
		SyravanSQLiteDao.getInstance(app).saveUser(user);
		app.setCurrentUser(user);

		Intent next = splashLeadsTo();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		Fragment home = main.getSupportFragmentManager().findFragmentById(com.syravan.feeder.R.id.contentLayout);
		assertTrue(home instanceof HomeFragment);
	}
}
