/*
 * Response type whose GetData hands back its list of NewsData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class NewsBean extends BaseResponseBean {
    private ArrayList<NewsData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
