/*
 * Declares storage for users and their BLE devices: lookups by name, MAC, pid or owner, and saves
 * that insert or update. listUserUnSynPintoDevices and markDevicesSyned work as a pair, with
 * marking done after a sync.
 */
package com.syravan.feeder.db;

import android.database.sqlite.SQLiteDatabase;

import com.syravan.feeder.model.BleDevice;
import com.syravan.feeder.model.User;

import java.util.List;

public interface IPintoDBService {
	
    /** 获取所有PintoDevice
     * */
    public List<BleDevice> listPintoDevices();
    
    /** 根据名称查
     * */
    public BleDevice getPintoDeviceByName(String deviceName);
    public BleDevice getPintoDeviceByMac(String deviceMac);
    
    /** 查询用户下的所有设备
     * */
    public List<BleDevice> listUserPintoDevices(String userId);
    public List<BleDevice> listUserUnSynPintoDevices(String userId);
    public List<BleDevice> listUserDeletedPintoDevices(String userId);
    
    /** 根据设备的pid获取PintoDevice对象
     * */
    public BleDevice getPintoDevice(String pid);
    /* 用户某个设备
     * */
    public BleDevice getPintoDevice(String pid,String userId);
    /** 保存设备信息
     * */
    public void saveOrUpdatePintoDevice(BleDevice device);
  
    /** 删除设备信息
     * */
    public boolean deletePintoDevice(String pid);
    
    /** 保存用户信息
     * */
    public void saveOrUpdateUser(User user);
    
    /** 删除用户信息
     * */
    public boolean deleteUser(String userId);
    
    /** 根据用的id获取User对象
     * */
    public User getUser(String userId,SQLiteDatabase db);
    
    /** 同步后，标志某个用户下同步的设备
     * */
    public void markDevicesSyned(String userId);
}
