/*
 * Maps each lowercase ASCII letter to the uppercase letter at the same index, so LOWER and UPPER
 * must keep the same length and order. All other characters show unchanged.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 车牌号输入框：小写字母显示为大写。Only the display changes; getText() still returns what was typed.
 */
public class CarNumberTransformation extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
