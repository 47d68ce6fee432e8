package cn.galridor.common.model;

import java.io.Serializable;

/** A firmware release offered to the feeder; its log lists the changes, separated by ';'. */
public class RomInfo implements Serializable {
	private final String romLog;

	public RomInfo(String romLog) {
		this.romLog = romLog;
	}

	public String getRomLog() {
		return romLog;
	}
}
