/*
 * Shows the answer to an earlier engine-number violation query, taking the answer text and answer
 * time from Intent extras and the plate and engine from the session. The confirm text posts a
 * fresh query through PostSelect with the session's engine number. A "0" reply opens
 * QueryEngineWaitingActivity and finishes this screen.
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
import com.bu.shanxigonganjiaotong.STCUtilities.DateFormatUtils;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.request.PostSelect;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class QueryEngineSuccessActivity extends BaseActivity{
    private LinearLayout bindLayout;
    private TextView carNumText,enginText,statusText,confirmText,answerText ,timeText;
    /**
     * Filled once from Intent extras in initViews.
     */
    private String createdAt,answerAt,answer,engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView=View.inflate(QueryEngineSuccessActivity.this,R.layout.activity_query_engine_complete,null);
        titleBar=new TitleBar(this,contentView);
        titleBar.setTitleBar(View.VISIBLE,"违法查询",View.GONE);
        titleBar.setBackButtonListener(this,null);
        titleBar.setVisibility(View.VISIBLE);
        setContentView(contentView);
        initViews();
    }

    private void initViews() {
        // The creation-time extra key is spelled "creat_at", and the starting screen must use
        // exactly that key.
        createdAt=getIntent().getStringExtra("creat_at");
        answerAt=getIntent().getStringExtra("answer_at");
        answer=getIntent().getStringExtra("answer");
        engine=getIntent().getStringExtra("engine");

        bindLayout=(LinearLayout)contentView.findViewById(R.id.ll_bind_driving_after);
        carNumText=(TextView)contentView.findViewById(R.id.tv_car_num);
        enginText=(TextView)contentView.findViewById(R.id.tv_bind_engin);
        statusText=(TextView)contentView.findViewById(R.id.tv_status2);
        confirmText=(TextView)contentView.findViewById(R.id.tv_sure_check2);
        answerText=(TextView)contentView.findViewById(R.id.tv_answer);
        timeText=(TextView)contentView.findViewById(R.id.tv_time);
        // Appending an empty string turns a missing answer extra into the text null instead of
        // failing.
        answerText.setText(answer+"");
        // answer_at holds whole seconds as decimal text and is scaled to milliseconds for
        // DateFormatUtils, so "90" becomes 90000. A missing or non-numeric extra makes
        // Long.parseLong throw NumberFormatException.
        timeText.setText(DateFormatUtils.formatDate((Long.parseLong(answerAt))*1000));
        carNumText.setText(UserSession.getInstance().userInfo.plateNumber);
        enginText.setText(UserSession.getInstance().userInfo.engine);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuery();
            }
        });

    }
    private void submitQuery() {
        PostSelect postSelect=new PostSelect();
        // The query uses the session's engine number, not the engine extra read above.
        postSelect.postSelectEngine(UserSession.getInstance().userInfo.uid,UserSession.getInstance().userInfo.token,UserSession.getInstance().userInfo.engine);
        postSelect.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String data) {
                Log.e("lt",data);
                // TextUtils.equals also copes with a null reply. Any reply other than "0", and any
                // error, leave the user on this screen.
                if (TextUtils.equals(data,"0")){
                    Intent intent=new Intent(QueryEngineSuccessActivity.this,QueryEngineWaitingActivity.class);
                    startActivity(intent);
                    finish();
                }
                return false;
            }

            @Override
            public void onStatusError(String msg) {

            }
        });
    }
}
