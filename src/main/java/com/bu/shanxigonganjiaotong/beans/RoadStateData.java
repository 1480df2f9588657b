/*
 * Record for one road section: id, start and end place, state and time.
 */
package com.bu.shanxigonganjiaotong.beans;

public class RoadStateData {
    public String highRoadInfoId;
    public String roadSection;
    public String endPlace;
    public String startPlace;
    public String roadState;
    public String time;
}
