/*
 * Shows the bound plate number and engine value from the session and lets the user start a
 * violation query. Tapping the check button posts the uid, token and engine through PostSelect. A
 * status of "0" opens QueryEngineWaitingActivity and finishes this screen; any other status leaves
 * it as it is.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.request.PostSelect;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class BindEngineSuccessActivity extends BaseActivity {
	
	private LinearLayout  drivingAfterLayout;
	private TextView carNumText;
	private TextView engineText;
	private TextView statusText;
	private TextView checkButton;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_bind_engine_true, null);
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "违法查询", View.GONE);
		titleBar.setBackButtonListener(this, null);
		titleBar.setVisibility(View.VISIBLE);
		setContentView(contentView);
		initViews();
	}
	
	private void initViews(){
		drivingAfterLayout = (LinearLayout)contentView.findViewById(R.id.ll_bind_driving_after);
		carNumText = (TextView) contentView.findViewById(R.id.tv_car_num);
		engineText = (TextView) contentView.findViewById(R.id.tv_bind_engin);
		statusText = (TextView) contentView.findViewById(R.id.tv_status2);
		checkButton = (TextView) contentView.findViewById(R.id.tv_sure_check2);
		carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
		engineText.setText(UserSession.getInstance().userInfo.engine);
		checkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryEngine();
				
			}
		});
	}
	
	private void queryEngine() {
		 Log.e("==UserManager.getInstance().mUserData.uid==",UserSession.getInstance().userInfo.uid);
		 PostSelect postSelect = new PostSelect();
		 // Each tap builds a new PostSelect and reads the session again, so repeated taps send
		 // repeated queries with the session values current at that moment.
		 postSelect.postSelectEngine(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token, UserSession.getInstance().userInfo.engine);
		 
		 postSelect.setListener(new  StringRequest.StatusListener(){

				@Override
				public boolean onStatusOk(String status) {
					// TextUtils.equals accepts null, so a null status is simply treated as not
					// "0".
					if (TextUtils.equals(status,"0")) {
						Intent intent = new Intent(BindEngineSuccessActivity.this, QueryEngineWaitingActivity.class);
			        	startActivity(intent);
			        	finish();
					}
					return false;
				}
				@Override
				public void onStatusError(String id) {}
		 });
		 
		 
		 
	}
	
	
	
}
