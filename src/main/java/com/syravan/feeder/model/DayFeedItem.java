/*
 * A bean for one daytime reminder row: each private field is reached only through its getter and
 * setter, with no checks. The times stay as raw text, and the int flags such as sound, vibrate and
 * used have no range limits here.
 */
package com.syravan.feeder.model;

/**
 * The daytime reminder (table day_alarm_clock): every interval hours from start_time to end_time ("H:M").
 */
public class DayFeedItem {
	private int id;
	private String user_id;
	private String title;
	/**
	 * Kept as typed "H:M" text, possibly unpadded like "8:5"; AppContext.setTime turns that into
	 * "08:05", so it compares in order as text.
	 */
	private String start_time;
	private String end_time;
	/**
	 * Any int is accepted; nothing here rejects 0 or a negative interval.
	 */
	private int interval;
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

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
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
