/*
 * Record pairing a ticketId with its lableSolve string.
 */
package com.bu.shanxigonganjiaotong.beans;

public class MoveCarStateData {
    public String lableSolve;
    public String ticketId;
}
