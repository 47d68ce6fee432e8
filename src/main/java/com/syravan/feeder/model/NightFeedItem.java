/*
 * A mutable record that mirrors one night reminder row, with column-style field names. The setters
 * store any value unchecked, and the class gives no meaning to the int values in sound, vibrate,
 * used, type or status.
 */
package com.syravan.feeder.model;

/**
 * A night reminder (table night_alarm_clock); alarm_time is "H:M".
 */
public class NightFeedItem {
	private int id;
	private String user_id;
	private String title;
	/**
	 * Stored as plain text. Nothing here splits it into hour and minute or checks that it has that
	 * form.
	 */
	private String alarm_time;
	private int sound;
	private int vibrate;
	private int used;
	private int type;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getAlarm_time() {
		return alarm_time;
	}

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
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
