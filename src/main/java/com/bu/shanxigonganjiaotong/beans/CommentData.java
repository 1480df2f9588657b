/*
 * Record for one comment: author id and avatar, time, text, target news and reply-to name.
 */
package com.bu.shanxigonganjiaotong.beans;

public class CommentData {
    public String commentId;
    public String uid;
    public String headImage;
    public String nickName;
    public String time;
    public String text;
    public String newsId;
    public String toNickName;
}
