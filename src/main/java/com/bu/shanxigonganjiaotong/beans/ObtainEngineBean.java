/*
 * Response type whose GetData hands back its list of ObtainEngineData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class ObtainEngineBean extends BaseResponseBean {
    private ArrayList<ObtainEngineData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
