/*
 * Response type whose GetData hands back its list of RoadStateData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class RoadStateBean extends BaseResponseBean {
    private ArrayList<RoadStateData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
