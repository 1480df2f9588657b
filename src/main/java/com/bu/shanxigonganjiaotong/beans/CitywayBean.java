/*
 * Response type whose GetData hands back its list of CitywayData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class CitywayBean extends BaseResponseBean {
    private ArrayList<CitywayData> data;
    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
