/*
 * Response type whose GetData hands back its list of MoveCarInfoData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class MoveCarInfoBean extends BaseResponseBean {
    private ArrayList<MoveCarInfoData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
