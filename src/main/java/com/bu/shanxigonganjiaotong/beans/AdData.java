/*
 * Plain record for one ad item: ids, titles, text, image and link.
 */
package com.bu.shanxigonganjiaotong.beans;

public class AdData {
    public String newsId;
    public String title;
    public String content;
    public String adTitle;
    public String imageUrl;
    public String adUrl;
    public String typetwo;
}
