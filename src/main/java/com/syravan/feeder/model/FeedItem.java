/*
 * A bean for one reminder row: each private field is reached only through its getter and setter,
 * with no checks. Text fields keep whatever string is set, and the int flags have no range limits
 * here.
 */
package com.syravan.feeder.model;

/**
 * A timed feeding reminder (table alarm_clock). alarm_time is "H:M", alarm_days seven '0'/'1' from Monday.
 */
public class FeedItem {
	private int id;
	private String user_id;
	private String title;
	private String title2;
	/**
	 * Possibly unpadded "H:M" text; as raw text "9:30" sorts after "10:00", so pad it with
	 * AppContext.setTime before comparing.
	 */
	private String alarm_time;
	/**
	 * "1111100", for example, marks Monday to Friday.
	 */
	private String alarm_days;
	private String alarm_again;
	private int sound;
	private int vibrate;
	private int used;
	private int type;
	private int status;

	public int getId() {
		return id;
	}

	/**
	 * The setter is spelled setID while the getter is getId, so callers must use these exact
	 * names.
	 */
	public void setID(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}

	public String getAlarm_days() {
		return alarm_days;
	}

	public void setAlarm_days(String alarm_days) {
		this.alarm_days = alarm_days;
	}

	public String getAlarm_again() {
		return alarm_again;
	}

	public void setAlarm_again(String alarm_again) {
		this.alarm_again = alarm_again;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getVibrate() {
		return vibrate;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
