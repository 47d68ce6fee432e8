/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a fix from Android's LocationManager,
 * with the address parts that Android's Geocoder gives for it, or an error code.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private Address address;

    public AMapLocation(Location location, Address address) {
        super(location);
        this.address = address;
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
    }

    public String getCity() {
        return address == null || address.getLocality() == null ? "" : address.getLocality();
    }

    /**
     * This stub gives the Geocoder's postal code here, unlike AMap, whose getCityCode gives AMap's
     * own city code.
     */
    public String getCityCode() {
        return address == null || address.getPostalCode() == null ? "" : address.getPostalCode();
    }

    public String getCountry() {
        return address == null || address.getCountryName() == null ? "" : address.getCountryName();
    }
}
