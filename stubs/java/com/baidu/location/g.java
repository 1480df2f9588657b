// Stand-in for the Baidu location options under the obfuscated name the app uses (g = LocationClientOption):
// a(boolean) open GPS, b(String) address type ("all" asks for an address), a(String) coordinate type
// (stores nothing: coordinates are passed on as Android gives them, unconverted).
package com.baidu.location;

public class g {

    boolean openGps;
    String addrType = "";

    public void a(boolean openGps) {
        this.openGps = openGps;
    }

    public void b(String addrType) {
        this.addrType = addrType;
    }

    public void a(String coorType) {
    }
}
