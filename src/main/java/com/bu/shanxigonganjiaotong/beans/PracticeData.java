/*
 * Record holding a single num value as a string.
 */
package com.bu.shanxigonganjiaotong.beans;

public class PracticeData {
    public String num;
}
