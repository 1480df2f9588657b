/*
 * Response type whose GetData hands back its list of RoadTrafficData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class RoadTrafficBean extends BaseResponseBean {
    private ArrayList<RoadTrafficData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
