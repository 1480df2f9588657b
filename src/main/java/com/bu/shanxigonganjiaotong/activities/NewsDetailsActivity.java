/*
 * Shows one news article, identified by the "newsId" intent extra, above a paged list of its
 * comments, and lets a logged-in user post a comment or a reply. onCreate builds the title bar
 * with a share button, finds the views, then starts two separate requests: one fills the header
 * view with the article, the other fills the comments list that the adapter displays. The comments
 * list is shared state: the adapter reads it directly, and the item click and long-click handlers
 * index into it with position minus one because the header is row 0. A successful post reloads
 * page 0, and load-more appends the next page.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsCommonData;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.NewsComments;
import com.bu.shanxigonganjiaotong.request.NewsDetails;
import com.bu.shanxigonganjiaotong.request.PostComment;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.ImageLoader;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.NewsDetailsView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ReportPopup;
import com.bu.shanxigonganjiaotong.views.SharePopup;
import com.bu.shanxigonganjiaotong.views.ViewHolder;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

/**
 * Implements OnClickListener so the input field and the send button share one onClick, told apart
 * by view id.
 */
public class NewsDetailsActivity extends BaseActivity implements OnClickListener {

	private NewsDetailsView headerView;
	private BaseListAdapter<NewsDetailsCommonData> commentAdapter;
	public EmptyAdapter emptyAdapter;
	private String newsId;
	ImageLoader loader;
	private NewsDetailsData newsData;
	/**
	 * Created when the activity is built and used only to post the one-second delayed finish calls
	 * for the refresh layout.
	 */
	private Handler handler = new Handler();
	private PullAbleListView listView;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Last comment page requested; loadComments stores it and load-more increments it, so pages
	 * run 0, 1, 2 and so on.
	 */
	private int pageIndex;
	private EditText inputText;
	private RelativeLayout sendButton;
	/**
	 * Set by an item click together with replying; sendComment uses it as the target only while
	 * replying is true.
	 */
	private String replyToUid;
	private boolean replying = false;
	private ReportPopup commentPopup;
	/**
	 * Backs both the comment adapter and the click handlers; the list row at position p maps to
	 * comments.get(p - 1).
	 */
	private ArrayList<NewsDetailsCommonData> comments = new ArrayList<NewsDetailsCommonData>();
	private LinearLayout rootLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		hideKeyboard();
		// Dismissed by either news-detail callback; the comments request never touches the loading
		// view.
		loadingView.show();
		loader = new ImageLoader(this);
		contentView = View.inflate(this, R.layout.activity_news_details, null);
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "详情", View.VISIBLE);
		titleBar.setBackButtonListener(this, null);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setRightImage(R.mipmap.pic_share);
		titleBar.setNextButtonListener(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopup sharePopup = new SharePopup(NewsDetailsActivity.this);
				// newsData is still null until the detail request returns, so the share button
				// does nothing before then.
				if (newsData != null) {
					String title = newsData.title;
					Log.e("==title=", title + "");
					String content = newsData.intro;
					Log.e("==content=", content + "");
					// Example: with newsId "42" the shared link is NEWS_SHARE_URL followed
					// directly by 42.
					String tagUrl = AppConfig.NEWS_SHARE_URL + newsId;
					Log.e("==tagUrl=", tagUrl);
					String imageUrl = AppConfig.IMAGE_URL + newsData.photoUrl;
					Log.e("==imageUrl=", imageUrl);
					sharePopup.setShareData(title, content, tagUrl, imageUrl, null, null);
					sharePopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		setContentView(contentView);
		// Read before loadData because both requests send this id.
		newsId = getIntent().getStringExtra("newsId");
		initViews();
		loadData(0);
		setupRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; each setter replaces the previous listener rather than adding
		// another.
		setListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share library so it can receive the outcome of a share
		// it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void setListeners() {
		inputText.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the news header, not a comment
				if (position < 1) {
					return;
				}
				replying = true;
				// Example: tapping position 3 picks comments.get(2), the third comment.
				NewsDetailsCommonData comment = comments.get(position - 1);
				replyToUid = comment.uid;
				inputText.requestFocus();
				InputMethodManager imm = (InputMethodManager) inputText.getContext().getSystemService(INPUT_METHOD_SERVICE);
				// This toggles rather than shows the keyboard, so if it is already open this call
				// can close it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				inputText.setHint("回复" + comment.nickName + ":");

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header; a long press there is still consumed by returning
				// true.
				if(position>0) {
					commentPopup = new ReportPopup(NewsDetailsActivity.this, comments.get(position-1).commentId+"");
					commentPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.et_input_text:
				if (UserSession.getInstance().isLogin) {
					inputText.setFocusable(true);
					// Tapping the field always switches back to a plain comment and drops any
					// reply target chosen before, so a reply is sent only when the user goes from
					// choosing a comment straight to Send.
					replying = false;
					inputText.setHint("说点什么...");
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.rl_send_btn:
				if (UserSession.getInstance().isLogin) {
					// length() counts UTF-16 chars: exactly 40 are sent, while 41 are refused with
					// a toast.
					if (inputText.length() > 40) {
						AppUtils.showToastOnUiThread(NewsDetailsActivity.this,"不能超过40个字符");
					} else {
						sendComment(replying);
					}
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
		}
	}

	/**
	 * isReply decides the target: true replies to replyToUid, false sends "0" as the target uid.
	 */
	private void sendComment(boolean isReply) {
		final String commentText = inputText.getText().toString();
		if (TextUtils.isEmpty(commentText) || commentText.equals("")) {
			AppUtils.showToastOnUiThread(NewsDetailsActivity.this,"请输入回复内容");
		} else {
			PostComment postComment = new PostComment();
			if (isReply) {
				postComment.postComment(UserSession.getInstance().userInfo.uid + "", newsId, replyToUid, commentText);
			} else {
				postComment.postComment(UserSession.getInstance().userInfo.uid + "", newsId, "0", commentText);
			}
			postComment.setListener(new StringRequest.StatusListener() {
				@Override
				public boolean onStatusOk(String data) {
					// Only a response body of exactly "0" reloads page 0; any other ok body leaves
					// the list as it is.
					if (data.equals("0")) {
						loadComments(0);
					}
					return false;
				}

				@Override
				public void onStatusError(String data) {
					// The comment failed to post: it is put back so it can be sent again.
					inputText.setText(commentText);
					AppUtils.showToastOnUiThread(NewsDetailsActivity.this, "发送失败");
				}
			});
			// The field is cleared as soon as the request is sent, before any response arrives;
			// a failure puts the text back.
			inputText.setText("");
			inputText.setHint("说点什么...");
			// peekDecorView returns null if the window has no decor yet, and hiding the keyboard
			// is then skipped.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	private void initViews() {
		refreshLayout = contentView.findViewById(R.id.refresh_layout);
		listView = contentView.findViewById(R.id.refresh_list_view);
		// Looked up on the activity rather than contentView, which works only because
		// setContentView ran earlier in onCreate.
		inputText = findViewById(R.id.et_input_text);
		sendButton = findViewById(R.id.rl_send_btn);
		headerView = new NewsDetailsView(this);
		rootLayout = contentView.findViewById(R.id.main);
		// The header becomes row 0 for every adapter set later, which is why both click handlers
		// subtract one.
		listView.addHeaderView(headerView);
		// Pull-down is turned off on the list, so new comments come in through load-more or the
		// reload after posting.
		listView.setCanPullDown(false);
	}

	private void loadData(final int page) {
		// The article is not paged; page goes only to the comments request.
		loadNewsDetail();
		loadComments(page);
	}

	private void loadNewsDetail(){
		NewsDetails newsDetails = new NewsDetails();
		newsDetails.loadNewsDetails(newsId);
		newsDetails.setListener(new BeanRequest.ResponseListener() {
			@Override
			public void onDataLoaded(ArrayList data) {
				if (data != null && data.size() > 0) {
					if (loadingView != null) {
						loadingView.dismiss();
					}
					newsData = (NewsDetailsData) data.get(0);
					headerView.setData(newsData);
				}
			}

			@Override
			public void onDataStatus(ArrayList data, String status) {
				if (loadingView != null) {
					loadingView.dismiss();
				}
			}
		});
	}

	private void loadComments(final int page) {
		// Stored before the request, so load-more continues from the page last asked for,
		// including the page-0 reload after a post.
		pageIndex = page;
		NewsComments commentsRequest = new NewsComments();
		// Twenty comments per page; page 2 asks for the third block of 20.
		commentsRequest.loadNewsComments(newsId, page, 20);
		commentsRequest.setListener(new BeanRequest.ResponseListener() {
			@Override
			public void onDataLoaded(ArrayList data) {
				// Page 0 replaces the list and later pages append. Example: page 0 returns 20 and
				// page 1 returns 5, giving 25 rows.
				if (page == 0) {
					comments.clear();
					comments.addAll(data);
				} else {
					comments.addAll(data);
				}
				if (comments.size() != 0) {
					// The adapter wraps comments itself, so once it exists a notify is enough to
					// show new rows.
					if (commentAdapter == null) {
						setupCommentAdapter();
					} else {
						commentAdapter.notifyDataSetChanged();
					}
				} else {
					// An adapter with no rows leaves only the header visible. The comment adapter is
					// dropped with it, so the next comments set a new one on the list.
					if (emptyAdapter == null) {
						emptyAdapter = new EmptyAdapter();
					}
					listView.setAdapter(emptyAdapter);
					commentAdapter = null;
					emptyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDataStatus(ArrayList data, String status) {
				// On page 0 the list is switched to the empty adapter, though comments itself is
				// not cleared here; on later pages the rows already loaded stay in place.
				if (page == 0) {
					if (emptyAdapter == null) {
						emptyAdapter = new EmptyAdapter();
					}
					listView.setAdapter(emptyAdapter);
					commentAdapter = null;
					emptyAdapter.notifyDataSetChanged();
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

	private void setupCommentAdapter() {
		commentAdapter = new BaseListAdapter<NewsDetailsCommonData>(this, comments, R.layout.list_item_commont, 0) {
			@Override
			public void convert(ViewHolder helper, int position, NewsDetailsCommonData item) {
				// A non-empty toNickName marks the comment as a reply and shows the reply label
				// with that name; otherwise both views are hidden.
				if (comments.get(position).toNickName != null && !comments.get(position).toNickName.equals("")) {
					helper.setTextVisible(R.id.tv_is_hui_fu, true);
					helper.setTextVisible(R.id.tv_hui_fu_user_name, true);
					helper.setText(R.id.tv_hui_fu_user_name, comments.get(position).toNickName);
				} else {
					helper.setTextVisible(R.id.tv_is_hui_fu, false);
					helper.setTextVisible(R.id.tv_hui_fu_user_name, false);
				}
				helper.setTextVisible(R.id.tv_time, true);
				helper.setText(R.id.tv_user_name, comments.get(position).nickName);
				helper.setText(R.id.tv_hui_fu_content, comments.get(position).text);
				// Each comment must carry a non-null time, because it is unboxed here for relative
				// formatting.
				helper.setText(R.id.tv_time, TimeUtils.formatRelativeTime(comments.get(position).time.longValue()));
				helper.loadPersonIcon(R.id.iv_head_icon_id, comments.get(position).headImage);
			}
		};
		listView.setAdapter(commentAdapter);
	}

	private void setupRefresh() {
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				loadComments(0);
				// The refresh spinner is closed after a fixed second, not when the response
				// arrives.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.refreshFinish(0);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Advanced before the call; loadComments then stores the same value again.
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
	/**
	 * Reports zero rows and never builds a view, so the list shows only its header.
	 */
	public class EmptyAdapter extends BaseAdapter {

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
}
