/*
 * Stand-in for the AMap location SDK (com.amap.api.location): only the members that
 * service/CloudService calls, handing on to Android's own LocationManager. Maven Central serves the
 * SDK (com.amap.api:location), but its network location needs AMap's servers: under this host 5.5.0
 * reports error 13 once and never hands on a fix given to the phone's LocationManager, so CloudService
 * would never send /user/setUserDeviceInfo.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
