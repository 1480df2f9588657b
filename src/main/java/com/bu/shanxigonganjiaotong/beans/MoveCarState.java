/*
 * Holder tying a times array and a state flag to a TimerTextView and a Runnable.
 */
package com.bu.shanxigonganjiaotong.beans;

import com.bu.shanxigonganjiaotong.views.TimerTextView;

public class MoveCarState {
    public long [] times;
    public boolean state;
    public TimerTextView mTimerTextView;
    public Runnable mRunnable;
}
