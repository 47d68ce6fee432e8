/*
 * Holds the SQLite table names, database file name, version and one CREATE TABLE string per table,
 * each built from its table-name constant. Every table except the user table keys rows on an
 * autoincrement integer id and links to a user through a user_id text column. The record tables
 * store times as INT4, and the alarm tables store them as TEXT.
 */
package com.syravan.feeder.db;

public class PintoDBConstrant {
	public static final String TABLE_USER = "t_user";
	public static final String TABLE_FEED = "t_feed";
	public static final String TABLE_DISINFECTION = "t_disinfection";
	public static final String TABLE_TEMP = "t_temp";				//温度记录
	public static final String TABLE_ANGLE = "t_angle";				//角度的状态记录
	
	public static final String TABLE_ALARM_CLOCK = "alarm_clock";				//闹钟1 A
	public static final String TABLE_DAY_ALARM_CLOCK = "day_alarm_clock";		//闹钟2 B
	public static final String TABLE_NIGHT_ALARM_CLOCK = "night_alarm_clock";	//闹钟3 C

	public static final String DATABASE_NAME = "pontointellip.db";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Every profile field is TEXT. Because id is a text primary key, inserting a second row with
	 * the same id fails. status defaults to 0.
	 */
	public static final String CREATE_USER_TABLE_SQL = "CREATE TABLE " + TABLE_USER + 
			"(id TEXT NOT NULL PRIMARY KEY,loginId TEXT,password TEXT,phone TEXT,qq TEXT,weixin TEXT,weibo TEXT,email TEXT,name TEXT," +
			"nickName TEXT,address TEXT,sex TEXT,height TEXT,weight TEXT,exerciseFrequency TEXT,age TEXT," +
			"year TEXT,month TEXT,day TEXT,timeStamp TEXT,signInfo TEXT,identifier TEXT,imageURL TEXT," +
			"avatar TEXT,country TEXT,province TEXT,city TEXT,profile TEXT," +
			"level TEXT,title TEXT,titleDesc TEXT,registerType TEXT,loginStatus TEXT,entityState TEXT," +
			"status INTEGER DEFAULT 0)";
	
	public static final String CREATE_FEED_TABLE_SQL = "CREATE TABLE " + TABLE_FEED +
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,time INT4," +
			"status INTEGER DEFAULT 0)";
	/**
	 * Each row spans an interval from time to end_time.
	 */
	public static final String CREATE_DISINFECTION_TABLE_SQL = "CREATE TABLE " + TABLE_DISINFECTION + 
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,time INT4,end_time INT4,status INTEGER DEFAULT 0)";
	public static final String CREATE_TEMP_TABLE_SQL = "CREATE TABLE " + TABLE_TEMP + 
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,temperature INTEGER,time INT4)";
	/**
	 * Each row stores position and angle together with the temperature at that time.
	 */
	public static final String CREATE_ANGLE_TABLE_SQL = "CREATE TABLE " + TABLE_ANGLE + 
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,pos INTEGER," +
			"angle INTEGER,temperature INTEGER,time INT4,status INTEGER DEFAULT 0)";

	/**
	 * Alarm A holds a single alarm_time with day and repeat settings kept as text.
	 */
	public static final String CREATE_ALARM_CLOCK_SQL = "CREATE TABLE " + //闹钟1 A
			TABLE_ALARM_CLOCK + 
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,title1 TEXT,title2 TEXT," +
			"alarm_time TEXT,alarm_days TEXT,alarm_again TEXT,sound INTEGER," +
			"vibrate INTEGER,used INTEGER DEFAULT 0,type INTEGER,status INTEGER DEFAULT 0)";

	/**
	 * Alarm B runs from start_time to end_time, and interval defaults to 1.
	 */
	public static final String CREATE_DAY_ALARM_CLOCK_SQL = "CREATE TABLE " + //闹钟2 B
			TABLE_DAY_ALARM_CLOCK + 
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,title TEXT," +
			"start_time TEXT,end_time TEXT,interval INTEGER DEFAULT 1,sound INTEGER," +
			"vibrate INTEGER,used INTEGER DEFAULT 0,type INTEGER,status INTEGER DEFAULT 0)";
	/**
	 * Alarm C has a single alarm_time with no day or repeat columns.
	 */
	public static final String CREATE_NIGHT_ALARM_CLOCK_SQL = "CREATE TABLE " + //闹钟3 C
			TABLE_NIGHT_ALARM_CLOCK + 
			"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,title TEXT," +
			"alarm_time TEXT,sound INTEGER,vibrate INTEGER,used INTEGER DEFAULT 0," +
			"type INTEGER,status INTEGER DEFAULT 0)";

}
