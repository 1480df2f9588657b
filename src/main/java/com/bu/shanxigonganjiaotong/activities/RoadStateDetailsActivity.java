/*
 * Shows one highway road-condition item with its comment thread: a header view filled from a
 * detail request, followed by a paged list of comments. The id from the starting intent is used by
 * the detail request, the comment request and the comment post. Comments gather in one shared list
 * that the comment adapter shows and that the click handlers index with an offset of one for the
 * header. Tapping a comment switches the input to reply mode for that comment's author, and a long
 * press opens a report popup for it. A post answered with "0" reloads the first comment page.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsCommonData;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.HighRoadInfo;
import com.bu.shanxigonganjiaotong.request.HighSpeedComments;
import com.bu.shanxigonganjiaotong.request.PostHighSpeedCom;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.NewsDetailsView;
import com.bu.shanxigonganjiaotong.views.ReportPopup;
import com.bu.shanxigonganjiaotong.views.ViewHolder;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;

import java.util.ArrayList;

/**
 * 高速路况详情页
 */
public class RoadStateDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Anchor view for the report popup, which is shown centered over it.
     */
    private LinearLayout mainLayout;
    private ReportPopup commentPopup;
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    private NewsDetailsView headerView;
    private EditText inputText;
    private RelativeLayout sendButton;
    /**
     * Created on the main thread, so the delayed runnables below run there; it closes the refresh
     * and load-more indicators after a fixed delay.
     */
    private Handler handler = new Handler();
    /**
     * Last comment page requested; loadComments sets it and onLoadMore increments it before asking
     * for the next page.
     */
    private int pageIndex;

    private String roadInfoId;
    /**
     * Null until the first non-empty comment result, and reset to null whenever the empty adapter
     * is installed, so a later non-empty result builds a new adapter instead of notifying one that
     * is no longer attached.
     */
    private BaseListAdapter<NewsDetailsCommonData> commentAdapter;
    // 记录回复的目标用户id
    private String replyToUid;
    // 是否为回复对方
    private boolean replyMode = false;

    /**
     * First element of a non-empty detail response; it is left untouched when the response is
     * empty.
     */
    private NewsDetailsData detailsData;
    /**
     * Backing list of the comment adapter: page 0 replaces its content and later pages append.
     * List positions map to it as position minus one.
     */
    private ArrayList<NewsDetailsCommonData> comments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        hideKeyboard();
        // Dismissed by either callback of the detail request, whether data arrived or an error
        // status did.
        loadingView.show();

        contentView = View.inflate(this, R.layout.activity_news_details, null);
        titleBar = new TitleBar(this, contentView);
        titleBar.setTitleBar(View.VISIBLE, "详情", View.GONE);
        titleBar.setBackButtonListener(this, null);
        titleBar.setVisibility(View.VISIBLE);
        setContentView(contentView);

        // 获取高速路况信息Id
        roadInfoId = getIntent().getStringExtra("highRoadInfoId");

        // Must follow setContentView, because inputText and sendButton are found through the
        // activity's own findViewById, which searches the content set there.
        initViews();
        loadPage(0);
        setupRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; each setter replaces the previous listener, so repeated resumes do
        // not stack handlers.
        setListeners();
    }

    private void setListeners() {
        inputText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0为header，没有对应的评论
                if (position < 1) {
                    return;
                }
                replyMode = true; // 回复对方
                // Example: tapping list position 3 picks comments index 2.
                NewsDetailsCommonData info = comments.get(position - 1); // 注意header
                replyToUid = info.uid;
                inputText.requestFocus();
                // 弹出键盘
                InputMethodManager imm = (InputMethodManager) inputText.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                inputText.setHint("回复" + info.nickName + ":");
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as for taps; returning true consumes the long press even on
                // the header, so no tap follows it.
                if (position > 0) {
                    commentPopup =
                            new ReportPopup(RoadStateDetailsActivity.this, "" + comments.get(position - 1).commentId);
                    commentPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_input_text:
                // Tapping the input while logged in clears reply mode, so it cancels a reply
                // target picked by tapping a comment.
                if (UserSession.getInstance().isLogin) { // 已登录
                    inputText.setFocusable(true);
                    replyMode = false;
                    inputText.setHint("说点什么...");
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.rl_send_btn:
                if (UserSession.getInstance().isLogin) { // 已登录
                    // Texts of 40 or more characters are rejected; 39 characters pass.
                    if (inputText.length() > 39) {
                        AppUtils.showToastOnUiThread(this, "不能超过40个字符");
                        return;
                    }
                    // replyMode is still true only if a comment was tapped after the last tap on
                    // the input.
                    sendComment(replyMode);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the text as a comment on roadInfoId. When isReply is true the target uid is
     * replyToUid, otherwise it is "0".
     */
    private void sendComment(boolean isReply) {
        final String text = inputText.getText().toString();
        if (TextUtils.isEmpty(text) || text.equals("")) {
            AppUtils.showToastOnUiThread(this, "请输入回复内容");
        } else {
            PostHighSpeedCom postHighSpeedCom = new PostHighSpeedCom();
            if (isReply) {
                // The session uid is turned into a String by concatenation with the empty string.
                postHighSpeedCom.postHighSpeedComment("" + UserSession.getInstance().userInfo.uid, roadInfoId, UserSession.getInstance()
                        .userInfo.token, replyToUid, text);
            } else {
                postHighSpeedCom.postHighSpeedComment("" + UserSession.getInstance().userInfo.uid, roadInfoId, UserSession.getInstance()
                        .userInfo.token, "0", text);
            }
            // Only a "0" response reloads the first comment page. A failed post puts the text back.
            postHighSpeedCom.setListener(new StringRequest.StatusListener() {

                @Override
                public boolean onStatusOk(String response) {
                    switch (response) {
                        case "0":
                            // Reloading page 0 clears the list, so comment pages loaded before are
                            // dropped and pageIndex goes back to 0.
                            loadComments(0);
                            break;
                        default:
                            break;
                    }
                    return false;
                }

                @Override
                public void onStatusError(String response) {
                    // text was captured before the field was cleared, so the failed message can be
                    // put back.
                    inputText.setText(text);
                    AppUtils.showToastOnUiThread(RoadStateDetailsActivity.this, "发送失败");
                }
            });
            // 清空文本内容，隐藏键盘
            inputText.setText("");
            inputText.setHint("说点什么...");
            replyMode = false;

            // peekDecorView returns null when the window has no decor view yet; the keyboard is
            // then left as it is.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }

    private void initViews() {
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) contentView.findViewById(R.id.refresh_list_view);
        inputText = (EditText) findViewById(R.id.et_input_text);
        sendButton = (RelativeLayout) findViewById(R.id.rl_send_btn);
        headerView = new NewsDetailsView(this);

        mainLayout = (LinearLayout) contentView.findViewById(R.id.main);

        // Adding the header shifts every comment down by one list position, which the click
        // handlers undo. It is added before any adapter is set.
        listView.addHeaderView(headerView);
        listView.setCanPullDown(false); // 不可下拉
    }

    private void loadPage(int page) {
        loadDetails();
        loadComments(page);
    }

    private void loadDetails() {
        HighRoadInfo highRoadInfo = new HighRoadInfo();
        highRoadInfo.loadHighRoadInfo(roadInfoId);
        highRoadInfo.setListener(new BeanRequest.ResponseListener() {

            @Override
            public void onDataLoaded(ArrayList data) {
                if (data != null && data.size() > 0) {
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                    detailsData = (NewsDetailsData) data.get(0);
                    headerView.setData(detailsData);
                }
            }

            @Override
            public void onDataStatus(ArrayList data, String errorMsg) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }
        });
    }

    private void loadComments(final int page) {
        // Stored before the request, so a failed load-more still leaves the index advanced.
        pageIndex = page;
        HighSpeedComments highSpeedComments = new HighSpeedComments();
        // Pages hold 20 comments.
        highSpeedComments.loadHighSpeedComments(roadInfoId, page, 20);
        highSpeedComments.setListener(new BeanRequest.ResponseListener() {

            @Override
            public void onDataLoaded(ArrayList data) {
                if (page == 0) {
                    comments.clear();
                    comments.addAll(data);
                } else {
                    comments.addAll(data);
                }
                // An empty result on page 0 empties the list, which then shows only the header.
                if (comments.size() != 0) {
                    if (commentAdapter == null) {
                        setupCommentAdapter();
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (emptyAdapter == null) {
                        emptyAdapter = new EmptyListAdapter();
                    }
                    listView.setAdapter(emptyAdapter);
                    emptyAdapter.notifyDataSetChanged();
                    commentAdapter = null; // 有评论时重新设置评论适配器
                }
            }

            @Override
            public void onDataStatus(ArrayList data, String errorMsg) {
                // An error on page 0 shows no comments; on a later page the comments already
                // loaded stay and are redrawn.
                if (page == 0) {
                    if (emptyAdapter == null) {
                        emptyAdapter = new EmptyListAdapter();
                    }
                    listView.setAdapter(emptyAdapter);
                    emptyAdapter.notifyDataSetChanged();
                    commentAdapter = null; // 有评论时重新设置评论适配器
                } else {
                    if (commentAdapter == null) {
                        setupCommentAdapter();
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Created on first need and reused afterwards.
     */
    public EmptyListAdapter emptyAdapter;

    /**
     * Its count is zero, so the list never asks it for a row view and only the header shows.
     */
    public class EmptyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    private void setupCommentAdapter() {
        commentAdapter =
                new BaseListAdapter<NewsDetailsCommonData>(this, comments, R.layout.list_item_commont, 0) {

                    @Override
                    public void convert(ViewHolder holder, final int position, NewsDetailsCommonData item) {
                        // A null or empty toNickName marks a plain comment and hides the reply
                        // label and target name; otherwise both show, naming the user being
                        // replied to.
                        if (comments.get(position).toNickName == null
                                || comments.get(position).toNickName.equals("")) {
                            holder.setTextVisible(R.id.tv_is_hui_fu, false);
                            holder.setTextVisible(R.id.tv_hui_fu_user_name, false);
                        } else {
                            holder.setTextVisible(R.id.tv_is_hui_fu, true);
                            holder.setTextVisible(R.id.tv_hui_fu_user_name, true);
                            holder.setText(R.id.tv_hui_fu_user_name, comments.get(position).toNickName);
                        }
                        holder.setTextVisible(R.id.tv_time, true);
                        holder.setText(R.id.tv_user_name, comments.get(position).nickName);
                        holder.setText(R.id.tv_hui_fu_content, comments.get(position).text);
                        holder.setText(R.id.tv_time, TimeUtils.formatRelativeTime(comments.get(position).time));
                        holder.loadPersonIcon(R.id.iv_head_icon_id, comments.get(position).headImage);
                    }
                };
        listView.setAdapter(commentAdapter);
    }

    /**
     * Refresh reloads page 0 and load-more asks for the next page; both indicators close after
     * 1000 ms whether or not the answer has arrived.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadComments(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: with pages 0 and 1 loaded, pageIndex goes from 1 to 2.
                pageIndex++;
                loadComments(pageIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.loadMoreFinish(0);
                    }
                }, 1000);
            }
        });
    }

}
