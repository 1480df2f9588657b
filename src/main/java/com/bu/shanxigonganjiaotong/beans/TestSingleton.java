/*
 * Shared state for a test screen: an Integer-keyed string map and two grid item background values,
 * reached through getInstance.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.io.Serializable;
import java.util.HashMap;

public class TestSingleton implements Serializable {
    private static TestSingleton instance = new TestSingleton();

    public HashMap<Integer, String> mHashMap;

    public int mGridViewitemBackGroundRight;
    public int mGridViewitemBackGroundError;

    /**
     * Creates the map empty and sets both background values to -1 instead of leaving them at 0.
     */
    public TestSingleton() {
        mHashMap = new HashMap<Integer, String>();
        mGridViewitemBackGroundError = -1;
        mGridViewitemBackGroundRight = -1;
    }

    public static TestSingleton getInstance() {
        return instance;
    }
}
