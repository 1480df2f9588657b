/*
 * Record with num, title, chapterId and type, all held as strings.
 */
package com.bu.shanxigonganjiaotong.beans;

public class GetOrderZhangJieData {
    public String num;
    public String title;
    public String chapterId;
    public String type;
}
