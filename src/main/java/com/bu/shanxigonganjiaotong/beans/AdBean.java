/*
 * Response type whose GetData hands back its parsed list of AdData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class AdBean extends BaseResponseBean{
    private ArrayList<AdData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
