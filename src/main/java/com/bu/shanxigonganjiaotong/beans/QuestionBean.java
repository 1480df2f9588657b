/*
 * Response type whose GetData hands back its list of QuestionData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class QuestionBean extends BaseResponseBean {
    private ArrayList<QuestionData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
