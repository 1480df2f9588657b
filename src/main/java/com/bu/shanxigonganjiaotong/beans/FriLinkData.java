/*
 * Record for one link entry: image, name, URL, int id and type.
 */
package com.bu.shanxigonganjiaotong.beans;

public class FriLinkData {
    public String friImage;
    public String friName;
    public String friUrl;
    public int friId;
    public String type;
}
