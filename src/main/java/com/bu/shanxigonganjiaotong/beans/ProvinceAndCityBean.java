/*
 * Response type whose GetData hands back its list of ProvinceAndCityData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class ProvinceAndCityBean extends BaseResponseBean {
    private ArrayList<ProvinceAndCityData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
