/*
 * Response type whose GetData hands back its list of MessageInformData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class MessageInformBean extends BaseResponseBean {
    private ArrayList<MessageInformData> data;
    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
