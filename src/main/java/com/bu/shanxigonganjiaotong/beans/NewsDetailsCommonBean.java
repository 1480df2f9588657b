/*
 * Response type whose GetData hands back its list of NewsDetailsCommonData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class NewsDetailsCommonBean extends BaseResponseBean {
    private ArrayList<NewsDetailsCommonData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
