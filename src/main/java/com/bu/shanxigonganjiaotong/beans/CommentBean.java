/*
 * Response type whose GetData hands back its list of CommentData entries.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class CommentBean extends BaseResponseBean {

    private ArrayList<CommentData> data;

    @Override
    public ArrayList<?> GetData() {
        return data;
    }
}
