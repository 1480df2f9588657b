/*
 * Comment record shaped like CommentData except that time is a nullable Long instead of a String.
 */
package com.bu.shanxigonganjiaotong.beans;

public class NewsDetailsCommonData {
    public String commentId;
    public String uid ;
    public String headImage;
    public String nickName ;
    public Long time ;
    public String text;
    public String newsId;
    public String toNickName;
}
