package com.syravan.feeder.model;

/**
 * One feed reported by the device (table t_feed); time is epoch ms.
 */
public class Feed {
	private String user_id;
	private long time;
	private int status;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
