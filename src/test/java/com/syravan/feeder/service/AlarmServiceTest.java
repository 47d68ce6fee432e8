/*
 * Sets the phone's clock to a fixed time, saves reminders for a fresh user and checks the alarms
 * AlarmService schedules, as read back from ShadowAlarmManager. scheduled maps each alarm's id
 * extra to its trigger time. The expected ids are "3" followed by the reminder id, with the
 * weekday slot appended for weekly reminders: reminder 5 gives 35 when daily, and 350 and 356 for
 * Monday and Sunday. Reminders are saved before they are scheduled, because those ids come from
 * the database row.
 */
package com.syravan.feeder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.syravan.feeder.MyApplication;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.User;

import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app reads the phone's clock, which each test sets (instrumentedPackages lets it). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syravan.feeder")
public class AlarmServiceTest {
	private static int users;
	private MyApplication app;
	private ShadowAlarmManager alarms;
	private String userId;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// the DAO is one for the process: each test its own user
		userId = "a" + ++users;
		User user = new User();
		user.setId(userId);
		SyravanSQLiteDao.getInstance(app).saveUser(user);
		app.setCurrentUser(user);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Today (plus days) at hour:min, local time. */
	public static long at(int days, int hour, int min) {
		Calendar c = Calendar.getInstance();
		// Only the time-of-day fields are replaced; the date comes from Calendar.getInstance, so a
		// call made after the clock is set gives times on the set day, and adding days rolls
		// correctly over month ends.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	private FeedItem reminder(String title, String time, String days, int used) {
		FeedItem item = new FeedItem();
		item.setUser_id(userId);
		item.setTitle(title);
		item.setAlarm_time(time);
		item.setAlarm_days(days);
		item.setUsed(used);
		// The id assigned on insert is written back, because the expected alarm ids are built from
		// it.
		item.setID((int) SyravanSQLiteDao.getInstance(app).saveFeedItem(item));
		return item;
	}

	/** Alarm id → when it goes off. */
	public static TreeMap<Integer, Long> scheduled(ShadowAlarmManager alarms) {
		TreeMap<Integer, Long> out = new TreeMap<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms with equal id extras collapse into one entry, so the size checks also catch
			// two alarms sharing an id; an alarm without an id extra is keyed -1.
			out.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1), alarm.triggerAtTime);
		}
		return out;
	}

	@Test
	public void dailyReminderIsDueTodayOrAfterMidnight() {
		SystemClock.setCurrentTimeMillis(at(0, 23, 50));
		AlarmService service = Robolectric.setupService(AlarmService.class);
		FeedItem late = reminder("late", "23:55", "1111111", 1);
		FeedItem early = reminder("early", "0:5", "1111111", 1);
		service.setFeedItemDailyAlarmClock(late);
		service.setFeedItemDailyAlarmClock(early);

		// With the clock at 23:50, 23:55 is still ahead and falls today, while 0:05 has already
		// passed today and moves to tomorrow.
		TreeMap<Integer, Long> due = scheduled(alarms);
		assertEquals(2, due.size());
		assertEquals(at(0, 23, 55), (long) due.get(Integer.parseInt("3" + late.getId())));
		assertEquals(at(1, 0, 5), (long) due.get(Integer.parseInt("3" + early.getId())));
	}

	@Test
	public void weeklyReminderGoesOffOnEachCheckedDay() {
		SystemClock.setCurrentTimeMillis(at(0, 12, 0));
		AlarmService service = Robolectric.setupService(AlarmService.class);
		FeedItem item = reminder("weekly", "8:0", "1000001", 1); // Monday and Sunday
		service.setFeedItemAlarmClock(item);

		TreeMap<Integer, Long> due = scheduled(alarms);
		assertEquals(2, due.size());
		int[] weekdays = {Calendar.MONDAY, Calendar.SUNDAY};
		int[] slots = {0, 6};
		for (int i = 0; i < 2; i++) {
			// the first such weekday at 8:00 that is still ahead
			int days = 0;
			// The clock is at noon, so today's 8:00 has always passed and days counts from
			// tomorrow; if today is Monday, the Monday alarm lands seven days ahead.
			while (at(days, 8, 0) <= at(0, 12, 0) || dayOfWeek(at(days, 8, 0)) != weekdays[i]) {
				days++;
			}
			assertEquals(at(days, 8, 0), (long) due.get(Integer.parseInt("3" + item.getId() + slots[i])));
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getIntExtra("repeat", 0));
		}

		// Cancelling the reminder must remove both weekday alarms, not just one.
		service.cancelFeedItemAlarmClock(item);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	private static int dayOfWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	@Test
	public void switchedOffReminderSetsNoAlarm() {
		SystemClock.setCurrentTimeMillis(at(0, 12, 0));
		AlarmService service = Robolectric.setupService(AlarmService.class);
		// With used set to 0, neither the daily nor the weekly path schedules anything, even
		// though 12:30 is still ahead of the noon clock.
		service.setFeedItemDailyAlarmClock(reminder("off", "12:30", "1111111", 0));
		service.setFeedItemAlarmClock(reminder("off weekly", "12:30", "1111111", 0));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootSetsEnabledRemindersAgainWithoutNotice() {
		SystemClock.setCurrentTimeMillis(at(0, 12, 0));
		FeedItem on1 = reminder("one", "13:0", "1111111", 1);
		FeedItem on2 = reminder("two", "9:0", "1111111", 1);
		reminder("off", "14:0", "1111111", 0);

		// Only the boot broadcast is sent, and idling the main looper delivers it. The enabled
		// reminders come back as in the daily case: 13:00 later today, 9:00 tomorrow, and the one
		// with used 0 not at all.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		TreeMap<Integer, Long> due = scheduled(alarms);
		assertEquals(2, due.size());
		assertEquals(at(0, 13, 0), (long) due.get(Integer.parseInt("3" + on1.getId())));
		assertEquals(at(1, 9, 0), (long) due.get(Integer.parseInt("3" + on2.getId())));
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(10000));
	}
}
