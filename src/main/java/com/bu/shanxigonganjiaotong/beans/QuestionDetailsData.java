/*
 * Record with a title, an answer and a long time value.
 */
package com.bu.shanxigonganjiaotong.beans;

public class QuestionDetailsData {

    public String title;
    public String answer ;
    public long time;
}
