/*
 * Record for one news item: title, source, up to three photo URLs, intro, long time, select and
 * type flags, and ad link.
 */
package com.bu.shanxigonganjiaotong.beans;

public class NewsData {

    public String title;
    public String from;
    public String newsId;
    public String photoUrl;
    public String photoUrl1;
    public String photoUrl2;
    public String intro;
    public long time;
    public String select;
    public String type;
    public String adUrl;
}
