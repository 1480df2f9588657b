/*
 * Record for one highway entry: id, name and image, all strings.
 */
package com.bu.shanxigonganjiaotong.beans;

public class HighwayData {
    public String highSpeedId;
    public String highSpeedName;
    public String highSpeedImage;
}
