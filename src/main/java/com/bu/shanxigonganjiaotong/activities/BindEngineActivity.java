/*
 * Collects a six-character number, validates it and submits it with the session's uid and token
 * through UploadDrive. On a non-empty response it stores the upper-cased number as the session's
 * engine value and sets the session status to "1". It then opens BindEngineWaitingActivity and
 * closes itself.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.UploadDrive;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.CarNumberTransformation;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

import java.util.ArrayList;

public class BindEngineActivity extends BaseActivity {
	
	private LinearLayout  drivingBeforeLayout;
	private EditText engineInput;
	private TextView confirmButton;
	private ArrayList<ObtainEngineData> engineList = new ArrayList<>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_bind_engine, null);
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "绑定行驶证", View.GONE);
		titleBar.setBackButtonListener(this, null);
		titleBar.setVisibility(View.VISIBLE);
		setContentView(contentView);
		initViews();
	}
	
	private void initViews(){
		drivingBeforeLayout = (LinearLayout)contentView.findViewById(R.id.ll_bind_driving_before);
		engineInput = (EditText) contentView.findViewById(R.id.edit_input);
		confirmButton = (TextView) contentView.findViewById(R.id.tv_sure);
		// The transformation changes only how the text is displayed; getText still returns the raw
		// input, which is why the submit and store steps upper-case it themselves.
		engineInput.setTransformationMethod(new CarNumberTransformation());

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All checks use the trimmed text. Blank input shows "号码不能为空", and any other
				// length than six, such as "ab12" with 4, shows the length message. Only six
				// characters reach submitBind, after which the keyboard is hidden.
				if (TextUtils.isEmpty(engineInput.getText().toString().trim())) {
					AppUtils.showToast("号码不能为空");
				} else if (engineInput.getText().toString().trim().length() !=6) {
					AppUtils.showToast("号码位数不正确");

				} else {
					submitBind();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 	imm.hideSoftInputFromWindow(engineInput.getWindowToken(), 0);

					
				}

			}
		});
	}
	
		private void submitBind() {

			 UploadDrive uploadDrive=new UploadDrive(); 
			 // Sends the trimmed, upper-cased input, so " a1b2c3 " goes out as "A1B2C3". Each call
			 // builds a new UploadDrive, so every valid tap sends another request.
			 uploadDrive.uploadDrive(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token,  engineInput.getText().toString().trim().toUpperCase());
			 uploadDrive.setListener(new BeanRequest.ResponseListener() {
					
					@Override
					public void onDataLoaded(ArrayList list) {
						// Success means a non-null, non-empty list. A null or empty list leaves
						// the user on this screen with no message.
						if(list!=null&&list.size()!=0){
						
							// The engine value is read again from the input field here, not
							// captured at submit time, so text edited while the request was
							// pending is what gets stored.
							UserSession.getInstance().userInfo.engine = engineInput.getText().toString().trim().toUpperCase();
			        		Log.e("==m_editInput==",engineInput.getText().toString().trim().toUpperCase());
		        			Intent intent = new Intent(BindEngineActivity.this, BindEngineWaitingActivity.class);
           				    startActivity(intent);
           				    UserSession.getInstance().userInfo.status = "1";
							finish();
						}
					}
					
					@Override
					public void onDataStatus(ArrayList list, String status) {
						
					}
				});
	 }
	 
	 
	
	
}
