/*
 * Runs a phone-number and SMS-code login screen. onCreate builds the layout and calls initViews
 * and bindListeners, text watchers added in onResume recolour the code and login controls as the
 * two fields fill, and onClick routes taps to code sending, login or the terms screen. Sending a
 * code starts the shared VerifyCodeTimer and issues an SmsCode request, and a failure status stops
 * that timer. A successful LoginRequest stores the user in UserSession. It then either sets result
 * 13 and closes, or, when a source extra was passed and the stored plate or engine is empty, opens
 * the car-binding screen instead.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.STCUtilities.VerifyCodeTimer;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.SmsCodeData;
import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.LoginRequest;
import com.bu.shanxigonganjiaotong.request.SmsCode;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.utils.Validator;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText smsInput, phoneInput;
    private TextView loginButton;
    private boolean enabled = true;
    private RelativeLayout verificationLayout;
    private TextView codeTimeView, clauseView;
    private TextView sendCodeButton;
    VerifyCodeTimer timer;
    /**
     * Every item list returned by a successful code request is appended here; nothing in this
     * class clears it.
     */
    private ArrayList<SmsCodeData> smsCodeList = new ArrayList<>();
    private Handler handler;
    public UserData user;

    /**
     * Holds the "hello" intent extra; only whether it is null matters, and that picks the route
     * taken after login.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        hideKeyboard();
        contentView = View.inflate(this, R.layout.activity_login, null);
        titleBar = new TitleBar(this, contentView);
        titleBar.setTitleBar(View.VISIBLE, "快速登录", View.GONE);
        titleBar.setBackButtonListener(this,null);
        titleBar.setStyle(0);
        // Created in onCreate on the main thread, so runnables posted by the login callbacks run
        // on the main looper.
        handler = new Handler();
        setContentView(contentView);

        MyApplication.getInstance().addActivity(this);

        initViews();
        bindListeners();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Listens for edits to the phone field and updates both backgrounds from the current
        // trimmed text of both fields.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phonenum = phoneInput.getText().toString().trim();
                Log.e("=====phonenum=", "" + phonenum);

                String sms = smsInput.getText().toString().trim();

                // The code-time view turns active as soon as the phone field holds any non-blank
                // text, valid number or not.
                if (!TextUtils.isEmpty(phonenum)) {
                    codeTimeView.setBackgroundResource(R.drawable.login_after);

                } else if (TextUtils.isEmpty(phonenum)) {
                    codeTimeView.setBackgroundResource(R.drawable.login_before);
                }


                // The login button needs both fields non-empty; e.g. phone "12" with an empty code
                // gives a login_after code view but a login_before button.
                if (!TextUtils.isEmpty(phonenum) && !TextUtils.isEmpty(sms)) {
                    loginButton.setBackgroundResource(R.drawable.login_after);

                } else {
                    loginButton.setBackgroundResource(R.drawable.login_before);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same logic as the phone watcher, so typing in either field refreshes both backgrounds.
        smsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phonenum = phoneInput.getText().toString().trim();
                Log.e("=====phonenum=", "" + phonenum);

                String sms = smsInput.getText().toString().trim();

                if (!TextUtils.isEmpty(phonenum)) {
                    codeTimeView.setBackgroundResource(R.drawable.login_after);

                } else if (TextUtils.isEmpty(phonenum)) {
                    codeTimeView.setBackgroundResource(R.drawable.login_before);

                }


                if (!TextUtils.isEmpty(phonenum) && !TextUtils.isEmpty(sms)) {
                    loginButton.setBackgroundResource(R.drawable.login_after);

                } else {
                    loginButton.setBackgroundResource(R.drawable.login_before);

                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    private void bindListeners() {

        loginButton.setOnClickListener(this);
        clauseView.setOnClickListener(this);
        codeTimeView.setOnClickListener(this);


    }

    private void initViews() {

        source = getIntent().getStringExtra("hello");


        // The timer is built from 60000 and 1000 and then bound below to the code-time view and
        // the send button, which it drives while counting.
        timer = new VerifyCodeTimer(60000L, 1000L);
        timer.setContext(this);

        smsInput = (EditText) contentView.findViewById(R.id.et_input_sms_num);
        phoneInput = (EditText) contentView.findViewById(R.id.et_input_phone_num);
        loginButton = (TextView) contentView.findViewById(R.id.tv_login);
        verificationLayout = (RelativeLayout) contentView.findViewById(R.id.verification_layout);
        // Looked up on the activity rather than on contentView; this works because
        // setContentView(contentView) already ran in onCreate.
        codeTimeView = (TextView) findViewById(R.id.verification_code_time);
        clauseView = (TextView) findViewById(R.id.tv_clause);
        sendCodeButton = (TextView) contentView.findViewById(R.id.verification_code_button);

        timer.setCodeText(codeTimeView);
        timer.setBackgroundView(sendCodeButton);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.verification_code_time:

                String phones = phoneInput.getText().toString().trim();
                // Only a number Validator accepts starts the countdown and the request; the timer
                // starts before the request goes out.
                if (Validator.isMobileNumber(phones)) {

                    Log.e("=================", "" + phones);

                    timer.start();
                    requestSmsCode(phones);

                } else {
                    Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.tv_login:
                String phone = phoneInput.getText().toString().trim();
                String sms = smsInput.getText().toString().trim();

                Log.e("------->", "logSucess");


                // An empty code is checked first. Next, a bad phone or a code that fails
                // isPostCode gets a separate toast. Only input that passes both checks reaches
                // login.
                if (TextUtils.isEmpty(sms)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();

                } else if (!Validator.isMobileNumber(phone) || !Validator.isPostCode(sms)) {

                    Toast.makeText(this, "验证码输入有误", Toast.LENGTH_LONG).show();


                } else {
                    login(phone, sms);
                }
                break;

            case R.id.tv_clause:
                Intent intent = new Intent(this, UserTermActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void requestSmsCode(String phone) {

        SmsCode smsRequest = new SmsCode();
        smsRequest.sendSmsCode(phone);
        smsRequest.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList dataList) {
                // A null or empty list counts as failure and shows a toast, but the countdown
                // keeps running in that case.
                if (dataList != null && dataList.size() != 0) {
                    smsCodeList.addAll(dataList);

                } else {
                    AppUtils.showToast("获取验证码失败");
                }

            }

            @Override
            public void onDataStatus(ArrayList dataList, String status) {

                // On a status reply the countdown is cancelled and onFinish is called directly, so
                // its end step runs now, and the status text is shown.
                timer.cancel();
                timer.onFinish();
                AppUtils.showToast("" + status);
            }
        });
    }


    public void login(final String phone, String code) {
        final String registrationID;

        // The JPush registration ID of this device is sent along with the phone and code.
        registrationID = JPushInterface.getRegistrationID(MyApplication.getInstance().getContext());

        LoginRequest loginRequest = new LoginRequest();

        loginRequest.login(phone, code, registrationID);

        loginRequest.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList dataList) {
                // Missing or empty data ends the callback silently: no toast, and the screen stays
                // open.
                if (dataList == null || dataList.size() <= 0)
                    return;

                user = (UserData) dataList.get(0);

                // The branch below reads plate number and engine from UserSession.userInfo, which
                // saveUser sets to user.
                UserSession.getInstance().isLogin = true;
                UserSession.getInstance().saveUser(user);

                // Without the extra the result is always 13. With it, a missing plate or engine
                // sends the user to the car-binding screen, which finishes without setting a
                // result.
                if(source != null) {
                    if (TextUtils.isEmpty(UserSession.getInstance().userInfo.plateNumber) || TextUtils.isEmpty(UserSession.getInstance().userInfo.engine)) {
                        Intent intent = new Intent(LoginActivity.this, PersonCenterNoBandCarNumActivity.class);
                        startActivity(intent);
                        LoginActivity.this.finish();
                    } else {
                        Intent i = new Intent();
                        // Success is reported to the caller as result code 13 with an empty
                        // Intent.
                        setResult(13, i);
                        LoginActivity.this.finish();
                    }
                }else{
                    Intent i = new Intent();
                    setResult(13, i);
                    LoginActivity.this.finish();
                }

                // The toast is posted through the main-thread handler rather than shown directly
                // from the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast("登录成功");
                    }
                });
                // This still runs after finish(), because finish only schedules the close.
                UserSession.getInstance().savePhone(phone);

            }

            @Override
            public void onDataStatus(ArrayList dataList, String status) {


                // Any status reply counts as a login failure; the status text itself is not shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast("登录失败");
                    }
                });
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any toast still queued on the handler, then stops the countdown and runs its
        // finish step.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        timer.onFinish();
    }
}
