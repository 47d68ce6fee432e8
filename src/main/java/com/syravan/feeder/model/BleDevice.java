package com.syravan.feeder.model;

/**
 * A feeder found by the scan; status is the text shown on its button ("connect"/"connected").
 */
public class BleDevice {
	private String bleName;
	private String bleMacAddr;
	private int rssi;
	private String status;

	public String getBleName() {
		return bleName;
	}

	public void setBleName(String bleName) {
		this.bleName = bleName;
	}

	public String getBleMacAddr() {
		return bleMacAddr;
	}

	public void setBleMacAddr(String bleMacAddr) {
		this.bleMacAddr = bleMacAddr;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
