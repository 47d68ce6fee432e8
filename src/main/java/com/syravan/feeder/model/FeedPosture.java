package com.syravan.feeder.model;

/**
 * A posture-error moment (rows of t_angle with pos 0); time is epoch ms.
 */
public class FeedPosture {
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
