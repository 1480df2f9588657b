/*
 * Shared store for a practice session: right and wrong counts, the question list and three
 * Integer-keyed maps, all reached through getInstance.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PracticeTestSingleton implements Serializable {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PracticeTestSingleton instance = new PracticeTestSingleton();

    public int wrongCount;
    public ArrayList<RandomlyPracticeData> mPracticeDataList;
    public int rightCount;

    public HashMap<Integer, String> mHashMap;
    public HashMap<Integer, String[]> mHashMaparr;
    public HashMap<Integer, String> mHashMapTwo;

    /**
     * Starts every collection empty, so callers can put or add without null checks.
     */
    public PracticeTestSingleton() {
        mHashMap = new HashMap<Integer, String>();
        mHashMaparr = new HashMap<Integer, String[]>();
        mHashMapTwo = new HashMap<>();
        mPracticeDataList = new ArrayList<>();
    }

    public static PracticeTestSingleton getInstance() {
        return instance;
    }
}
