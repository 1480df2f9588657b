/*
 * Displays the session's plate number and engine value on the waiting layout that
 * BindEngineActivity opens after a successful submit. It has no buttons or requests of its own
 * beyond the title bar's back handling.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class BindEngineWaitingActivity extends BaseActivity {
	
	private LinearLayout  drivingAfterLayout;
	private TextView carNumText;
	private TextView engineText;
	private TextView statusText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_bind_engine_watting, null);
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "绑定行驶证", View.GONE);
		titleBar.setBackButtonListener(this, null);
		titleBar.setVisibility(View.VISIBLE);
		setContentView(contentView);
		initViews();
	}
	
	private void initViews(){
		drivingAfterLayout = (LinearLayout)contentView.findViewById(R.id.ll_bind_driving_after);
		carNumText = (TextView) contentView.findViewById(R.id.tv_car_num);
		engineText = (TextView) contentView.findViewById(R.id.tv_bind_engin);
		statusText = (TextView) contentView.findViewById(R.id.tv_status1);
		// Appending "" turns a null field into the text "null" instead of a blank, unlike the
		// plain setText used on the failure and success screens.
		carNumText.setText(UserSession.getInstance().userInfo.plateNumber+"");
		engineText.setText(UserSession.getInstance().userInfo.engine+"");
		
	}
	
	
	
}
