// Stand-in for the Baidu location result under the obfuscated name the app uses (a_2 = BDLocation):
// a() time, e() location type (161 a fix with an address, 61 a fix without one, 62 no fix),
// b()/c() latitude/longitude, d() radius, h() address or null, f()/g() POI (never any here).
package com.baidu.location;

public class a_2 {

    private final String time;
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String address;

    a_2(String time, int locType, double latitude, double longitude, float radius, String address) {
        this.time = time;
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.address = address;
    }

    public String a() {
        return time;
    }

    public double b() {
        return latitude;
    }

    public double c() {
        return longitude;
    }

    public float d() {
        return radius;
    }

    public int e() {
        return locType;
    }

    public boolean f() {
        return false;
    }

    public String g() {
        return null;
    }

    public String h() {
        return address;
    }
}
