/*
 * Response type whose GetData hands back its list of RandomlyPracticeData questions.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class RandomlyPracticeBean extends BaseResponseBean {


    private ArrayList<RandomlyPracticeData> data;//返回的题目集合

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
