package com.bu.shanxigonganjiaotong.beans;

import java.io.Serializable;

public class PracticeTestSize implements Serializable {
    /**
     * Eager shared instance; both ints start at 0.
     */
    private static PracticeTestSize instance = new PracticeTestSize();
    public int testSize;
    public int pressTag;
    public static PracticeTestSize getInstance() {
        return instance;
    }
}
