package com.syravan.feeder.ble;

/**
 * Receives values decoded by CommandManager.OnRecvData, on whatever thread calls it. Reply type 20
 * is decoded but has no method here.
 */
public interface IDataInCommand {

	/**
	 * 读取温度
	 * 
	 * @param temperature
	 */
	void OnRecvTemp(int temperature);

	/**
	 * 读取饲喂时间
	 * 
	 * @param time
	 */
	void onFeed(String time);


	/**
	 * 读取到当前角度
	 * 
	 * @param pos
	 *            当前位置
	 * @param angle
	 *            角度值
	 */
	void onRecvAngle(int pos, int angle);
	

	/**
	 * 电量
	 * @param battery
	 */
	void onRecvBattery(int battery);
	
	/**
	 * UV
	 * @param open
	 */
	void onRecvUVOpen(int open);
	
	/**
	 * SN
	 * @param sn
	 */
	void onRecvSn(String sn);
	
	/**
	 * 版本号
	 * @param romVer
	 */
	void onRecvRomVer(int romVer);
	
	/**
	 * 警示灯开关 获取指令返回 
	 * @param open
	 */
	void onRecvWarmOpen(int open);

	/**
	 * 温度 指令 返回 <13>
	 * @param tempF
	 */
	void onRecvTempF(int tempF);

	/**
	 * 警示灯状态 返回 <15>
	 * @param warmStatus
	 */
	void onRecvWarmStatus(int warmStatus);

	/**
	 * 工作状态 返回 <16>
	 * @param workStatus
	 */
	void onRecvWorkStatus(int workStatus);

	/**
	 * 喂奶温度 返回 <09>, whole degrees. This and the two below are the other versions' settings;
	 * a receiver that has no use for them need not take them.
	 */
	default void onRecvFeedTempF(int tempF) {
	}

	/**
	 * 奶瓶类型 返回 <0A>: 1 glass, 2 stainless steel
	 */
	default void onRecvBottleType(int type) {
	}

	/**
	 * 姿势提醒开关 返回 <22>
	 */
	default void onRecvPoseAlarm(int open) {
	}
}
