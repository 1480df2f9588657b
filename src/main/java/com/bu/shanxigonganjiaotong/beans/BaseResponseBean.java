/*
 * Base for response types: shared status and errormsg, plus GetData returning each subtype's list.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.util.ArrayList;

public abstract class BaseResponseBean {
    public abstract ArrayList<?> GetData();
    public int status;
    public String errormsg;
}
