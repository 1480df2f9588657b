/*
 * Response type whose GetData hands back its list of MoveCarStateData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class MoveCarStateBean extends BaseResponseBean {
    private ArrayList<MoveCarStateData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
