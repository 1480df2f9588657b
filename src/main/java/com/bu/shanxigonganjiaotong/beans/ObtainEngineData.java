/*
 * Record with engine, answer, type, status and two timestamp strings, all kept as text.
 */
package com.bu.shanxigonganjiaotong.beans;

public class ObtainEngineData {
    public String engine;
    public String answer;
    public String type;
    public String status;
    public String answer_at;
    public String creat_at;
}
