/*
 * Shows a pull-to-refresh news list with an ad banner as its list header, fed by two requests:
 * NewsCarousel for ads and NewsByType for news. Each reply fills its own shared list and then
 * calls showAds. showAds rebuilds the banner header from ads and calls showNews, which creates the
 * single news adapter once and only notifies it afterwards. The two replies can arrive in either
 * order, so the header is torn down and rebuilt on each pass to match the current ads. A tapped
 * row opens a web view or the news detail, and a tapped banner opens the detail for that ad's
 * newsId.
 */
package com.bu.shanxigonganjiaotong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.MainWebViewActivity;
import com.bu.shanxigonganjiaotong.activities.NewsDetailsActivity;
import com.bu.shanxigonganjiaotong.adRotatorComponent.Advertisements;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.bu.shanxigonganjiaotong.beans.NewsData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.NewsByType;
import com.bu.shanxigonganjiaotong.request.NewsCarousel;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPage extends BasePage {
    private PullAbleListView listView;
    private PullToRefreshLayout refreshLayout;

    /**
     * Page last asked for by the refresh listener. loadPage reads this field, not its argument, to
     * decide whether ads are fetched.
     */
    private int pageIndex = 0;
    private ArrayList<AdData> ads = new ArrayList<AdData>();
    private ArrayList<NewsData> newsList = new ArrayList<NewsData>();
    private Handler handler = new Handler();
    /**
     * Built once by showNews and kept. Later replies only notify it, so rows update in place.
     */
    private BaseListAdapter newsAdapter;

    /**
     * Built in createView with a 2000 argument. showAds replaces it with a 3000 one whenever there
     * are ads to show.
     */
    private Advertisements adBanner;
    private View adHeader;
    /**
     * ads in the form Advertisements.createView reads: one object per ad with head_img and
     * adTitle.
     */
    private JSONArray adJson;

    public NewsPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // loadingView comes from BasePage. Only the ads reply dismisses it, not the news reply.
        loadingView.show();
        rootView = View.inflate(context, R.layout.layout_refresh_list_view, null);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) rootView.findViewById(R.id.refresh_list_view);
        adBanner = new Advertisements(context, true, 2000);
        return rootView;
    }

    private void loadAds() {
        NewsCarousel newsCarousel = new NewsCarousel();
        newsCarousel.loadAds(0);
        newsCarousel.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList list) {
                // Ads are replaced, not appended, on each reply. An empty reply rebuilds the list
                // without a banner.
                ads.clear();
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                if (list != null && list.size() > 0) {
                    ads.addAll(list);
                }
                showAds();
            }

            @Override
            public void onDataStatus(ArrayList list, String status) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }
        });
    }

    @Override
    public void loadPage(int pageIndex) {
        // Ads are fetched only while the field is 0, which is the first load and each pull-down.
        // Load-more pages fetch news alone.
        if (this.pageIndex == 0) {
            // 加载广告数据
            loadAds();
        }
        loadNews(pageIndex);
        // The refresh listener is wired only once loadPage has run, and each later call sets it
        // again.
        setupRefresh();
    }

    private void loadNews(final int pageIndex) {
        NewsByType newsByType = new NewsByType();
        newsByType.loadNewsByType(pageIndex, 0);
        newsByType.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList list) {
                // Page 0 of this request replaces the list. Load-more replies are appended.
                if (pageIndex == 0) {
                    newsList.clear();
                }
                if (list != null && list.size() > 0) {
                    newsList.addAll(list);
                    // A non-empty page goes through showAds, so the header is rebuilt from
                    // whatever ads have arrived before the rows refresh.
                    showAds();
                } else if (newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataStatus(ArrayList list, String status) {
            }
        });
    }

    private void showAds() {
        // Rebuilt from scratch on each call. A JSONException on one ad drops only that ad.
        adJson = new JSONArray();
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("head_img", ads.get(i).imageUrl);
                    jo.put("adTitle", ads.get(i).title);
                    adJson.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The old header is detached, and its rotation stopped, before a new one is added, so
        // repeated calls do not stack banners.
        if (listView != null && adHeader != null) {
            if (adBanner != null) {
                adBanner.stopTimer();
            }
            listView.removeHeaderView(adHeader);
            adHeader = null;
        }
        // A news reply may come before the ads reply: the banner needs at least one ad.
        if (adJson.length() > 0) {
            // A fresh banner with a 3000 argument is built on each pass, since the earlier one was
            // detached above.
            adBanner = new Advertisements(context, true, 3000);
            adHeader = adBanner.createView(adJson);
            listView.addHeaderView(adHeader);
        }
        // Runs even when there are no ads, so news can show before the ads reply arrives.
        showNews();
    }

    private void showNews() {
        // The first call attaches the adapter through AppUtils.refreshListViewKeepPosition. Later
        // calls reuse it and only notify.
        if (newsAdapter == null) {
            newsAdapter = new BaseListAdapter<NewsData>(context, newsList,
                    R.layout.list_item_news, 0) {
                @Override
                public void convert(ViewHolder viewHolder, final int position, NewsData item) {
                    NewsData newsData = newsList.get(position);
                    // select "1" uses the rl_normal layout with title, intro and one image. Any
                    // other value uses ll_3picture with three images. Each branch sets both
                    // visibilities because row views are reused.
                    if (newsList.get(position).select.equals("1")) {
                        viewHolder.setRelativeVisible(R.id.rl_normal, true);
                        viewHolder.setLinearVisible(R.id.ll_3picture, false);
                        viewHolder.setText(R.id.tv_name, newsList.get(position).title);
                        viewHolder.setText(R.id.tv_content, newsList.get(position).intro);
                        // type "2" shows the tv_tui_guang label. The three-picture branch applies
                        // the same rule to tv_tui_guang2.
                        if (newsData.type.equals("2")) {
                            viewHolder.setTextVisible(R.id.tv_tui_guang, true);
                        } else {
                            viewHolder.setTextVisible(R.id.tv_tui_guang, false);
                        }
                        viewHolder.loadImage(R.id.iv_icon, newsList.get(position).photoUrl);
                    } else {
                        viewHolder.setRelativeVisible(R.id.rl_normal, false);
                        viewHolder.setLinearVisible(R.id.ll_3picture, true);
                        viewHolder.setText(R.id.tv_name, newsList.get(position).title);
                        viewHolder.loadImage(R.id.iv_icon, newsList.get(position).photoUrl);
                        viewHolder.loadImage(R.id.iv_icon1, newsList.get(position).photoUrl1);
                        viewHolder.loadImage(R.id.iv_icon2, newsList.get(position).photoUrl2);
                        if (newsData.type.equals("2")) {
                            viewHolder.setTextVisible(R.id.tv_tui_guang2, true);
                        } else {
                            viewHolder.setTextVisible(R.id.tv_tui_guang2, false);
                        }
                    }
                }
            };
            AppUtils.refreshListViewKeepPosition(listView, newsAdapter);
        } else {
            newsAdapter.notifyDataSetChanged();
        }
        // Set again on each call. It reads newsList at tap time, so it also covers rows added
        // later.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the banner header, when there is one, as row 0. Type "2" opens
                // adUrl in the web view; other types open the news detail by
                // newsId.
                if (newsList.get(position - listView.getHeaderViewsCount()).type.equals("2")) {
                    // With one banner header, a tap at position 3 reads newsList index 3 - 1 = 2.
                    Intent intent = new Intent(context, MainWebViewActivity.class);
                    intent.putExtra("adUrl", newsList.get(position - listView.getHeaderViewsCount()).adUrl);
                    intent.putExtra("adTitle", newsList.get(position - listView.getHeaderViewsCount()).title);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("newsId", newsList.get(position - listView.getHeaderViewsCount()).newsId);
                    context.startActivity(intent);
                }
            }
        });
        // Attached to whichever banner is current when showNews runs. The tapped index is looked
        // up in ads at click time.
        adBanner.setOnAdClickListener(new Advertisements.AdClickListener() {
            @Override
            public void onAdClick(int index) {
                Intent intent = new Intent(context, NewsDetailsActivity.class);
                intent.putExtra("newsId", ads.get(index).newsId);
                context.startActivity(intent);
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
                // Resetting to 0 makes loadPage fetch ads again and makes the news reply clear the
                // list.
                pageIndex = 0;
                loadPage(pageIndex);
                // Closes the indicator after a fixed 1000 ms, not when a reply arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // For example, after page 0 a pull-up makes this 1. The field is no longer 0, so
                // no ads request goes out, and the page-1 reply is appended.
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
