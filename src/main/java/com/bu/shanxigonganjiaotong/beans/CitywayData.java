/*
 * Record for one place's road state, time, ids and road image, all held as strings.
 */
package com.bu.shanxigonganjiaotong.beans;

public class CitywayData {
    public String placeName;
    public String roadState;
    public String time;
    public String engine;
    public String citySpeedInfoId;
    public String citySpeedRoadImage;
}
