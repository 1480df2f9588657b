/*
 * Record pairing a question with its answer, a nullable Long time and an int status.
 */
package com.bu.shanxigonganjiaotong.beans;

public class AnswerData {
    public String questionId;
    public String question;
    public String answer;
    public Long time;
    public int status;
}
