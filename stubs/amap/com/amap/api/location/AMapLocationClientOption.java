/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the options CloudService sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    /** The one mode CloudService sets; the stand-in's fixes come from the network provider. */
    public enum AMapLocationMode { Hight_Accuracy }

    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
