/*
 * Response type with no data field; its GetData always returns null.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public class WrongQuestionAndCollectBean extends BaseResponseBean {

    @Override
    public ArrayList<?> GetData() {
        return null;
    }
}
