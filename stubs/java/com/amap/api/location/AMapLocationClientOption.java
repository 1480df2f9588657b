// Stand-in for the location SDK's options: the mode picks the Android providers used.
package com.amap.api.location;

public class AMapLocationClientOption {

    /** The SDK's own spelling of Hight_Accuracy. */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
