/*
 * Drives the verification-code button through a CountDownTimer. Both views must be set before
 * start(), because every tick and the finish touch them, and the two views are always disabled and
 * enabled together.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中验证码按钮显示剩余秒数并不可点击，结束后恢复“获取验证码”。
 * onFinish may be called directly after cancel() to reset the views at once.
 */
public class VerifyCodeTimer extends CountDownTimer {

    // 显示倒计时的验证码按钮
    private TextView codeText;
    // 按钮下面的背景
    private TextView backgroundView;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // LoginActivity hands its context in; the countdown needs none.
    public void setContext(Context context) {
    }

    public void setCodeText(TextView codeText) {
        this.codeText = codeText;
    }

    public void setBackgroundView(TextView backgroundView) {
        this.backgroundView = backgroundView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        setEnabled(false);
        // Rounds the remaining time up, so 59001 ms shows 60s and 58999 ms shows 59s.
        codeText.setText((millisUntilFinished + 999) / 1000 + "s后重发");
    }

    @Override
    public void onFinish() {
        setEnabled(true);
        codeText.setText("获取验证码");
    }

    private void setEnabled(boolean enabled) {
        codeText.setEnabled(enabled);
        backgroundView.setEnabled(enabled);
    }
}
