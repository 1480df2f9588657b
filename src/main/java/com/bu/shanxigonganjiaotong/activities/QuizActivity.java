/*
 * Shows the signed-in user's past questions in an expandable list of up to two groups and lets
 * them post a new one. loadAnswers requests one page of questions, merges it into allAnswers, then
 * rebuilds both groups from the whole list. Entries whose time falls today go under "刚刚提问" and the
 * rest under "提问历史", and answersByGroup is keyed by group position. Pull-to-refresh reloads page
 * 0, load-more asks for the next page, and tapping an entry opens QuizDetailsActivity with that
 * entry's question, time and id. Tapping the input or the send button while logged out opens
 * LoginActivity instead, and a successful post reloads page 0.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.adapter.AnswerExpandableAdapter;
import com.bu.shanxigonganjiaotong.beans.AnswerData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.HistoryQuestions;
import com.bu.shanxigonganjiaotong.request.PostIntellQuest;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullableExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提问activitiy
 */

public class QuizActivity extends BaseActivity implements View.OnClickListener{
    //自定义view - 下拉刷新和上拉加载更多
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout sendButton;
    private EditText inputText;
    //当前组id
    private int groupIndex;
    //当前分页id
    public int pageIndex = 0;

    /**
     * Created on the main thread in onCreate and used only to close the refresh and load-more
     * animations after a fixed delay.
     */
    private Handler handler;
    //listView
    private PullableExpandableListView listView;
    //适配器
    private AnswerExpandableAdapter adapter;

