package com.syravan.feeder.ble;

/**
 * generateData writes these values in decimal, so 0X4b1 goes out as "1201" and 0X1F41 as "8001".
 * setValue changes the constant for the whole process.
 */
public enum CommandType {
	Set_TempF(0X3e9), 				//设置加热温度
    Get_Temp(0x0b),					//获取加热温度
    Open_Warm(0X4b1),				//加热开关打开
    Close_Warm(0X4b0),				//加热开关关
    Get_Warm_Switch(0x0d),			//干燥开关获取
    Get_TempF(0x0E),				//获取设置的干燥温度
    Get_Warm_Status(0x0F),
    Get_Work_Status(0x10),
    Set_Work_Status_Feed(1701),		//设置正在干燥
    Set_Work_Status_Brew(1700),		//设置待命状态
    Sync_Time(0X14),				//同步时间
    Set_SN(0X32),					//设置SN
    Get_SN(0X33),					//获取SN
    OTA(60),
    Get_RomVer(0X3D),				//获取ROM版本号
    ShutDown(0X46),					//关机
    Open_UV(0X1F41),				//消毒灯打开
    Close_UV(0X1F40),				//消毒灯关闭
    Get_UV_Status(0X51),			//消毒灯状态
    Get_Feed_TempF(9),				//喂奶温度 (reply 0x09)
    Get_Bottle_Type(6),				//奶瓶类型 (reply 0x0A)
    Get_Pose_Alarm(22),				//姿势提醒开关 (reply 0x22)
    
    ;

    private int value;

    CommandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
