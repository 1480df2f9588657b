// Stand-in for the location SDK's options: only the mode the app sets exists, and it is not stored
// (AMapLocationClient uses every Android provider there is).
package com.amap.api.location;

public class AMapLocationClientOption {

    /** The SDK's own spelling of Hight_Accuracy. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
