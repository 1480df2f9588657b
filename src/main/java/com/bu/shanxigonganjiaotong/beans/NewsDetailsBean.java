/*
 * Response type whose GetData hands back its list of NewsDetailsData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class NewsDetailsBean extends BaseResponseBean {
    private ArrayList<NewsDetailsData> data;
    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
