/*
 * Keeps the feeder app's local records in one SQLite database: a user profile, timestamped
 * temperature, angle, feed and disinfection events, and three kinds of alarm-clock settings.
 * Callers normally go through the process-wide instance from getInstance, and every public data
 * method is synchronized on it. Writers fill ContentValues and insert or update; readers run
 * parameterised queries, walk the cursor and copy columns into model objects by position, so
 * column order in onCreate and the indexes in the readers must change together. Several save
 * methods first call a reader to choose between insert and update. Event rows start with status 0,
 * and the updateStatus overloads flip matching rows to 1, which the range readers can filter on.
 */
package com.syravan.feeder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syravan.feeder.model.Angle;
import com.syravan.feeder.model.DayFeedItem;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.FeedPosture;
import com.syravan.feeder.model.NightFeedItem;
import com.syravan.feeder.model.Temperature;
import com.syravan.feeder.model.User;

import java.util.ArrayList;
import java.util.List;

public class SyravanSQLiteDao extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static SyravanSQLiteDao instance;

	/**
	 * Synchronized on the class so two threads cannot both see null and build two helpers. The
	 * constructor is public too, and an instance built that way locks its own monitor, not this
	 * one's.
	 */
	public synchronized static SyravanSQLiteDao getInstance(Context context) {
		if (instance == null) {
			instance = new SyravanSQLiteDao(context);
		}
		return instance;

	}

	public SyravanSQLiteDao(Context context) {
		// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and
		// calls onUpgrade when DATABASE_VERSION rises above the stored version.
		super(context, PintoDBConstrant.DATABASE_NAME, null, PintoDBConstrant.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String user = "CREATE TABLE t_user("
				+ "id TEXT NOT NULL PRIMARY KEY," + "loginId TEXT,"
				+ "password TEXT," + "phone TEXT," + "qq TEXT,"
				+ "weixin TEXT," + "weibo TEXT," + "email TEXT,"
				+ "name TEXT," + "nickName TEXT," + "address TEXT,"
				+ "sex TEXT," + "height TEXT," + "weight TEXT,"
				+ "exerciseFrequency TEXT," + "age TEXT," + "year TEXT,"
				+ "month TEXT," + "day TEXT," + "timeStamp TEXT,"
				+ "signInfo TEXT," + "identifier TEXT," + "imageURL TEXT,"
				+ "avatar TEXT," + "country TEXT," + "province TEXT,"
				+ "city TEXT," + "profile TEXT," + "level TEXT,"
				+ "title TEXT," + "titleDesc TEXT," + "registerType TEXT,"
				+ "loginStatus TEXT," + "entityState TEXT,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(user);

		// t_temp has no status column, unlike the other event tables.
		String temp = "CREATE TABLE t_temp("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "temperature INTEGER," + "time INT4" + ")";
		db.execSQL(temp);

		// Angle rows carry a pos value; getErrorPos selects only rows whose pos is 0.
		String angle = "CREATE TABLE t_angle("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "pos INTEGER," + "angle INTEGER,"
				+ "temperature INTEGER," + "time INT4,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(angle);

		// time is declared INT4, which gives it integer affinity in SQLite; the readers still
		// fetch it with getString and parse it to a long.
		String feed = "CREATE TABLE t_feed("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "time INT4,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(feed);

		// The start of a disinfection goes into time and its finish into end_time, so range
		// queries and updateStatus filter on the start.
		String disinfection = "CREATE TABLE t_disinfection("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "time INT4," + "end_time INT4,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(disinfection);

		// Column positions after select * are id 0, user_id 1, title1 2 through status 11;
		// getFeedItems and both getFeedItem overloads read by these positions, so a column added
		// anywhere but the end shifts every index after it.
		String alarm_clock = "CREATE TABLE alarm_clock("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "title1 TEXT," + "title2 TEXT,"
				+ "alarm_time TEXT," + "alarm_days TEXT,"
				+ "alarm_again TEXT," + "sound INTEGER," + "vibrate INTEGER,"
				+ "used INTEGER DEFAULT 0," + "type INTEGER,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(alarm_clock);

		// Positions after select * run from id 0 and user_id 1 up to status 10; interval defaults
		// to 1 when an insert leaves it out.
		String day_alarm_clock = "CREATE TABLE day_alarm_clock("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "title TEXT," + "start_time TEXT,"
				+ "end_time TEXT," + "interval INTEGER DEFAULT 1,"
				+ "sound INTEGER," + "vibrate INTEGER,"
				+ "used INTEGER DEFAULT 0," + "type INTEGER,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(day_alarm_clock);

		// Positions after select * run from id 0 and user_id 1 up to status 8, matching
		// getNightFeedItems.
		String night_alarm_clock = "CREATE TABLE night_alarm_clock("
				+ "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT," + "title TEXT," + "alarm_time TEXT,"
				+ "sound INTEGER," + "vibrate INTEGER,"
				+ "used INTEGER DEFAULT 0," + "type INTEGER,"
				+ "status INTEGER DEFAULT 0" + ")";
		db.execSQL(night_alarm_clock);
	}

	/**
	 * A version bump runs this and does nothing, so tables created under an earlier version keep
	 * their old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Inserts or updates by user id. A null user is ignored. The existence check calls getUser,
	 * which leaves the database open, so the db taken here is still usable.
	 */
	public synchronized void saveUser(User user) {
		if (user == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("loginId", user.getLoginId());
			values.put("password", user.getPassword());
			values.put("phone", user.getPhone());
			values.put("qq", user.getQq());
			values.put("weixin", user.getWeixin());
			values.put("weibo", user.getWeibo());
			values.put("email", user.getEmail());
			values.put("name", user.getName());
			values.put("nickName", user.getNickName());
			values.put("address", user.getAddress());
			values.put("sex", user.getSex());
			values.put("height", user.getHeight());
			values.put("weight", user.getWeight());
			values.put("exerciseFrequency", user.getExerciseFrequency());
			values.put("age", user.getAge());
			values.put("year", user.getYear());
			values.put("month", user.getMonth());
			values.put("day", user.getDay());
			values.put("timeStamp", user.getTimeStamp());
			values.put("signInfo", user.getSignInfo());
			values.put("identifier", user.getIdentifier());
			values.put("imageURL", user.getImageURL());
			values.put("avatar", user.getAvatar());
			values.put("country", user.getCountry());
			values.put("province", user.getProvince());
			values.put("city", user.getCity());
			values.put("profile", user.getProfile());
			values.put("level", user.getLevel());
			values.put("title", user.getTitle());
			values.put("titleDesc", user.getTitleDesc());
			values.put("registerType", user.getRegisterType());
			values.put("loginStatus", user.getLoginStatus());
			// The entityState column holds the mobile-auth value, and getUser reads it back into
			// setMobileAuth, so the pair round-trips.
			values.put("entityState", user.getMobileAuth());
			values.put("status", user.getStatus());
			// The id goes into the values only on insert; on update it sits in the where clause,
			// so the key is never rewritten.
			if (getUser(user.getId()) == null) {
				values.put("id", user.getId());
				db.insert("t_user", null, values);
			} else {
				db.update("t_user", values, "id = ?",
						new String[] { user.getId() });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Runs after the early return too, so the handle is closed on both paths.
			db.close();
		}
	}

	/**
	 * Returns the row for one id, or null when there is none.
	 */
	public synchronized User getUser(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		// The select lists columns by name, so the cursor indexes 0 to 34 follow this list, not
		// the table order; status is index 34.
		String sql = "select id ,loginId ,password ,phone ,qq , weixin ,weibo ,email ,name ,nickName ,address ,sex ,height ,weight ,exerciseFrequency ,age ,year ,month ,day ,timeStamp ,signInfo ,identifier ,imageURL ,avatar ,country ,province ,city ,profile ,level ,title , titleDesc ,registerType ,loginStatus ,entityState,status "
				+ " from t_user where id = ?";
		// String.valueOf on a null id gives the text "null", so a null argument matches only a row
		// whose id is that string.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		User user = null;
		if (cursor == null) {
			db.close();
		}
		try {
			// Only the first row is read; id is the primary key, so at most one row can match.
			if (cursor.moveToFirst()) {
				user = new User();
				String id = cursor.getString(0);
				String loginId = cursor.getString(1);
				String password = cursor.getString(2);
				String phone = cursor.getString(3);
				String qq = cursor.getString(4);
				String weixin = cursor.getString(5);
				String weibo = cursor.getString(6);
				String email = cursor.getString(7);
				String name = cursor.getString(8);
				String nickName = cursor.getString(9);
				String address = cursor.getString(10);
				String sex = cursor.getString(11);
				String height = cursor.getString(12);
				String weight = cursor.getString(13);
				String exerciseFrequency = cursor.getString(14);
				String age = cursor.getString(15);
				String year = cursor.getString(16);
				String month = cursor.getString(17);
				String day = cursor.getString(18);
				String timeStamp = cursor.getString(19);
				String signInfo = cursor.getString(20);
				String identifier = cursor.getString(21);
				String imageURL = cursor.getString(22);
				String avatar = cursor.getString(23);
				String country = cursor.getString(24);
				String province = cursor.getString(25);
				String city = cursor.getString(26);
				String profile = cursor.getString(27);
				String level = cursor.getString(28);
				String title = cursor.getString(29);
				String titleDesc = cursor.getString(30);
				String registerType = cursor.getString(31);
				String loginStatus = cursor.getString(32);
				String entityState = cursor.getString(33);
				int status = cursor.getInt(34);
				user.setId(id);
				user.setLoginId(loginId);
				user.setPassword(password);
				user.setPhone(phone);
				user.setQq(qq);
				user.setWeixin(weixin);
				user.setWeibo(weibo);
				user.setEmail(email);
				user.setName(name);
				user.setNickName(nickName);
				user.setAddress(address);
				user.setSex(sex);
				user.setHeight(height);
				user.setWeight(weight);
				user.setExerciseFrequency(exerciseFrequency);
				user.setAge(age);
				user.setYear(year);
				user.setMonth(month);
				user.setDay(day);
				user.setTimeStamp(timeStamp);
				user.setSignInfo(signInfo);
				user.setIdentifier(identifier);
				user.setImageURL(imageURL);
				user.setAvatar(avatar);
				user.setCountry(country);
				user.setProvince(province);
				user.setCity(city);
				user.setProfile(profile);
				user.setLevel(level);
				user.setTitle(title);
				user.setTitleDesc(titleDesc);
				user.setRegisterType(registerType);
				user.setLoginStatus(loginStatus);
				user.setMobileAuth(entityState);
				user.setStatus(status);
			}
		} catch (Exception e) {
			// If reading a column throws, the User was already created but no setter has run yet,
			// so an empty non-null User comes back and saveUser then takes the update branch.
			return user;
		} finally {
			// the database stays open: saveUser still writes with it afterwards
			cursor.close();
		}
		return user;
	}

	/**
	 * status is left out, so the column default 0 marks the feed as not yet flagged.
	 */
	public synchronized void saveFeed(Feed feed) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", feed.getUser_id());
			values.put("time", feed.getTime());
			db.insert("t_feed", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.close();
		}
	}

	/**
	 * Matches times in the half-open range above start_time up to and including end_time: with
	 * start 1000 and end 2000, a feed at 2000 is returned and one at 1000 is not. A null status
	 * returns rows with any status.
	 */
	public synchronized List<Feed> getFeeds(long start_time, long end_time,
			String user_id, String status) {
		Cursor cursor = null;
		List<Feed> feedList = new ArrayList<Feed>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			String selection = "time>? and time<=? and user_id=?";
			String[] selectionArgs = new String[] { String.valueOf(start_time),
					String.valueOf(end_time), user_id };
			if (status != null) {
				selection += " and status=?";
				// The array is rebuilt with four entries so the arguments line up with the four
				// placeholders in order.
				selectionArgs = new String[] { String.valueOf(start_time),
						String.valueOf(end_time), user_id, status };
			}
			cursor = db.query("t_feed", new String[] { "time", "status" },
					selection, selectionArgs, null, null, null, null);
			if (cursor == null) {
				return feedList;
			}
			while (cursor.moveToNext()) {
				// A non-numeric or null time makes parseLong throw; the catch then returns the
				// feeds read so far.
				long times = Long.parseLong(cursor.getString(0));
				int statuss = cursor.getInt(1);
				Feed feed = new Feed();
				// user_id is not selected, so each Feed takes it from the argument.
				feed.setUser_id(user_id);
				feed.setTime(times);
				feed.setStatus(statuss);

				feedList.add(feed);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return feedList;
		} finally {
			cursor.close();
			db.close();
		}
		return feedList;
	}

	public synchronized void saveAngle(Angle angle) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", angle.getUser_id());
			values.put("pos", angle.getPos());
			values.put("angle", angle.getAngle());
			values.put("temperature", angle.getCurrent_temp());
			values.put("time", angle.getTime());
			db.insert("t_angle", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.close();
		}
	}

	/**
	 * Returns only the times of angle rows with pos 0 in the same (start, end] range as getFeeds,
	 * optionally filtered by status.
	 */
	public synchronized List<FeedPosture> getErrorPos(long start_time,
			long end_time, String user_id, String status) {
		Cursor cursor = null;
		List<FeedPosture> angleinfoList = new ArrayList<FeedPosture>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			String selection = "time>? and time<=? and pos = 0 and user_id=?";
			String[] selectionArgs = new String[] { String.valueOf(start_time),
					String.valueOf(end_time), user_id };
			if (status != null) {
				selection += " and status=?";
				selectionArgs = new String[] { String.valueOf(start_time),
						String.valueOf(end_time), user_id, status };
			}
			cursor = db.query("t_angle", new String[] { "time" }, selection,
					selectionArgs, null, null, null, null);
			if (cursor == null) {
				return angleinfoList;
			}
			while (cursor.moveToNext()) {
				long times = Long.parseLong(cursor.getString(0));
				FeedPosture feedPosture = new FeedPosture();
				feedPosture.setTime(times);

				angleinfoList.add(feedPosture);
			}
		} catch (Exception e) {
			// Unlike the feed reader, failures here are not printed; the rows gathered so far are
			// returned.
			return angleinfoList;
		} finally {
			cursor.close();
			db.close();
		}
		return angleinfoList;
	}

	/**
	 * Writes one temperature sample; no method in this class reads t_temp back.
	 */
	public synchronized void saveTemperature(Temperature temperature) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", temperature.getUser_id());
			values.put("temperature", temperature.getTemperature());
			values.put("time", temperature.getTime());

			db.insert("t_temp", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.close();
		}
	}

	/**
	 * The start time is written to the time column, the column that the range readers and
	 * updateStatus compare.
	 */
	public synchronized void saveDisinfection(Disinfection disinfection) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", disinfection.getUser_id());
			values.put("time", disinfection.getStart_time());
			values.put("end_time", disinfection.getEnd_time());

			db.insert("t_disinfection", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.close();
		}
	}

	/**
	 * Selects by start time in (start, end]. A null end_time in a row makes parseLong throw, so
	 * the list stops at that row and the rows before it are returned.
	 */
	public synchronized List<Disinfection> getDisinfections(long start_time,
			long end_time, String user_id, String status) {
		Cursor cursor = null;
		List<Disinfection> disinfectionList = new ArrayList<Disinfection>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			String selection = "time>? and time<=? and user_id=?";
			String[] selectionArgs = new String[] { String.valueOf(start_time),
					String.valueOf(end_time), user_id };
			if (status != null) {
				selection += " and status=?";
				selectionArgs = new String[] { String.valueOf(start_time),
						String.valueOf(end_time), user_id, status };
			}
			cursor = db.query("t_disinfection", new String[] { "time",
					"end_time", "status" }, selection, selectionArgs, null,
					null, null, null);
			if (cursor == null) {
				return disinfectionList;
			}
			while (cursor.moveToNext()) {
				long start_dis_time = Long.parseLong(cursor.getString(0));
				long end_dis_time = Long.parseLong(cursor.getString(1));
				int statuss = cursor.getInt(2);
				Disinfection disinfection = new Disinfection();
				disinfection.setUser_id(user_id);
				disinfection.setStart_time(start_dis_time);
				disinfection.setEnd_time(end_dis_time);
				disinfection.setStatus(statuss);
				disinfectionList.add(disinfection);
			}
		} catch (Exception e) {
			return disinfectionList;
		} finally {
			cursor.close();
			db.close();
		}
		return disinfectionList;
	}

	/**
	 * Ordering by time descending with limit 0,1 yields the single disinfection with the latest
	 * start, or null when the user has none or parsing fails.
	 */
	public synchronized Disinfection getRecentDisinfection(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select time,end_time from t_disinfection where user_id=?"
				+ " order by time desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		Disinfection disinfection = null;
		if (cursor == null) {
			db.close();
		} else {
			try {
				if (cursor.moveToFirst()) {
					long start_time = Long.parseLong(cursor.getString(0));
					long end_time = Long.parseLong(cursor.getString(1));
					disinfection = new Disinfection();
					disinfection.setUser_id(user_id);
					disinfection.setStart_time(start_time);
					disinfection.setEnd_time(end_time);
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
				db.close();
			}
		}
		return disinfection;
	}

	/**
	 * Runs one statement in a transaction: if execSQL throws, setTransactionSuccessful is skipped
	 * and endTransaction rolls the change back. The database is closed afterwards either way.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		try {
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Deduplicates on title1, user id and alarm_time through getFeedItem. On a match, the stored
	 * row, not the argument, is marked used = 1 and written back, and 0 is returned. Otherwise the
	 * new row id is returned, or -1 if SQLiteDatabase.insert fails.
	 */
	public synchronized long saveFeedItem(FeedItem feedItem) {
		FeedItem existing = getFeedItem(feedItem);
		long rowId = 0;
		if (existing != null) {
			existing.setUsed(1);
			updateFeedItem(existing);
		} else {
			ContentValues values = new ContentValues();
			values.put("user_id", feedItem.getUser_id());
			values.put("title1", feedItem.getTitle());
			values.put("title2", feedItem.getTitle2());
			values.put("alarm_time", feedItem.getAlarm_time());
			values.put("alarm_days", feedItem.getAlarm_days());
			values.put("alarm_again", feedItem.getAlarm_again());
			values.put("sound", feedItem.getSound());
			values.put("vibrate", feedItem.getVibrate());
			values.put("used", feedItem.getUsed());
			values.put("type", feedItem.getType());
			values.put("status", feedItem.getStatus());

			// getFeedItem closed the database, so this call reopens it; the handle is left open
			// after the insert.
			SQLiteDatabase db = getWritableDatabase();
			rowId = db.insert("alarm_clock", null, values);
			Log.d("lx", "saveFeedItem " + rowId);
		}
		return rowId;
	}

	/**
	 * Returns an empty list when the user has no alarms. The list is null only when rawQuery gives
	 * no cursor.
	 */
	public synchronized List<FeedItem> getFeedItems(String user_id) {
		List<FeedItem> feedItems = new ArrayList<FeedItem>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from alarm_clock where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		if (cursor == null) {
			db.close();
			feedItems = null;
		} else {
			try {
				while (cursor.moveToNext()) {
					// Index 1 (user_id) is skipped; each item takes the user id from the argument.
					int id = cursor.getInt(0);
					String title1 = cursor.getString(2);
					String title2 = cursor.getString(3);
					String alarm_time = cursor.getString(4);
					String alarm_days = cursor.getString(5);
					String alarm_again = cursor.getString(6);
					int sound = cursor.getInt(7);
					int vibrate = cursor.getInt(8);
					int used = cursor.getInt(9);
					int type = cursor.getInt(10);
					int status = cursor.getInt(11);
					FeedItem feedItem = new FeedItem();
					feedItem.setID(id);
					feedItem.setUser_id(user_id);
					feedItem.setTitle(title1);
					feedItem.setTitle2(title2);
					feedItem.setAlarm_time(alarm_time);
					feedItem.setAlarm_days(alarm_days);
					feedItem.setAlarm_again(alarm_again);
					feedItem.setSound(sound);
					feedItem.setVibrate(vibrate);
					feedItem.setUsed(used);
					feedItem.setType(type);
					feedItem.setStatus(status);

					feedItems.add(feedItem);
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
				db.close();
			}
		}
		return feedItems;
	}

	/**
	 * Finds the alarm with the same title, user and time as the argument. Each argument goes
	 * through String.valueOf, so a null field matches only the text "null". If several rows match,
	 * the loop keeps overwriting and the last one is returned.
	 */
	public synchronized FeedItem getFeedItem(FeedItem item) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from alarm_clock where title1 = ?"
				+ " and user_id=?" + " and alarm_time =?";
		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf(item.getTitle()), String.valueOf(item.getUser_id()),
				String.valueOf(item.getAlarm_time()) });
		FeedItem feedItem = null;
		if (cursor == null) {
			db.close();
			feedItem = null;
		} else {
			try {
				while (cursor.moveToNext()) {
					int Id = cursor.getInt(0);
					String title1 = cursor.getString(2);
					String title2 = cursor.getString(3);
					String alarm_time = cursor.getString(4);
					String alarm_days = cursor.getString(5);
					String alarm_again = cursor.getString(6);
					int sound = cursor.getInt(7);
					int vibrate = cursor.getInt(8);
					int used = cursor.getInt(9);
					int type = cursor.getInt(10);
					int status = cursor.getInt(11);
					feedItem = new FeedItem();
					feedItem.setID(Id);
					feedItem.setUser_id(item.getUser_id());
					feedItem.setTitle(title1);
					feedItem.setTitle2(title2);
					feedItem.setAlarm_time(alarm_time);
					feedItem.setAlarm_days(alarm_days);
					feedItem.setAlarm_again(alarm_again);
					feedItem.setSound(sound);
					feedItem.setVibrate(vibrate);
					feedItem.setUsed(used);
					feedItem.setType(type);
					feedItem.setStatus(status);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				db.close();
			}
		}
		return feedItem;
	}

	/**
	 * The id arrives as text, but the INTEGER affinity of the id column converts a numeric string
	 * such as "7" before comparing, so it still matches row 7.
	 */
	public synchronized FeedItem getFeedItem(String id, String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from alarm_clock where id = ?"
				+ " and user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id),
				String.valueOf(user_id) });
		FeedItem feedItem = null;
		if (cursor == null) {
			db.close();
			feedItem = null;
		} else {
			try {
				while (cursor.moveToNext()) {
					int Id = cursor.getInt(0);
					String title1 = cursor.getString(2);
					String title2 = cursor.getString(3);
					String alarm_time = cursor.getString(4);
					String alarm_days = cursor.getString(5);
					String alarm_again = cursor.getString(6);
					int sound = cursor.getInt(7);
					int vibrate = cursor.getInt(8);
					int used = cursor.getInt(9);
					int type = cursor.getInt(10);
					int status = cursor.getInt(11);
					feedItem = new FeedItem();
					feedItem.setID(Id);
					feedItem.setUser_id(user_id);
					feedItem.setTitle(title1);
					feedItem.setTitle2(title2);
					feedItem.setAlarm_time(alarm_time);
					feedItem.setAlarm_days(alarm_days);
					feedItem.setAlarm_again(alarm_again);
					feedItem.setSound(sound);
					feedItem.setVibrate(vibrate);
					feedItem.setUsed(used);
					feedItem.setType(type);
					feedItem.setStatus(status);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				db.close();
			}
		}
		return feedItem;
	}

	/**
	 * The database is not closed here, so it stays open for the next call.
	 */
	public synchronized void deleteFeedItem(String id, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "id=? and user_id=?";
		String[] whereValues = { id, user_id };
		db.delete("alarm_clock", where, whereValues);
	}

	/**
	 * user_id is not among the updated values; it only selects the row together with the id. The
	 * logged number is the count of rows updated, 0 when nothing matched.
	 */
	public synchronized void updateFeedItem(FeedItem feedItem) {

		ContentValues values = new ContentValues();
		values.put("title1", feedItem.getTitle());
		values.put("title2", feedItem.getTitle2());
		values.put("alarm_time", feedItem.getAlarm_time());
		values.put("alarm_days", feedItem.getAlarm_days());
		values.put("alarm_again", feedItem.getAlarm_again());
		values.put("sound", feedItem.getSound());
		values.put("vibrate", feedItem.getVibrate());
		values.put("used", feedItem.getUsed());
		values.put("type", feedItem.getType());
		values.put("status", feedItem.getStatus());

		String where = "id=? and user_id=?";
		String[] whereValues = { feedItem.getId() + "", feedItem.getUser_id() };

		SQLiteDatabase db = getWritableDatabase();
		int rowId = db.update("alarm_clock", values, where, whereValues);
		Log.d("lx", "updateFeedItem " + rowId);
	}

	/**
	 * Keeps one day-alarm row per user: getDayFeedItem decides between insert and update by user
	 * id alone, and the update rewrites every row of that user.
	 */
	public synchronized void saveOrUpdateDayClock(DayFeedItem dayFeedItem) {
		ContentValues values = new ContentValues();
		values.put("title", dayFeedItem.getTitle());
		values.put("start_time", dayFeedItem.getStart_time());
		values.put("end_time", dayFeedItem.getEnd_time());
		values.put("interval", dayFeedItem.getInterval());
		values.put("sound", dayFeedItem.getSound());
		values.put("vibrate", dayFeedItem.getVibrate());
		values.put("used", dayFeedItem.getUsed());
		values.put("type", dayFeedItem.getType());
		values.put("status", dayFeedItem.getStatus());
		// getDayFeedItem closes the database, so each branch reopens it with getWritableDatabase
		// before writing.
		if (getDayFeedItem(dayFeedItem.getUser_id()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			values.put("user_id", dayFeedItem.getUser_id());
			db.insert("day_alarm_clock", null, values);
		} else {
			SQLiteDatabase db = getWritableDatabase();
			String where = "user_id=?";
			String[] whereValues = { dayFeedItem.getUser_id() };
			db.update("day_alarm_clock", values, where, whereValues);
		}
	}

	/**
	 * Only the first row is read, matching the one-row-per-user rule kept by saveOrUpdateDayClock.
	 */
	public synchronized DayFeedItem getDayFeedItem(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from day_alarm_clock where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		DayFeedItem dayFeedItem = null;
		if (cursor == null) {
			db.close();
			dayFeedItem = null;
		} else {
			try {
				if (cursor.moveToFirst()) {
					int Id = cursor.getInt(0);
					String title = cursor.getString(2);
					String start_time = cursor.getString(3);
					String end_time = cursor.getString(4);
					int interval = cursor.getInt(5);
					int sound = cursor.getInt(6);
					int vibrate = cursor.getInt(7);
					int used = cursor.getInt(8);
					int type = cursor.getInt(9);
					int status = cursor.getInt(10);
					dayFeedItem = new DayFeedItem();
					dayFeedItem.setId(Id);
					dayFeedItem.setUser_id(user_id);
					dayFeedItem.setTitle(title);
					dayFeedItem.setStart_time(start_time);
					dayFeedItem.setEnd_time(end_time);
					dayFeedItem.setInterval(interval);
					dayFeedItem.setSound(sound);
					dayFeedItem.setVibrate(vibrate);
					dayFeedItem.setUsed(used);
					dayFeedItem.setType(type);
					dayFeedItem.setStatus(status);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				db.close();
			}
		}
		return dayFeedItem;
	}

	/**
	 * Always inserts, with no duplicate check, so a user can have many night alarms, each told
	 * apart by its generated id.
	 */
	public synchronized void saveNightFeedClock(NightFeedItem nightFeedItem) {
		ContentValues values = new ContentValues();
		values.put("title", nightFeedItem.getTitle());
		values.put("alarm_time", nightFeedItem.getAlarm_time());
		values.put("sound", nightFeedItem.getSound());
		values.put("vibrate", nightFeedItem.getVibrate());
		values.put("used", nightFeedItem.getUsed());
		values.put("type", nightFeedItem.getType());
		values.put("status", nightFeedItem.getStatus());

		SQLiteDatabase db = getWritableDatabase();
		values.put("user_id", nightFeedItem.getUser_id());
		db.insert("night_alarm_clock", null, values);
	}

	public synchronized void deleteNightFeedItem(String id, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "id=? and user_id=?";
		String[] whereValues = { id, user_id };
		db.delete("night_alarm_clock", where, whereValues);
	}

	/**
	 * Returns an empty list when the user has none; null only when rawQuery gives no cursor. A
	 * read failure ends the loop and returns the rows read so far.
	 */
	public synchronized List<NightFeedItem> getNightFeedItems(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from night_alarm_clock where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		List<NightFeedItem> nightFeedItems = new ArrayList<NightFeedItem>();
		if (cursor == null) {
			db.close();
			nightFeedItems = null;
		} else {
			try {
				while (cursor.moveToNext()) {
					int Id = cursor.getInt(0);
					String title = cursor.getString(2);
					String alarm_time = cursor.getString(3);
					int sound = cursor.getInt(4);
					int vibrate = cursor.getInt(5);
					int used = cursor.getInt(6);
					int type = cursor.getInt(7);
					int status = cursor.getInt(8);
					NightFeedItem nightFeedItem = new NightFeedItem();
					nightFeedItem.setId(Id);
					nightFeedItem.setUser_id(user_id);
					nightFeedItem.setTitle(title);
					nightFeedItem.setAlarm_time(alarm_time);
					nightFeedItem.setSound(sound);
					nightFeedItem.setVibrate(vibrate);
					nightFeedItem.setUsed(used);
					nightFeedItem.setType(type);
					nightFeedItem.setStatus(status);
					nightFeedItems.add(nightFeedItem);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				db.close();
			}
		}
		return nightFeedItems;
	}

	/**
	 * Matches on both id and user id, so a row owned by another user is left untouched.
	 */
	public synchronized void updateNightFeedItem(NightFeedItem feedItem) {
		ContentValues values = new ContentValues();
		values.put("title", feedItem.getTitle());
		values.put("alarm_time", feedItem.getAlarm_time());
		values.put("sound", feedItem.getSound());
		values.put("vibrate", feedItem.getVibrate());
		values.put("used", feedItem.getUsed());
		values.put("type", feedItem.getType());
		values.put("status", feedItem.getStatus());

		String where = "id=? and user_id=?";
		String[] whereValues = { feedItem.getId() + "", feedItem.getUser_id() };

		SQLiteDatabase db = getWritableDatabase();
		db.update("night_alarm_clock", values, where, whereValues);
	}

	/**
	 * Flags rows with status 0 and exactly this time as 1. The table name and time are spliced
	 * into the SQL text; only user_id is bound. The table needs time, status and user_id columns:
	 * t_feed, t_angle and t_disinfection have them, and any error is silently swallowed.
	 */
	public synchronized void updateStatus(String table, long time, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + table + " set status = 1 where status = 0 "
				+ "and time = " + time + " and user_id = ?";
		try {
			db.execSQL(sql, new Object[] { String.valueOf(user_id) });
		} catch (Exception e) {

		}
	}

	/**
	 * Flags rows in the half-open range from start_time up to but not including end_time. With
	 * start 1000 and end 2000, a row at 1000 is flagged and one at 2000 is not. getFeeds with the
	 * same bounds returns the opposite end.
	 */
	public synchronized void updateStatus(String table, long start_time,
			long end_time, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + table + " set status = 1 where status = 0 "
				+ "and time >= " + start_time + " and time<" + end_time
				+ " and user_id = ?";
		try {
			db.execSQL(sql, new Object[] { String.valueOf(user_id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
