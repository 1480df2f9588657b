/*
 * Lists common questions in a pull-to-refresh list. The refresh listener is attached in
 * createView, loadPage records the requested page and asks CommonQuestions for it, and the reply
 * clears questions on page 0 before appending. showQuestions installs a fresh adapter over the
 * shared questions list after each non-empty reply. Pulling down reloads page 0 and pulling up
 * loads the next page. Tapping a row opens QuestionDetailsActivity with the question text and its
 * id.
 */
package com.bu.shanxigonganjiaotong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.QuestionDetailsActivity;
import com.bu.shanxigonganjiaotong.beans.QuestionData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.CommonQuestions;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ViewHolder;

import java.util.ArrayList;

/**
 * 常见问题
 */
public class QuestionListPage extends BasePage {
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;

    /**
     * Last page requested; loadPage writes it and the reply handler reads it. Pull down sets it to
     * 0 and pull up increments it before loading, so from page 1 a pull-up requests page 2.
     */
    private int pageIndex = 0;
    private ArrayList<QuestionData> questions = new ArrayList<>();
    /**
     * This is assigned only after BasePage's constructor returns, which is after createView has
     * built the refresh listener. The listener reads it only when a pull happens, and by then it
     * is set.
     */
    private Handler handler = new Handler();

    public QuestionListPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // The dialog stays up until a loadPage reply or error status dismisses it.
        loadingView.show();
        rootView = View.inflate(context, R.layout.layout_refresh_list_view, null);

        // -------------- 下拉刷新上拉加载  ----------------
        refreshLayout = (PullToRefreshLayout)
                rootView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView)
                rootView.findViewById(R.id.refresh_list_view);
        // The listener is attached during BasePage's constructor, so it exists before the first
        // loadPage call.
        setRefreshListener();
        // -------------- 下拉刷新上拉加载  ----------------

        return rootView;
    }

    @Override
    public void loadPage(final int pageIndex) {
        // The handler reads this field when its reply arrives, so it sees the page most recently
        // requested, which need not be the page this call sent.
        this.pageIndex = pageIndex;
        CommonQuestions commonQuestions = new CommonQuestions();
        commonQuestions.loadCommonQuestions(pageIndex, 1);
        commonQuestions.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList data) {
                // Checks the field, set to the page asked for. On page 0 the old rows are dropped
                // even if the reply is empty.
                if (QuestionListPage.this.pageIndex == 0) {
                    questions.clear();
                }
                if (null != loadingView) {
                    loadingView.dismiss();
                }
                // A null or empty reply does not redraw the list, even when page 0 has just
                // cleared questions.
                if (data != null && data.size() > 0) {
                    questions.addAll(data);
                    showQuestions();
                }
            }

            @Override
            public void onDataStatus(ArrayList data, String errorString) {
                if (null != loadingView) {
                    loadingView.dismiss();
                }
            }
        });
    }

    /**
     * 显示常见问题列表
     */
    private void showQuestions() {
        // A new adapter is set on each non-empty reply, bound to the shared questions list.
        listView.setAdapter(new BaseListAdapter<QuestionData>(
                context,
                questions,
                R.layout.list_item_text_view, 0) {
            @Override
            public void convert(ViewHolder holder, final int position, QuestionData obj) {

                // Only the first row shows iv_background. The explicit hide in the else branch
                // sets the image's visibility on every row either way.
                if (position == 0) {
                    holder.setImageVisible(R.id.iv_background, true);
                } else {
                    holder.setImageVisible(R.id.iv_background, false);
                }

                holder.setText(R.id.tv_content, questions.get(position).question);

                // The click captures the final position and reads questions at click time, sending
                // the question text as title and questionId as id.
                holder.setClickListener(R.id.list_item_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, QuestionDetailsActivity.class);
                        intent.putExtra("title", questions.get(position).question);
                        intent.putExtra("id", questions.get(position).questionId);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }


    /**
     * 设置下拉刷新 上拉加载
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // 下拉刷新操作
                pageIndex = 0;
                // pageIndex is already 0, so loadPage stores 0 and the reply clears the list
                // before adding rows.
                loadPage(pageIndex);
                // refreshFinish is called after a fixed 1000 ms, whether or not the reply has come
                // back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pageIndex++;
                // This uses the incremented field, so from page 0 the first pull-up asks for page
                // 1.
                loadPage(pageIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 千万别忘了告诉控件加载完毕了哦！
                        refreshLayout.loadMoreFinish(0);
                    }
                }, 1000);
            }
        });
    }
}
