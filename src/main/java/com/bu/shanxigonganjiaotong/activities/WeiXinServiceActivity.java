/*
 * Shows a fixed page for the WeiXin service entry. The layout is inflated by hand so the inherited
 * titleBar can be built on the root view. With the "issue" extra only the title changes. Otherwise
 * a fixed text and picture are also set.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class WeiXinServiceActivity extends BaseActivity {

	private View rootView;
	private ImageView picImageView;
	private TextView contentText;
	private String issueType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		issueType = getIntent().getStringExtra("issue");
		initViews();
		// Comes after initViews because rootView only exists once initViews has inflated it.
		setContentView(rootView);
	}
	private void initViews(){
		rootView = View.inflate(this, R.layout.activity_wei_xin_service, null);
		contentText = (TextView) rootView.findViewById(R.id.tv_content);
		picImageView = (ImageView) rootView.findViewById(R.id.iv_pic);
		
		titleBar = new TitleBar(this, rootView);
		
		// With "issue", the content text and picture keep whatever the layout gives them.
		if (null != issueType && issueType.equals("issue")) {
			titleBar.setTitleBar(View.VISIBLE, "山西交警权威发布", View.GONE);
		} else {
			titleBar.setTitleBar(View.VISIBLE, "山西交警服务号", View.GONE);
			contentText.setText("山西交警");
			picImageView.setImageDrawable(getResources().getDrawable(R.mipmap.wei_xin_jiao_jing));
		}
		
		titleBar.setBackButtonListener(this, null);
		titleBar.setVisibility(View.VISIBLE);
	}
}