    //存放每组的数据集合
    public HashMap<Integer,ArrayList<AnswerData>> answersByGroup = new HashMap<>();
    //所有提问
    public ArrayList<AnswerData> allAnswers = new ArrayList<>();
    //今日回复
    public ArrayList<AnswerData> todayAnswers = new ArrayList<>();
    //历史回复
    public ArrayList<AnswerData> historyAnswers = new ArrayList<>();
    //组标题集合
    public ArrayList<String> groupTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加当前activity到管理集合
        MyApplication.getInstance().addActivity(this);
        // Starts at -1 so that the first group loadAnswers adds gets key 0, which matches its
        // index in groupTitles.
        groupIndex = -1;
        handler = new Handler();
        hideKeyboard();
        contentView = View.inflate(QuizActivity.this,R.layout.activity_quiz,null);
        setContentView(contentView);
        //初始化view
        initViews();
        //加载数据
        loadAnswers(0);
        //设置刷新监听
        setupRefresh();
        //设置列表点击监听
        setListListeners();

    }

    /**
     * Group headers ignore taps, and a tap on a child hands that entry's fields to the details
     * screen.
     */
    private void setListListeners() {
        // 设置组视图的点击监听
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id)
            {
                // Returning true consumes the tap, so clicking a group header never toggles it
                // open or closed.
                return true;
            }
        });
        //点击答案项，跳转到详情
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Intent intent = new Intent(QuizActivity.this,QuizDetailsActivity.class);

                // answersByGroup keys equal group positions, so the clicked entry is looked up
                // directly; when there are no entries from today, key 0 is the history list and
                // "提问历史" is the first title.
                intent.putExtra("questionTag",answersByGroup.get(groupPosition).get(childPosition).question);
                intent.putExtra("timeTag",answersByGroup.get(groupPosition).get(childPosition).time);
                intent.putExtra("questionIdTag",answersByGroup.get(groupPosition).get(childPosition).questionId);
                startActivity(intent);
                return false;
            }
        });
    }

    private void initViews() {
        titleBar = new TitleBar(this,contentView);
        titleBar.setTitleBar(View.VISIBLE,"我要提问",View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackButtonListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        inputText = (EditText) findViewById(R.id.et_input_text);

        sendButton = (RelativeLayout) findViewById(R.id.rl_send_btn);

        listView = (PullableExpandableListView) contentView.findViewById(R.id.lv_expandableListView);

        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        inputText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * 根据传入的page加载历史数据
     * @param page
     */
    private void loadAnswers(final int page) {
        // Passes the current user's uid and token, the zero-based page number from pageIndex, and
        // 50 to the history request.
        HistoryQuestions historyRequest = new HistoryQuestions();
        historyRequest.loadHistoryQuestions(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token ,page,50);
        historyRequest.setListener(new BeanRequest.ResponseListener<AnswerData>() {
            @Override
            public void onDataLoaded(ArrayList<AnswerData> answers) {
                // A null or empty response changes nothing: on a refresh the old list stays, and
                // on load-more the list simply does not grow.
                if(answers != null && answers.size() != 0) {

                    // Page 0 replaces everything loaded so far, while any other page is appended,
                    // so after pages 0 and 1 allAnswers holds both batches in response order.
                    if (page == 0) {
                        //如果为第一页则是刷新数据
                        allAnswers.clear();
                        if (answersByGroup.size()!=0) answersByGroup.clear();
                        if (groupTitles.size()!=0) groupTitles.clear();
                        if (todayAnswers.size()!=0) todayAnswers.clear();
                        if (historyAnswers.size()!=0) historyAnswers.clear();

                        allAnswers.addAll(answers);
                    } else {
                        allAnswers.addAll(answers);
                    }

                    // The groups are rebuilt from all loaded answers, not only the new batch, so
                    // an entry from page 1 dated today still lands in the today group.
                    groupIndex = -1;
                    //重新分组前清空旧的分组数据
                    answersByGroup.clear();
                    groupTitles.clear();
                    todayAnswers.clear();
                    historyAnswers.clear();
                    //处理数据
                    if (allAnswers.size() != 0) {
                        for (AnswerData answerData : allAnswers) {
                            // time is in seconds; the calendar day is compared, not only the day of the month.
                            if (TimeUtils.isToday(answerData.time.longValue())) {
                                //如果是今天的数据
                                todayAnswers.add(answerData);
                            } else {
                                historyAnswers.add(answerData);
                            }
                        }
                        // A group is added only when it has entries, so the list shows zero, one
                        // or two groups; for example, 3 entries from today and 47 older ones give
                        // key 0 = today list titled 刚刚提问 and key 1 = history list titled 提问历史.
                        if (todayAnswers.size() != 0) {
                            groupTitles.add("刚刚提问");
                            groupIndex++;
                            // The map holds the todayAnswers and historyAnswers lists themselves,
                            // which is why those lists are cleared before regrouping rather than
                            // replaced.
                            answersByGroup.put(groupIndex, todayAnswers);
                        }
                        if (historyAnswers.size() !=0) {
                            groupTitles.add("提问历史");
                            groupIndex++;
                            answersByGroup.put(groupIndex, historyAnswers);
                        }
                        //刷新列表
                        if (answersByGroup.size() != 0) {
                            // Because a non-empty allAnswers always yields at least one group,
                            // this runs whenever a non-empty page arrives.
                            refreshList();
                        }
                    }
                }
            }

            // Status and error callbacks are accepted but leave the list unchanged.
            @Override
            public void onDataStatus(ArrayList<AnswerData> answerDatas, String errorMessage) {

            }
        });
    }

    /**
     * 刷新列表视图
     */
    private void refreshList() {
        // The adapter is built once over the shared map and title list, which loadAnswers clears
        // and refills in place, so later calls only reattach it and notify it of the change.
        if (adapter == null) {
            adapter = new AnswerExpandableAdapter(this,listView,answersByGroup,groupTitles);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加刷新的监听
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts from page 0, which clears and replaces the loaded
                // list once data arrives.
                pageIndex = 0;
                loadAnswers(pageIndex);
                // The spinner closes after a fixed one second, independent of when or whether the
                // request answers.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page number is advanced before the request is sent, whether or not the
                // previous page returned data.
                pageIndex++;
                loadAnswers(pageIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.loadMoreFinish(0);
                    }
                }, 1000);
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.et_input_text:
                // Only a logged-in user gets the input focused with a question hint; otherwise the
                // tap opens the login screen, and the send button follows the same rule.
                if (UserSession.getInstance().isLogin) {
                    inputText.setFocusable(true);
                    inputText.setHint("输入你的问题");
                }else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.rl_send_btn:
                if (UserSession.getInstance().isLogin) {
                    sendQuestion();
                }else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送一个问题
     */
    private void sendQuestion() {
        final String question = inputText.getText().toString();
        // Empty input is rejected with a toast and no request, while text made only of spaces
        // passes this check and is sent as it is.
        if (!TextUtils.isEmpty(question) && !question.equals("")) {

            PostIntellQuest questRequest = new PostIntellQuest();
            questRequest.postQuestion(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token,question);
            questRequest.setListener(new StringRequest.StatusListener() {
                @Override
                public boolean onStatusOk(String status) {
                    // Only a status of "0" triggers the reply-time toast and a reload of page 0 so
                    // the new question appears; any other status does nothing here.
                    if (status.equals("0")) {
                        Toast.makeText(QuizActivity.this,"亲，小编会在工作日48小时内回复哦！",Toast.LENGTH_LONG).show();
                        //刷新数据
                        loadAnswers(0);
                    }
                    return false;
                }

                @Override
                public void onStatusError(String errorMessage) {
                    // The question failed to post: it is put back so it can be sent again.
                    inputText.setText(question);
                    AppUtils.showToastOnUiThread(QuizActivity.this, "发送失败");
                }
            });
            // The input is cleared as soon as the request starts, without waiting for the result;
            // a failure puts the text back.
            inputText.setText("");
            inputText.setHint("说点什么...");
            //收起键盘
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } else {
            AppUtils.showToastOnUiThread(this, "请输入内容");
        }
    }
}
