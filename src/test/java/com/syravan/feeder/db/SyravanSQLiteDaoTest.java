/*
 * Saves three feeds for two users over two days and reads them back by time range, user and
 * status. at clears the calendar first, so each timestamp is exactly that hour in local time with
 * no seconds or milliseconds left over from the clock.
 */
package com.syravan.feeder.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syravan.feeder.model.Feed;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyravanSQLiteDaoTest {

	private static long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	private static Feed feed(String userId, long time) {
		Feed feed = new Feed();
		feed.setUser_id(userId);
		feed.setTime(time);
		return feed;
	}

	@Test
	public void feedIsReadBackInItsDayForItsUserOnly() {
		SyravanSQLiteDao dao = SyravanSQLiteDao.getInstance(RuntimeEnvironment.getApplication());
		dao.saveFeed(feed("u1", at(10, 8)));
		dao.saveFeed(feed("u2", at(10, 9)));
		dao.saveFeed(feed("u1", at(11, 8)));

		// The end bound is one millisecond before midnight of the 11th, so the range holds only
		// the 10th, and u1's feed at 8:00 on the 11th stays out.
		List<Feed> day = dao.getFeeds(at(10, 0), at(11, 0) - 1, "u1", null);
		assertEquals(1, day.size());
		assertEquals(at(10, 8), day.get(0).getTime());
		assertEquals("u1", day.get(0).getUser_id());

		assertEquals(1, dao.getFeeds(at(10, 0), at(11, 0) - 1, "u2", null).size());
		assertTrue(dao.getFeeds(at(12, 0), at(13, 0) - 1, "u1", null).isEmpty());
		// unsent records (status 0) are what the cloud upload picks up
		assertEquals(2, dao.getFeeds(0, at(12, 0), "u1", "0").size());
	}
}
