/*
 * Record holding a single headImage string from the response.
 */
package com.bu.shanxigonganjiaotong.beans;

public class HeadImageData {
    public String headImage;
}
