/*
 * A value object for one run, set field by field; start_time and end_time can be passed to
 * AppContext.getDateStr as millis.
 */
package com.syravan.feeder.model;

/**
 * One UV disinfection run (table t_disinfection); times are epoch ms.
 */
public class Disinfection {
	private String user_id;
	private long start_time;
	private long end_time;
	/**
	 * status has a setter but no getter in this class.
	 */
	private int status;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
