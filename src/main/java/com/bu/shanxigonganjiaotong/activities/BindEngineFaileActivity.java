/*
 * Shows the plate number and engine value stored in the user session on the bind-failure layout.
 * Its retry button opens BindEngineActivity and finishes this screen, so going back from the new
 * form does not return here. The session is read once when the views are built, so later session
 * changes are not shown.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class BindEngineFaileActivity extends BaseActivity {
	
	private LinearLayout  drivingAfterLayout;
	private TextView carNumText;
	private TextView engineText;
	private TextView statusText;
	private TextView retryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_bind_engine_false, null);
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
		statusText = (TextView) contentView.findViewById(R.id.tv_status3);
		retryButton = (TextView) contentView.findViewById(R.id.tv_sure_again3);
		// setText with a null session field shows an empty text rather than the word "null".
		carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
		engineText.setText(UserSession.getInstance().userInfo.engine);
		retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(BindEngineFaileActivity.this, BindEngineActivity.class);
				startActivity(intent);
				finish();
				
			}
			
		});
	}
	
	
	
}
