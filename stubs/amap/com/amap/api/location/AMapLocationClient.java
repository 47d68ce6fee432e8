/*
 * Stand-in for the AMap location SDK (com.amap.api.location): hands on to Android's LocationManager,
 * so a location set on the phone reaches the listener, with the last known fix first.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable retry = this::startLocation;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        // This stub asks only the network provider, whatever mode the option names, unlike AMap,
        // whose high-accuracy mode also uses GPS.
        String provider = LocationManager.NETWORK_PROVIDER;
        try {
            manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(provider,
                        AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, e.getMessage()));
            }
            // as the SDK does, it tries again at the interval until the app is allowed the location
            main.postDelayed(retry, option.interval);
        }
    }

    public void stopLocation() {
        main.removeCallbacks(retry);
        manager.removeUpdates(updates);
    }

    private void deliver(Location location) {
        Address address = null;
        try {
            // This stub looks the address up with Android's Geocoder on the calling thread, unlike
            // AMap, which fills the address from its own servers.
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                address = found.get(0);
            }
        } catch (IOException e) {
            // no geocoder answer: the fix goes on without an address
        }
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location, address));
        }
    }
}
