/*
 * Record for one move-car request, mixing string fields with a long time, a float starCount and an
 * int responseState.
 */
package com.bu.shanxigonganjiaotong.beans;

public class MoveCarInfoData {
    public String ticketId;
    /**
     * platenumber and plateNumber are two distinct fields, and toString prints only plateNumber.
     */
    public String platenumber;
    public String moverType;
    public String searchResult;
    public String headImage;
    public String nickName;
    public String plateNumber;
    public String phone;
    public String groupId;
    public long time;
    public float starCount;
    public int responseState;

    /**
     * starCount is printed inside quotes like the string fields, while time and responseState
     * appear unquoted.
     */
    @Override
    public String toString() {
        return "MoveCarInfoData{" +
                "ticketId='" + ticketId + '\'' +
                ", moverType='" + moverType + '\'' +
                ", searchResult='" + searchResult + '\'' +
                ", headImage='" + headImage + '\'' +
                ", nickName='" + nickName + '\'' +
                ", plateNumber='" + plateNumber + '\'' +
                ", phone='" + phone + '\'' +
                ", groupId='" + groupId + '\'' +
                ", time=" + time +
                ", starCount='" + starCount + '\'' +
                ", responseState=" + responseState +
                '}';
    }
}
