/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the "terms_kao_shi" extra.
 * initViews sets the title and loads the asset text read by readAssetText. The back button then
 * calls onBackPressed.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserTermActivity extends Activity {
	
	WebView webView;
	RelativeLayout backButton;
	TextView titleText;
	private RelativeLayout titleLayout;
	private String termsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_term);
		
		// May be null; null or any value other than "kao_shi" and "aboutUs" falls through to the
		// general terms.
		termsType = getIntent().getStringExtra("terms_kao_shi");
		initViews();
		
		// Must run after initViews, because backButton is only looked up at the end of initViews.
		setBackButtonListener();
	}

	private void setBackButtonListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_title_bar_text_id);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式
		webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		webView.setWebViewClient(new WebViewClient());
		
		if (null != termsType && termsType.equals("kao_shi")) {
			titleText.setText("考试须知");
			String terms_kao_shi = readAssetText("terms_kaoshi.html");
			webView.loadData(terms_kao_shi, "text/html; charset=UTF-8", null);
		} else if (null != termsType && termsType.equals("aboutUs")) {
			titleText.setText("山西公安交通APP介绍");
			String app_termsxieyi = readAssetText("appxieyi.html");
			webView.loadData(app_termsxieyi, "text/html; charset=UTF-8", null);
		} else {
			titleText.setText("山西公安交通协议");
			String terms = readAssetText("terms.html");
			webView.loadData(terms, "text/html; charset=UTF-8", null);
		}
		backButton = (RelativeLayout) findViewById(R.id.rl_back_button);
	}

	/**
	 * Reads an asset line by line into one string. An empty file gives "", and any exception, such
	 * as a missing asset, gives null.
	 */
	public String readAssetText(String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources()
					.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null){
				// readLine strips line endings, so the lines are joined with no newline between
				// them.
				result += line;
			}
				

			if (bufReader != null)
				bufReader.close();
			if (inputReader != null)
				inputReader.close();

			Log.e("==Result=", result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	
	
	
	
}
