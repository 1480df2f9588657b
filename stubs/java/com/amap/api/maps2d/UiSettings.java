// Stand-in for the 2D map SDK's UiSettings (kept; the placeholder map draws no controls).
package com.amap.api.maps2d;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
