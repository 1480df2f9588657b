/*
 * Record carrying only pushStatus, kept as a string rather than a number.
 */
package com.bu.shanxigonganjiaotong.beans;

public class MessageInformData {
    public String pushStatus;
}
