/*
 * Drives the reminder list, the add and edit screens, the two sound pickers and the expand tab's
 * way into the reminders, as the user signed in through signedIn. start sets up an activity,
 * records its controller so tearDown destroys it, and runs the main looper for 300 ms. open taps a
 * view and starts whatever activity the tap asked for through start. Reminders are read back from
 * SyravanSQLiteDao by the user's id, and alarms from Robolectric's ShadowAlarmManager, so each
 * step is checked in storage and in the schedule.
 */
package com.syravan.feeder.act.expand;

import static com.syravan.feeder.Screens.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.act.setting.MessageActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.fragment.ExpandFragment;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.AlarmReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The expand tab and its reminder screens. */
@RunWith(RobolectricTestRunner.class)
public class ExpandJobsTest {
	/**
	 * Every controller start made. tearDown destroys them so no screen outlives its test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private MyApplication app;
	private User user;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		user = signedIn(app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Setting up with the given intent passes its extras, such as the reminder id, to the screen.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		idle();
		return screen.get();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
	}

	private List<FeedItem> reminders() {
		return SyravanSQLiteDao.getInstance(app).getFeedItems(user.getId());
	}

	private static ShadowAlarmManager alarms() {
		// Static helpers cannot use the app field, so this fetches the application again to reach
		// the alarm service.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The next screen a tap on that view opens, started as the phone would. */
	private Activity open(Activity from, int id) throws ClassNotFoundException {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent's class name is loaded and narrowed to Activity. A tap that started
		// something other than an Activity fails here with ClassCastException.
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	@Test
	public void remindersAreAddedEditedAndDeletedWithTheirAlarms() throws Exception {
		FeedNoticeActivity list = start(FeedNoticeActivity.class, new Intent());
		Activity add = open(list, R.id.rightImageView);
		((EditText) add.findViewById(R.id.editText_title)).setText("Night bottle");
		add.findViewById(R.id.notice_sound).performClick();
		// The sound picker's answer arrives as its result code, and the saved reminder stores it:
		// code 1 here gives getSound() 1 below.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 1, null);
		add.findViewById(R.id.rightTextView).performClick();
		idle();
		FeedItem item = reminders().get(0);
		assertEquals("Night bottle", item.getTitle());
		assertEquals(1, item.getSound());
		assertEquals(1, alarms().getScheduledAlarms().size());
		// The alarm's PendingIntent must target AlarmReceiver, which is the class that handles the
		// reminder when it fires.
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// The edit screen loads the reminder by the id extra, which is why the saved title shows
		// in its field.
		FeedNoticeEditActivity edit = start(FeedNoticeEditActivity.class, new Intent().putExtra("id", item.getId()));
		assertEquals("Night bottle", ((EditText) edit.findViewById(R.id.editText_title)).getText().toString());
		((EditText) edit.findViewById(R.id.editText_title)).setText("Night feed");
		edit.findViewById(R.id.notice_sound).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(pick, 2, null);
		edit.findViewById(R.id.rightTextView).performClick();
		idle();
		assertEquals("Night feed", reminders().get(0).getTitle());
		assertEquals(2, reminders().get(0).getSound());
		// Still one alarm after the edit, so saving replaces the reminder's alarm instead of
		// adding a second.
		assertEquals(1, alarms().getScheduledAlarms().size());

		list = start(FeedNoticeActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// A long press on row 0 asks for confirmation, and its OK deletes both the row and the
		// alarm.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		idle();
		assertTrue(reminders().isEmpty());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void theSoundListPlaysTheTappedSoundAndHandsItBack() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		final List<MediaPlayer> players = new ArrayList<>();
		// One player is collected per creation, so the count shows that each tap makes its own
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		NoticeItemSettingActivity sounds = start(NoticeItemSettingActivity.class, new Intent().putExtra("sound_pos", 0));
		ListView rows = (ListView) sounds.findViewById(R.id.notice_listView);
		shadowOf(rows).performItemClick(1);
		shadowOf(rows).performItemClick(2);
		// After taps on rows 1 and 2, the result code is 2, the last row tapped, and only the
		// second player is still playing.
		assertEquals(2, shadowOf(sounds).getResultCode());
		assertEquals(2, players.size());
		assertTrue(players.get(1).isPlaying());

		// the phone's ringtones: the tapped one is handed back
		FeedNoticeEditActivity.ringtones = Arrays.asList(RingtoneManager.getRingtone(app, Settings.System.DEFAULT_RINGTONE_URI),
				RingtoneManager.getRingtone(app, Settings.System.DEFAULT_ALARM_ALERT_URI));
		NoticeItemSetting2Activity tones = start(NoticeItemSetting2Activity.class, new Intent());
		shadowOf((ListView) tones.findViewById(R.id.notice_listView)).performItemClick(1);
		assertEquals(1, shadowOf(tones).getResultCode());
		// Cleared so later tests in the same sandbox do not see these tones.
		FeedNoticeEditActivity.ringtones = null;
	}

	@Test
	public void theExpandTabOpensTheReminders() {
		MessageActivity host = start(MessageActivity.class, new Intent());
		host.getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_content, ExpandFragment.newInstance("")).commitNow();
		host.findViewById(R.id.remind_rl).performClick();
		assertEquals(FeedNoticeActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
