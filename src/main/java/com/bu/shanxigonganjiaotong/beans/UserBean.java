/*
 * Response type whose GetData hands back its list of UserData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class UserBean extends BaseResponseBean {
    private ArrayList<UserData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
