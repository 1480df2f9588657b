/*
 * Record holding a single smscode string from the response.
 */
package com.bu.shanxigonganjiaotong.beans;

public class SmsCodeData {
    public String smscode;
}
