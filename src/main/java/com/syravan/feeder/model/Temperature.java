package com.syravan.feeder.model;

/**
 * A temperature reading (table t_temp); time is epoch ms.
 */
public class Temperature {
	private String user_id;
	private int temperature;
	private long time;

	public String getUser_id() {
		return user_id;
	}

	public int getTemperature() {
		return temperature;
	}

	public long getTime() {
		return time;
	}
}
