/*
 * Pair of a background color int and a text label, set only in the constructor and exposed through
 * getters.
 */
package com.bu.shanxigonganjiaotong.beans;

public class CustomData {
    private int mBackgroundColor;
    private String mText;

    public CustomData(int backgroundColor, String text) {
        mBackgroundColor = backgroundColor;
        mText = text;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getText() {
        return mText;
    }
}
