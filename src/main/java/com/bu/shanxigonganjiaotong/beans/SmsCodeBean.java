/*
 * Response type whose GetData hands back its list of SmsCodeData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class SmsCodeBean extends BaseResponseBean {
    private ArrayList<SmsCodeData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
