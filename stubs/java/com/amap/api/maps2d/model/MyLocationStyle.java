// Stand-in for the 2D map SDK's my-location style: a builder that stores nothing (the placeholder map draws no style).
package com.amap.api.maps2d.model;

public class MyLocationStyle {

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
