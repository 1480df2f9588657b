// Stand-in for the 2D map SDK's UiSettings (the placeholder map draws no controls, so the setter stores nothing).
package com.amap.api.maps2d;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
