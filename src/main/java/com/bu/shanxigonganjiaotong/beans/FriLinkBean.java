/*
 * Response type whose GetData hands back its list of FriLinkData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class FriLinkBean extends BaseResponseBean {
    private ArrayList<FriLinkData> data;
    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
