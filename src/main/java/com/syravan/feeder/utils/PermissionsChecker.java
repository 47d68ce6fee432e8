/*
 * Wraps an Activity to check runtime permissions through ContextCompat and to ask ActivityCompat
 * whether a rationale should be shown.
 */
package com.syravan.feeder.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限工具类
 */
public class PermissionsChecker {
    //上下文
    private Activity mContext;
    //构造
    public PermissionsChecker(Activity mContext) {
        this.mContext = mContext;
    }

    //判断权限集合
    public boolean hasPermissions(String... permissions) {
        // Stops at the first permission not granted. With no arguments the loop is skipped and the
        // result is true.
        for (String permission : permissions) {
            if (!hasPermission(permission))
                //只要有一个权限没有被授予, 则直接返回 false
                return false;
        } return true;
    }
    //判断权限是否存在
    public boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    /**
     * Takes a single permission, despite the plural name, and asks the held Activity.
     */
    public boolean shouldShowRequestPermissionRationale(String permissions){
        return ActivityCompat.shouldShowRequestPermissionRationale(mContext,permissions);

    }
}
