/*
 * Response type whose GetData hands back its list of AnswerData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class AnswerBean extends BaseResponseBean{
    private ArrayList<AnswerData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
