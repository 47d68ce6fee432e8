/*
 * Converts between bytes and hex text and handles a framed command protocol. OnRecvData turns an
 * incoming packet into uppercase hex, picks a case by its second byte, slices fields out by
 * hex-character offsets and passes the numbers to the receiver stored by setGattCallbacks, which
 * must be set before any packet arrives. generateData builds outgoing hex text as header, command
 * value and parameters.
 */
package com.syravan.feeder.ble;

import com.syravan.feeder.AppContext;

public class CommandManager {
	private IDataInCommand mCallbacks;

	public void setGattCallbacks(IDataInCommand callbacks) {
		this.mCallbacks = callbacks;
	}

	/**
	 * Masking with 0xFF makes negative bytes print as two digits: -1 gives "FF", and 0x0A gives
	 * "a", padded to "0A".
	 */
	public static String byteToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Reads two characters per byte, high nibble first: "1F" gives (1<<4)|15 = 31. A trailing odd
	 * character is dropped, since len is the length halved.
	 */
	public byte[] hexStringToBytes(String str) {
		if (str == null || str.equals("")) {
			return null;
		} else {
			String ts = str.toUpperCase();
			int len = ts.length() / 2;
			byte[] bs = new byte[len];
			char[] cs = ts.toCharArray();
			for (int i = 0; i < len; i++) {
				bs[i] = (byte) (charToByte(cs[i * 2]) << 4 | charToByte(cs[i * 2 + 1]));
			}
			return bs;
		}
	}

	/**
	 * Parses each two-character chunk as a decimal number and writes it in hex: "1020" gives
	 * "0a14".
	 */
	public static String stringToHexString(String str) {
		String strHex = "";
		if (str == null || str.equals("")) {
			return null;
		} else {
			str = str.toUpperCase();
			int len = str.length();
			for (int i = 0; i < len;) {
				strHex += int2HexStr(Integer.parseInt(str.substring(i, i + 2)));
				i += 2;
			}
		}
		return strHex;
	}

	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Pads to even length, in lowercase: 300 gives "12c", then "012c".
	 */
	public static String int2HexStr(int n) {
		String hex = Integer.toHexString(n);
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * Parses base 16: "012C" gives 300.
	 */
	public int hexStr2Int(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Offsets count hex characters, so characters 6 to 10 are packet bytes 3 and 4: bytes 55 01 00
	 * 01 2C give temperature 0x012C = 300. A packet shorter than a case's offsets makes substring
	 * throw.
	 */
	public void OnRecvData(byte[] value) {
		String valueStr = byteToHexString(value);
		AppContext.logInfo("OnRecvData:" + valueStr);
		// 解析返回数据，给callback
		switch (value[1]) {
			case 1://解析返回的温度
				int temperature = hexStr2Int(valueStr.substring(6,10));
				mCallbacks.OnRecvTemp(temperature);
				break;
			case 2:
				int pos = hexStr2Int(valueStr.substring(6,8));
				int angle = hexStr2Int(valueStr.substring(8,10));
				mCallbacks.onRecvAngle(pos, angle);
				break;
			case 3:
				int battery = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("battery:" + battery);
				mCallbacks.onRecvBattery(battery);
				break;
			case 4:
				// The two year bytes are joined as decimal text, so bytes 1 and 2 give "12". The
				// other fields are one byte each, printed without zero padding.
				int year1 = hexStr2Int(valueStr.substring(6,8));
				int year2 = hexStr2Int(valueStr.substring(8,10));
				int month = hexStr2Int(valueStr.substring(10,12));
				int day = hexStr2Int(valueStr.substring(12,14));
				int hour = hexStr2Int(valueStr.substring(14,16));
				int min = hexStr2Int(valueStr.substring(16,18));
				int sec = hexStr2Int(valueStr.substring(18,20));
				String time = year1 + "" + year2 + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
				AppContext.logInfo("feed time:" + time);
				mCallbacks.onFeed(time);
				break;
			case 5:
				int open = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("uv open:" + open);
				mCallbacks.onRecvUVOpen(open);
				break;
			case 6:
				String sn = valueStr.substring(13);
				AppContext.logInfo("sn:" + sn);
				mCallbacks.onRecvSn(sn);
				break;
			case 7:
				// Here the hex text of bytes 3 and 4 is read as decimal: bytes 01 02 give "0102",
				// which is 102.
				int rom_ver = Integer.parseInt(valueStr.substring(6, 10));
				AppContext.logInfo("rom_ver:" + rom_ver);
				mCallbacks.onRecvRomVer(rom_ver);
				break;
			case 8:
				int warm_open = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("warm_open:" + warm_open);
				mCallbacks.onRecvWarmOpen(warm_open);
				break;
			case 9:
				mCallbacks.onRecvFeedTempF(hexStr2Int(valueStr.substring(6,8)));
				break;
			case 10:
				mCallbacks.onRecvBottleType(hexStr2Int(valueStr.substring(6,8)));
				break;
			case 34:
				mCallbacks.onRecvPoseAlarm(hexStr2Int(valueStr.substring(6,8)));
				break;
			case 19:
				int tem_f = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("tem_f:" + tem_f);
				mCallbacks.onRecvTempF(tem_f);
				break;
			case 20:
				int tem_f_status = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("tem_f_status:" + tem_f_status);
				break;
			case 21:
				int warm_status = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("warm_status:" + warm_status);
				mCallbacks.onRecvWarmStatus(warm_status);
				break;
			case 22:
				int work_status = hexStr2Int(valueStr.substring(6,8));
				AppContext.logInfo("work_status:" + work_status);
				mCallbacks.onRecvWorkStatus(work_status);
				break;
		default:
			break;
		}
	}
	
	/**
	 * The command value is written in decimal and padded to two characters, so a value of 20 gives
	 * "5520". Parameters shorter than two characters are padded in the caller's array itself.
	 */
	public String generateData(CommandType commandType, String... params ) {
		// 整体协议为：帧头 + 命令码  + 数据

		String header = "55";
		String param ="";
		String valueStr = String.valueOf(commandType.getValue());
		if(valueStr.length() < 2)
			valueStr = "0" + valueStr;
		
		String message;
		if (params != null) {

			for (int i = 0; i < params.length; i++) {
				if(params[i].length() < 2)
					params[i] = "0" + params[i];
				param += params[i];
			}
			message = header  + valueStr + param;
		} else {
			message = header  + valueStr;
		}
		
		return message;
	}

}
