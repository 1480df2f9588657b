/*
 * Response type whose GetData narrows the return to ArrayList<HeadImageData>, so callers holding
 * this type need no cast.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class HeadImageBean extends BaseResponseBean {
    private ArrayList<HeadImageData> data;

    @Override
    public ArrayList<HeadImageData> GetData() {
        return data;
    }
}
