/*
 * Response type whose GetData hands back its list of PracticeData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class PracticCount extends BaseResponseBean {
    private ArrayList<PracticeData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
