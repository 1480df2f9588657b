/*
 * Record pairing a questionId with its question text.
 */
package com.bu.shanxigonganjiaotong.beans;

public class QuestionData {
    public String questionId;
    public String question;
}
