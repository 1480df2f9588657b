/*
 * Record for one road section with start and end places, from and to states, and fromLong and
 * toLong values, all strings.
 */
package com.bu.shanxigonganjiaotong.beans;

public class RoadTrafficData {
    public String endPlace;
    public String startPlace;
    public String roadSection;
    public String fromState;
    public String toState;
    public String fromLong;
    public String toLong;
}
