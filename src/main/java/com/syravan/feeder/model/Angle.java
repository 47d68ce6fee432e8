/*
 * A plain holder for one angle reading, filled through setters and read back through getters, with
 * no checks.
 */
package com.syravan.feeder.model;

/**
 * A bottle angle reading (table t_angle); current_temp goes to the temperature column.
 */
public class Angle {
	private String user_id;
	/**
	 * pos has no setter, so getPos returns the default 0 for objects filled through these setters.
	 */
	private int pos;
	private int angle;
	private int current_temp;
	private long time;

	public String getUser_id() {
		return user_id;
	}

	public int getPos() {
		return pos;
	}

	public int getAngle() {
		return angle;
	}

	public int getCurrent_temp() {
		return current_temp;
	}

	public long getTime() {
		return time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setCurrent_temp(int current_temp) {
		this.current_temp = current_temp;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
