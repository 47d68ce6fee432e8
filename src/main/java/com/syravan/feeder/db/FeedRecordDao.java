/*
 * Maps a second set of method names onto SyravanSQLiteDao, one call each, with no logic of its
 * own. Feed records are fetched by time range, user and status; reminders (FeedItem) are fetched
 * by user, or by id together with user.
 */
package com.syravan.feeder.db;

import android.content.Context;

import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.FeedItem;

import java.util.List;

/** The other versions' names for SyravanSQLiteDao's feeds and reminders. */
public class FeedRecordDao {
	private final SyravanSQLiteDao dao;

	private FeedRecordDao(Context context) {
		dao = SyravanSQLiteDao.getInstance(context);
	}

	public static FeedRecordDao getInstance(Context context) {
		// Builds a new wrapper on every call rather than caching one.
		return new FeedRecordDao(context);
	}

	public List<Feed> query(long start, long end, String userId, String status) {
		return dao.getFeeds(start, end, userId, status);
	}

	public List<FeedItem> findByUserId(String userId) {
		return dao.getFeedItems(userId);
	}

	public FeedItem findByIdAndUser(String id, String userId) {
		return dao.getFeedItem(id, userId);
	}

	public long insert(FeedItem item) {
		return dao.saveFeedItem(item);
	}

	public void update(FeedItem item) {
		dao.updateFeedItem(item);
	}

	public void delete(String id, String userId) {
		dao.deleteFeedItem(id, userId);
	}
}
