/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry here serves: only the
 * members that service/CloudService calls. It hands on to Android's own LocationManager.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
