/*
 * Drives the feed reminder, day plan and night clock screens the way a user would, and checks what
 * each leaves in the database and the alarm manager. Each test gets a new user id, and its clock
 * starts at noon, so slots earlier in the day fall on tomorrow. Screens are built through open and
 * next, which idle the main looper after setup, and are ended through close, which first asserts
 * that the screen finished itself. Alarm times are read through scheduled as a map from alarm id
 * to time, and at takes the day offset first, then the hour and minute, as these tests use it.
 */
package com.syravan.feeder.act;

import static com.syravan.feeder.service.AlarmServiceTest.at;
import static com.syravan.feeder.service.AlarmServiceTest.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.launch.RealTabHostShadow;
import com.syravan.feeder.model.DayFeedItem;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.NightFeedItem;
import com.syravan.feeder.model.User;
import com.syravan.feeder.view.PickerView;

import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The reminder jobs through their screens; the phone's clock stands at 12:00 today. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syravan.feeder",
		shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})
public class FeedReminderJobsTest {
	// Counted up per test, so ids run j1, j2 and so on and no two tests share a user's rows.
	private static int users;
	private String userId;
	private SyravanSQLiteDao dao;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notices;

	@Before
	public void setUp() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// the DAO is one for the process: each test its own user
		userId = "j" + ++users;
		User user = new User();
		user.setId(userId);
		dao = SyravanSQLiteDao.getInstance(app);
		dao.saveUser(user);
		app.setCurrentUser(user);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		SystemClock.setCurrentTimeMillis(at(0, 12, 0));
	}

	// setup takes the screen to resumed; the idle after it runs what the main looper holds.
	// remindersDeletedBeforeTheAlarmServiceBinds does not use this method, so that idle never
	// happens there.
	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle(); // its services bind
		return screen;
	}

	/** Opens the screen that FROM started last. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns from the recorded starts, so the
		// next call sees another start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	private static void close(ActivityController<?> screen) {
		// A screen that does not call finish on its own fails here, before the remaining lifecycle
		// steps run.
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	// Values go in as text without leading zeros, so "12" and "2" are stored as "12:2".
	private static void setTime(PickerView hour, PickerView min, String h, String m) {
		hour.setValue(h);
		min.setValue(m);
	}

	private static TextView message(Dialog dialog) {
		return dialog.findViewById(R.id.tv_msg);
	}

	@Test
	public void reminderAddedTwoMinutesAheadNotifiesAndMainShowsIt() {
		open(MainActivity.class, null);
		FeedNotice2Activity list = open(FeedNotice2Activity.class, null).get();
		list.findViewById(R.id.rightImageView).performClick();
		ActivityController<FeedNoticeEditActivity> edit = next(list, FeedNoticeEditActivity.class);
		setTime(edit.get().findViewById(R.id.hour_pickview), edit.get().findViewById(R.id.min_pickview), "12", "2");
		((EditText) edit.get().findViewById(R.id.editText_title)).setText("Bottle");
		edit.get().findViewById(R.id.rightTextView).performClick();
		close(edit);

		FeedItem saved = dao.getFeedItems(userId).get(0);
		// Reminder alarms are keyed by "3" followed by the item id, parsed as a number: item 7 is
		// alarm 37.
		int id = Integer.parseInt("3" + saved.getId());
		assertEquals("12:2", saved.getAlarm_time());
		assertEquals(1, saved.getUsed());
		// With the switch on, saving schedules the alarm for today at 12:02, two minutes after the
		// clock.
		assertEquals(at(0, 12, 2), (long) scheduled(alarms).get(id));

		// opened again, saved with a blank title and left: the reminder keeps its alarm
		edit = open(FeedNoticeEditActivity.class, new Intent(list, FeedNoticeEditActivity.class).putExtra("id", saved.getId()));
		((EditText) edit.get().findViewById(R.id.editText_title)).setText(" ");
		edit.get().findViewById(R.id.rightTextView).performClick();
		// The save tap with a blank title is followed by a back press; the check after close shows
		// the alarm was neither moved nor removed.
		edit.get().onBackPressed();
		close(edit);
		assertEquals(at(0, 12, 2), (long) scheduled(alarms).get(id));

		// two minutes on, the phone sends the alarm
		SystemClock.setCurrentTimeMillis(at(0, 12, 2));
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();

		// The notice goes out under id 10000 with the title as its text, and the dialog puts the
		// same title before a fixed ending.
		assertEquals("Bottle", notices.getNotification(10000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Bottle 时间到了！", message(dialog).getText().toString());
		// Once fired, the reminder is due again at the same time the next day.
		assertEquals(at(1, 12, 2), (long) scheduled(alarms).get(id));
	}

	@Test
	public void reminderEditedWithSoundThenSwitchedOffThenDeleted() {
		FeedItem item = new FeedItem();
		item.setUser_id(userId);
		item.setTitle("Bottle");
		item.setAlarm_time("12:30");
		item.setAlarm_days("1111111");
		item.setUsed(1);
		// saveFeedItem returns the new row's id as a long; the cast stores it as the item's int
		// id.
		item.setID((int) dao.saveFeedItem(item));
		int id = Integer.parseInt("3" + item.getId());

		ActivityController<FeedNotice2Activity> list = open(FeedNotice2Activity.class, null);
		ListView rows = list.get().findViewById(R.id.listView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Paused and stopped as when another screen covers it; the same controller restarts it
		// further down.
		list.pause().stop();
		ActivityController<FeedNoticeEditActivity> edit = next(list.get(), FeedNoticeEditActivity.class);
		assertEquals("Bottle", ((EditText) edit.get().findViewById(R.id.editText_title)).getText().toString());

		edit.get().findViewById(R.id.notice_sound).performClick();
		ActivityController<NoticeItemSettingActivity> sounds = next(edit.get(), NoticeItemSettingActivity.class);
		ListView soundRows = sounds.get().findViewById(R.id.notice_listView);
		soundRows.performItemClick(soundRows.getChildAt(2), 2, 0);
		sounds.get().onBackPressed();
		sounds.pause();
		// The result comes back cancelled and without data, yet the edit screen shows the picked
		// melody, so the choice does not travel in the result's data.
		shadowOf(edit.get()).receiveResult(sounds.getIntent(), Activity.RESULT_CANCELED, null);
		close(sounds);
		TextView soundName = edit.get().findViewById(R.id.notice_sound).findViewById(R.id.item_title2);
		assertEquals(edit.get().getString(R.string.alarm_sound_melody), soundName.getText().toString());

		((PickerView) edit.get().findViewById(R.id.hour_pickview)).setValue("13");
		edit.get().findViewById(R.id.rightTextView).performClick();
		close(edit);
		FeedItem saved = dao.getFeedItem("" + item.getId(), userId);
		assertEquals("13:30", saved.getAlarm_time());
		// Sound 2 is the position of the row picked in the sound list.
		assertEquals(2, saved.getSound());
		TreeMap<Integer, Long> due = scheduled(alarms);
		assertEquals(1, due.size());
		// 13:30 is still ahead of noon, so the alarm is due today, and it is the only one in the
		// map.
		assertEquals(at(0, 13, 30), (long) due.get(id));

		list.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The icon in a row switches the reminder: off sets used to 0 and leaves no alarm
		// scheduled.
		rows.getChildAt(0).findViewById(R.id.item_icon2).performClick();
		assertEquals(0, dao.getFeedItem("" + item.getId(), userId).getUsed());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// A long press asks for confirmation; tv_ok removes the database row, the list row and any
		// alarm.
		rows.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(dao.getFeedItems(userId).isEmpty());
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void remindersDeletedBeforeTheAlarmServiceBinds() {
		for (String title : new String[] {"Bottle", "Milk"}) {
			FeedItem item = new FeedItem();
			item.setUser_id(userId);
			item.setTitle(title);
			item.setAlarm_time("12:30");
			item.setAlarm_days("1111111");
			dao.saveFeedItem(item);
		}
		NightFeedItem night = new NightFeedItem();
		night.setUser_id(userId);
		night.setAlarm_time("2:0");
		dao.saveNightFeedClock(night);
		DayFeedItem plan = new DayFeedItem();
		plan.setUser_id(userId);
		plan.setStart_time("0:0");
		plan.setEnd_time("23:59");
		plan.setInterval(1);
		dao.saveOrUpdateDayClock(plan);

		// each screen deletes before its alarm service is bound
		FeedNotice2Activity list = Robolectric.buildActivity(FeedNotice2Activity.class).create().start().resume().get();
		ListView rows = list.findViewById(R.id.listView);
		// Calling the listener directly needs no laid-out row, so the view passed is null and the
		// position is 0.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(1, dao.getFeedItems(userId).size());

		FeedNoticeActivity plans = Robolectric.buildActivity(FeedNoticeActivity.class).create().start().resume().get();
		// Long-pressing the view of id 0 and confirming deletes the reminder that was left, as the
		// empty list afterwards shows.
		plans.findViewById(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(dao.getFeedItems(userId).isEmpty());

		FeedNightActivity nights = Robolectric.buildActivity(FeedNightActivity.class).create().start().resume().get();
		rows = nights.findViewById(R.id.nightListView);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(dao.getNightFeedItems(userId).isEmpty());
	}

	@Test
	public void dayAndNightPlansSetTheirAlarms() {
		DayFeedItem plan = new DayFeedItem(); // as the login leaves it, switched on
		plan.setUser_id(userId);
		plan.setStart_time("0:0");
		plan.setEnd_time("23:59");
		plan.setInterval(1);
		plan.setUsed(1);
		dao.saveOrUpdateDayClock(plan);
		int planId = dao.getDayFeedItem(userId).getId();

		ActivityController<FeedNoticeActivity> plans = open(FeedNoticeActivity.class, null);
		plans.get().findViewById(R.id.day_rl).performClick();
		plans.pause().stop();
		ActivityController<FeedDayActivity> day = next(plans.get(), FeedDayActivity.class);
		day.get().findViewById(R.id.radioButton3).performClick(); // every 3 h
		day.get().findViewById(R.id.startTime).performClick();
		Dialog start = ShadowDialog.getLatestDialog();
		((PickerView) start.findViewById(R.id.hour_pickview)).setValue("6");
		start.findViewById(R.id.dialog_ok).performClick();
		// There is no save tap here: finishing the screen is all that happens before the alarms
		// below are checked.
		day.get().finish();
		close(day);

		// 6:00 to 23:59 every 3 h: 6, 9, 12, 15, 18 and 21 o'clock, those gone by tomorrow
		TreeMap<Integer, Long> due = scheduled(alarms);
		assertEquals(6, due.size());
		// Keys join "1", the plan id and the slot index: with plan id 4, slot 1 is "141". Slot 1
		// is 9:00, before noon, so it is due tomorrow; slot 3 is 15:00, due today.
		assertEquals(at(1, 9, 0), (long) due.get(Integer.parseInt("1" + planId + 1)));
		assertEquals(at(0, 15, 0), (long) due.get(Integer.parseInt("1" + planId + 3)));

		plans.restart().resume();
		plans.get().findViewById(R.id.night_rl).performClick();
		ActivityController<FeedNightActivity> night = next(plans.get(), FeedNightActivity.class);
		night.get().findViewById(R.id.rightImageView).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((PickerView) time.findViewById(R.id.hour_pickview)).setValue("2");
		time.findViewById(R.id.dialog_ok).performClick();

		List<NightFeedItem> nights = dao.getNightFeedItems(userId);
		assertEquals(1, nights.size());
		// The hour picker's "2" and the untouched minute are stored as "2:0".
		assertEquals("2:0", nights.get(0).getAlarm_time());
		// Night alarms are keyed by "2" plus the night item's id; at noon 2:00 has passed, so the
		// alarm is for tomorrow.
		assertEquals(at(1, 2, 0), (long) scheduled(alarms).get(Integer.parseInt("2" + nights.get(0).getId())));
	}
}
