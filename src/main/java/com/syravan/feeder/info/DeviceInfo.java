package com.syravan.feeder.info;

/** What the maker's server tells about a feeder model. */
public class DeviceInfo {
	public String webUrl;
}
