/*
 * Response type whose GetData hands back its list of HighwayData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class HighwayBean extends BaseResponseBean {
    private ArrayList<HighwayData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
