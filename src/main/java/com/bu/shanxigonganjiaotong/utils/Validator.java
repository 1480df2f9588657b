/*
 * Checks strings against patterns for a six-digit postcode and an eleven-digit mobile number; null
 * or empty input is rejected.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public static boolean isPostCode(String postcode) {

        if (postcode == null || TextUtils.isEmpty(postcode))
            return false;

        String patt = "\\d{6}";
        Pattern p = Pattern.compile(patt);
        Matcher m = p.matcher(postcode);

        return m.matches();

    }

    public static boolean isMobileNumber(String number) {

        if (number == null || TextUtils.isEmpty(number))
            return false;

        // Eleven digits starting with 1 and then 3, 5, 7 or 8: 13000000000 passes, 14000000000
        // fails.
        Pattern p = Pattern.compile("^[1][3578][0-9]{9}$"); // 验证手机号

        Matcher m = p.matcher(number);
        return m.matches();

    }

}
