/*
 * Wrapper around one test string, set through its only constructor.
 */
package com.bu.shanxigonganjiaotong.beans;

public class TestData {
    public String test;

    public TestData(String test) {
        this.test = test;
    }
}
