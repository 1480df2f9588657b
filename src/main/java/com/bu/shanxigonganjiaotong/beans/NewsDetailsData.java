/*
 * Detail record for one news item: title, intro, source, photo, long time, body and extra text
 * fields.
 */
package com.bu.shanxigonganjiaotong.beans;

public class NewsDetailsData {
    public String title ;
    public String intro;
    public String from;
    public String photoUrl ;
    public long time;
    public String newsInfo;
    public String type;
    public String roadContent;
    public String dataSource;
}
