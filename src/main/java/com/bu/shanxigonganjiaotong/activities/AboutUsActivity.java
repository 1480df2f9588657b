/*
 * Shows an about screen: a title bar, the installed app version read from the package manager, and
 * a row that opens UserTermActivity. It passes itself to MyApplication.addActivity first. It then
 * inflates its layout into the inherited contentView before initViews runs, because initViews
 * builds the title bar and looks up views from that field.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class AboutUsActivity extends BaseActivity {
	private TextView versionText;
	private RelativeLayout aboutLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		hideKeyboard();
		
		contentView = View.inflate(this, R.layout.activity_about_us, null);
		setContentView(contentView);
		
		initViews();
	}
	
	private void initViews(){
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "关于我们", View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setBackButtonListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		versionText = (TextView)contentView.findViewById(R.id.tv_versions);
		versionText.setText(getVersionText());
		
		aboutLayout = (RelativeLayout)contentView.findViewById(R.id.rl_about);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this, UserTermActivity.class);
				// Sends the key "terms_kao_shi" with the value "aboutUs" for UserTermActivity to
				// read from its intent.
				intent.putExtra("terms_kao_shi", "aboutUs");
				AboutUsActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Prefixes "版本" to the package's versionName, so versionName "1.2" gives "版本1.2". If the
	 * package lookup throws, the stack trace is printed and the empty string is returned, so the
	 * text view shows nothing.
	 */
	public String getVersionText() {
		String version = "";

		try {
			version = "版本"
					+ getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
