/*
 * Response type whose GetData hands back its list of GetOrderZhangJieData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class GetOrderZhangJieBean extends BaseResponseBean {
    private ArrayList<GetOrderZhangJieData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
