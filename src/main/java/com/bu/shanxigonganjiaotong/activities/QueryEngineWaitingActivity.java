/*
 * Waiting screen shown after a violation query is submitted. It sets up the title bar and fills
 * the plate and engine rows from the UserSession singleton; the other views it looks up get no
 * text or listeners here.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class QueryEngineWaitingActivity extends BaseActivity{
    private LinearLayout bindLayout;
    private TextView carNumText,enginText,statusText,confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView=View.inflate(QueryEngineWaitingActivity.this,R.layout.activity_query_engine_waiting,null);
        titleBar=new TitleBar(this,contentView);
        titleBar.setTitleBar(View.VISIBLE,"违法查询",View.GONE);
        titleBar.setBackButtonListener(this,null);
        titleBar.setVisibility(View.VISIBLE);
        setContentView(contentView);
        initViews();
    }

    private void initViews() {

        bindLayout=(LinearLayout)contentView.findViewById(R.id.ll_bind_driving_after);
        carNumText=(TextView)contentView.findViewById(R.id.tv_car_num);
        enginText=(TextView)contentView.findViewById(R.id.tv_bind_engin);
        statusText=(TextView)contentView.findViewById(R.id.tv_status2);
        confirmText=(TextView)contentView.findViewById(R.id.tv_sure_check2);
        // Both values come straight from the session each time the screen is created, so an empty
        // or null plate or engine shows as blank text.
        carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
        enginText.setText(UserSession.getInstance().userInfo.engine);

    }
}
