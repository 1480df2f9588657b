/*
 * Home screen: a pull-to-refresh news list with a MainHeaderView header and a friend-link footer.
 * createView shows a loading dialog and wires the title bar and the online-answer button;
 * setupHeader then adds the header and starts both the news request and the friend-link request,
 * and the friend-link reply closes the dialog and adds the footer. News replies fill newsList and
 * set a new adapter, while onResume attaches refresh, which reloads page 0, and load-more, which
 * requests the next page. Header taps are passed on as this class's ButtonClick to the listener
 * given to setButtonClickListener.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.NewsDetailsActivity;
import com.bu.shanxigonganjiaotong.activities.PersonCenterActivity;
import com.bu.shanxigonganjiaotong.activities.QuestionActivity;
import com.bu.shanxigonganjiaotong.beans.FriLinkData;
import com.bu.shanxigonganjiaotong.beans.NewsData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.FriLinkRequest;
import com.bu.shanxigonganjiaotong.request.OnedayNews;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.FriendLinkView;
import com.bu.shanxigonganjiaotong.views.MainHeaderView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.ViewHolder;
import com.bu.shanxigonganjiaotong.views.LoadingDialog;

import java.util.ArrayList;

public class MainFragment extends BaseFragment {

    /**
     * bindHeaderClicks maps each MainHeaderView.ButtonClick case it handles to the value of the
     * same name here.
     */
    public enum ButtonClick {
        eTraffic,
        eMoveCar,
        eTest,
        eNews,
    }

    private ImageView onlineAnswerButton;
    private View contentView;
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    /**
     * Backs both the adapter and item clicks; because of the header, list position p shows
     * newsList entry p-1.
     */
    private ArrayList<NewsData> newsList = new ArrayList<NewsData>();
    private ArrayList<FriLinkData> friendLinks = new ArrayList<FriLinkData>();
    private Handler handler = new Handler();
    public int pageNumber;
    private TitleBar titleBar;
    /**
     * Must be set through setButtonClickListener before any header button is tapped, because the
     * header click handler calls it without a null check.
     */
    public MainFragmentListener buttonClickListener;
    private Activity activity;
    private MainHeaderView headerView;
    //菊花
    private LoadingDialog loadingDialog;
    @Override
    public View createView() {
        // activity stays null when context is not an Activity; it is used only in the title bar's
        // next-button setup.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        loadingDialog = new LoadingDialog(context);
        // Dismissed only by the friend-link callbacks in setupHeader, on any reply.
        loadingDialog.show();
        contentView = View.inflate(context, R.layout.layout_refresh_list_view, null);
        titleBar = new TitleBar(context, contentView);
        titleBar.setTitleBar(View.GONE, "山西公安交通", View.VISIBLE);
        titleBar.setRightImage(R.mipmap.pic_person);
        titleBar.setVisibility(View.VISIBLE);
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) contentView.findViewById(R.id.refresh_list_view);
        onlineAnswerButton = (ImageView) contentView.findViewById(R.id.iv_online_answer);
        onlineAnswerButton.setVisibility(View.VISIBLE);
        onlineAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuestionActivity.class);
                context.startActivity(intent);
            }
        });
        titleBar.setNextButtonListener(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonCenterActivity.class);
                startActivity(intent);
            }
        });
        listView.setCanPullUp(false);
        // Page 0 loads together with the header; pageNumber keeps its default of 0 here.
        setupHeader(0);
        // headerView exists only after setupHeader has run, so this call has to come second.
        bindHeaderClicks();
        return contentView;
    }

    private void bindHeaderClicks() {
        this.headerView.setOnItemClickListener(new MainHeaderView.ButtonClickListener() {
            @Override
            public void onButtonClick(MainHeaderView.ButtonClick click) {
                switch (click) {
                    case eTraffic:
                        buttonClickListener.onButtonClick(ButtonClick.eTraffic);
                        break;
                    case eMoveCar:
                        buttonClickListener.onButtonClick(ButtonClick.eMoveCar);
                        break;
                    case eTest:
                        buttonClickListener.onButtonClick(ButtonClick.eTest);
                        break;
                    case eNews:
                        buttonClickListener.onButtonClick(ButtonClick.eNews);
                        break;
                }
            }
        });
    }

    public void setButtonClickListener(MainFragmentListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public void initData() {
    }

    /**
     * Each call adds another header view and, on reply, another footer, so it runs once, from
     * createView.
     */
    public void setupHeader(int pageNum) {
        this.headerView = new MainHeaderView(context);
        this.headerView.loadAds();
        this.listView.addHeaderView(headerView);
        loadNews(pageNum);
        FriLinkRequest request = new FriLinkRequest();
        request.fetchFriLink();
        request.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList data) {
                friendLinks.clear();
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                if (data != null && data.size() > 0) {
                    friendLinks.addAll(data);
                    FriendLinkView friendLinkView = new FriendLinkView(context, friendLinks);
                    listView.addFooterView(friendLinkView);
                }
            }

            @Override
            public void onDataStatus(ArrayList data, String message) {
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                FriendLinkView friendLinkView = new FriendLinkView(context, friendLinks);
                listView.addFooterView(friendLinkView);
            }
        });
    }

    /**
     * pageNum is final because the anonymous listener reads it to choose between replacing the
     * list (page 0) and appending to it (later pages).
     */
    private void loadNews(final int pageNum) {
        OnedayNews onedayNews = new OnedayNews();
        onedayNews.loadOnedayNews(pageNum);
        onedayNews.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList data) {
                // Null or empty replies change nothing, so a refresh that returns no items leaves
                // the old list on screen. Example: page 0 with 10 items replaces the list with
                // those 10, and page 1 with 10 more makes 20.
                if (data != null && data.size() > 0) {
                    if (pageNum == 0) {
                        newsList.clear();
                        newsList.addAll(data);
                    } else {
                        newsList.addAll(data);
                    }
                    showNews();
                }
            }

            @Override
            public void onDataStatus(ArrayList data, String message) {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment comes back, so both listeners are set again;
        // setOnItemClickListener replaces any earlier listener.
        bindRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 && newsList.size() >= position) {
                    // Example: with 3 news items, positions 1 to 3 open entries 0 to 2, while a
                    // footer at position 4 fails the size check and is ignored.
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("newsId", newsList.get(position -1).newsId);
                    context.startActivity(intent);
                }
            }
        });

    }

    private void showNews() {
        // convert reads from newsList by position instead of from bean, so rows show the list
        // contents as of when showNews set this adapter.
        listView.setAdapter(new BaseListAdapter<NewsData>(context, newsList, R.layout.list_item_news, 5) {
            @Override
            public void convert (ViewHolder viewHolder, int position, NewsData bean){
                viewHolder.setText(R.id.tv_name, newsList.get(position).title);
                viewHolder.setText(R.id.tv_content, newsList.get(position).intro);
                viewHolder.setText(R.id.tv_time, TimeUtils.formatRelativeTime(newsList.get(position).time));
                viewHolder.loadImage(R.id.iv_icon, newsList.get(position).photoUrl);
            }

        });

    }

    private void bindRefresh() {
        this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh starts over at page 0, whose reply replaces newsList.
                pageNumber = 0;
                loadNews(pageNumber);
                // The pull indicator is closed after a fixed 1000 ms, whether or not the news
                // reply has come back by then.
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
                // Load-more asks for the next page, and its reply is appended to newsList.
                pageNumber = pageNumber + 1;
                loadNews(pageNumber);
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

    public interface MainFragmentListener {
        void onButtonClick(MainFragment.ButtonClick buttonType);
    }
}
