// Stand-in for the Baidu location listener under the obfuscated name the app uses (b = BDLocationListener).
package com.baidu.location;

public interface b {

    void onReceiveLocation(a_2 location);

    void onReceivePoi(a_2 poiLocation);
}
