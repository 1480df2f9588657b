/*
 * Response type whose GetData hands back its list of QuestionDetailsData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class QuestionDetailsBean extends BaseResponseBean {
    private ArrayList<QuestionDetailsData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
