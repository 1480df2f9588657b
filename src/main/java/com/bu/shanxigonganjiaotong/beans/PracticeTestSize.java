package com.bu.shanxigonganjiaotong.beans;

import java.io.Serializable;

public class PracticeTestSize implements Serializable {
    /**
     * Eager shared instance; all start at 0. testSize holds one total per testTag (1 or 2).
     */
    private static PracticeTestSize instance = new PracticeTestSize();
    public int[] testSize = new int[3];
    public int pressTag;
    public static PracticeTestSize getInstance() {
        return instance;
    }
}
