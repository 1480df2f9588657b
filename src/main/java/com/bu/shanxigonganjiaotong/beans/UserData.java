/*
 * Record for one user: uid, token, phone, profile fields and plate number, all strings.
 */
package com.bu.shanxigonganjiaotong.beans;

public class UserData {
    public String uid;
    public String token;
    public String phone;
    public String engine;
    public String status;
    public String headImage;
    public String nickName;
    public String plateNumber;
    public String name;
}
