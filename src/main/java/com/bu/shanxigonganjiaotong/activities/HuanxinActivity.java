/*
 * Screen for the Easemob chat SDK with three actions: register an account, log in, and add a
 * contact. Registration and adding a contact call blocking SDK methods, so each click starts a new
 * thread. These calls report failure through EaseMobException, whose error code picks a log
 * message. Login uses the SDK's asynchronous callback. On success it moves to the UI thread and
 * opens ChatActivity with the "userId" extra set to "P".
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

public class HuanxinActivity extends FragmentActivity {

	private EditText nameInput;
	private EditText pwdInput;
	private Button loginButton;
	private EditText registNameInput;
	private EditText registPwdInput;
	private Button registButton;
	private EditText friendNameInput;
	private Button addFriendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanxin);
		MyApplication.getInstance().addActivity(this);
		nameInput = (EditText) findViewById(R.id.et_name);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		loginButton = (Button) findViewById(R.id.btn_login);
		registNameInput = (EditText) findViewById(R.id.et_name_rg);
		registPwdInput = (EditText) findViewById(R.id.et_pwd_rg);
		registButton = (Button) findViewById(R.id.btn_regist);
		friendNameInput = (EditText) findViewById(R.id.et_add_friend);
		addFriendButton = (Button) findViewById(R.id.btn_add_friend);
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// createAccountOnServer blocks on the network, so it runs on a fresh thread; a
				// failure only writes a log entry and the UI shows nothing.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().createAccountOnServer(registNameInput.getText().toString(), registPwdInput.getText().toString());
						} catch (EaseMobException e) {
							//注册失败（网络不好或者已存在）
							int errorCode = e.getErrorCode();
							// Three known error codes get their own log message; any other code
							// falls through to a generic one.
							if (errorCode == -1001) {
								Log.d("main", "注册失败,网络异常！");
							} else if (errorCode == -1015) {
								Log.d("main", "注册失败,用户已存在！");
							} else if (errorCode == -1021) {
								Log.d("main", "注册失败,无权限！");
							} else {
								Log.d("main", "注册失败！");
							}
						}
					}
				}).start();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login callback does not run on the UI thread, so the success path posts its
				// work through runOnUiThread.
				EMChatManager.getInstance().login(nameInput.getText().toString(), pwdInput.getText().toString(), new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								Log.d("main", "登陆聊天服务器成功！");
								startActivity(new Intent(HuanxinActivity.this, ChatActivity.class).putExtra("userId", "P"));
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// A failed login is only logged; code and message are not shown to the
						// user.
						Log.d("main", "登陆聊天服务器失败！");
					}
				});
			}
		});
		addFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							// The second argument is the message sent with the contact request.
							// The call blocks, which is why it runs on its own thread.
							EMContactManager.getInstance().addContact(friendNameInput.getText().toString(), "hahah");
							Log.d("add", "添加的好友" + friendNameInput.getText().toString());
						} catch (EaseMobException e) {
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								Log.d("main", "添加的好友,网络异常！");
							} else if (errorCode == -1015) {
								Log.d("main", "添加的好友,用户已存在！");
							} else if (errorCode == -1021) {
								Log.d("main", "添加的好友,无权限！");
							} else {
								Log.d("main", "添加的好友失败！");
							}
						}
					}
				}).start();
			}
		});
	}
}
