/*
 * Shows a pull-to-refresh list of common questions from CommonQuestions with category argument 2,
 * and opens QuestionDetailsActivity for a tapped row. createView shows the loading view, inflates
 * the layout and wires the refresh listener. Each loadPage reply fills the shared questions list
 * and sets a new adapter over it. pageIndex ties the steps together: pull-down sets it to 0 so the
 * reply clears first, and pull-up increments it so the reply is appended.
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

public class QuestionPage extends BasePage {
    private PullAbleListView listView;
    private PullToRefreshLayout refreshLayout;

    /**
     * Page last asked for. The reply callback reads it and load-more increments it.
     */
    private int pageIndex = 0;
    /**
     * Shared by every adapter built in showList. It is cleared only when a reply arrives while the
     * field is 0.
     */
    private ArrayList<QuestionData> questions = new ArrayList<QuestionData>();
    private Handler handler = new Handler();

    public QuestionPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // The loading view is dismissed by either reply callback in loadPage, whether data or a
        // status came back.
        loadingView.show();
        rootView = View.inflate(context, R.layout.layout_refresh_list_view, null);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) rootView.findViewById(R.id.refresh_list_view);
        // The listener is wired here, before any data, so pulls work as soon as the view exists.
        setupRefresh();
        return rootView;
    }

    @Override
    public void loadPage(int pageIndex) {
        this.pageIndex = pageIndex;
        CommonQuestions commonQuestions = new CommonQuestions();
        // The field, set to the page asked for, decides below whether to clear.
        commonQuestions.loadCommonQuestions(pageIndex, 2);
        commonQuestions.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList list) {
                // The field is read at reply time. If a pull-up has moved it past 0 by then, a
                // page-0 reply is appended instead of clearing.
                if (QuestionPage.this.pageIndex == 0) {
                    questions.clear();
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // A null or empty reply changes nothing on screen, so pulling up past the last
                // page leaves the rows as they are.
                if (list != null && list.size() > 0) {
                    questions.addAll(list);
                    showList();
                }
            }

            @Override
            public void onDataStatus(ArrayList list, String status) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }
        });
    }

    private void showList() {
        // A new adapter is set on every non-empty reply, always over the same questions list.
        listView.setAdapter(new BaseListAdapter<QuestionData>(context, questions,
                R.layout.list_item_text_view, 0) {
            @Override
            public void convert(ViewHolder viewHolder, final int position, QuestionData item) {
                // Only row 0 shows iv_background. The else branch hides it again in reused row
                // views.
                if (position == 0) {
                    viewHolder.setImageVisible(R.id.iv_background, true);
                } else {
                    viewHolder.setImageVisible(R.id.iv_background, false);
                }
                viewHolder.setText(R.id.tv_content, questions.get(position).question);
                viewHolder.setClickListener(R.id.list_item_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, QuestionDetailsActivity.class);
                        // Title and id are read from questions when the row is clicked, not when
                        // it is bound.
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

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pageIndex = 0;
                loadPage(pageIndex);
                // Stops the refresh animation after a fixed 1000 ms, independent of the reply.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // For example, from page 2 a pull-up asks for page 3, whose rows are added after
                // the ones already shown.
                pageIndex++;
                loadPage(pageIndex);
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
