/*
 * Shows one city traffic item and its comment thread, keyed by the "citySpeedInfoId" intent extra.
 * The details request fills a header view, and the comments request fills the list below it, 20
 * per page. Page 0 replaces the list, and each load-more appends the next page. Tapping a comment
 * switches the input to reply mode for that comment's author. Long-pressing a comment opens a
 * report popup. Sending posts the text, either as a plain comment or as a reply, and a successful
 * post reloads page 0.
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
import com.bu.shanxigonganjiaotong.request.CitySpeedComments;
import com.bu.shanxigonganjiaotong.request.CitySpeedInfo;
import com.bu.shanxigonganjiaotong.request.PostCitySpeedCom;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.NewsDetailsView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ReportPopup;
import com.bu.shanxigonganjiaotong.views.ViewHolder;

import java.util.ArrayList;

public class CitywayTrafficDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key for the details, comments and post requests; it is read once in onCreate.
	 */
	private String cityInfoId;
	private LinearLayout mainLayout;
	private PullToRefreshLayout refreshLayout;
	private PullAbleListView listView;
	/**
	 * The list holds either this zero-row adapter or commentsAdapter; when commentsAdapter is
	 * null, the next non-empty load builds a fresh one.
	 */
	public EmptyListAdapter emptyAdapter;
	private BaseListAdapter<NewsDetailsCommonData> commentsAdapter;
	private NewsDetailsView headerView;
	private EditText inputText;
	private RelativeLayout sendButton;
	private NewsDetailsData details;
	/**
	 * Shared by the adapter and both click handlers. A list position maps to index position - 1,
	 * so tapping the third visible row (position 3) reads comments[2].
	 */
	private ArrayList<NewsDetailsCommonData> comments = new ArrayList<>();
	private ReportPopup commentPopup;
	/**
	 * Last page requested. Load-more increments it; a refresh or a successful post resets it to 0
	 * through loadComments.
	 */
	private int pageNumber;
	private Handler handler = new Handler();
	/**
	 * uid of the comment author being replied to. It is only used when isReplying is true.
	 */
	private String replyToId;
	private boolean isReplying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		hideKeyboard();
		// contentView must be inflated before TitleBar and initViews, because both look up
		// children inside it.
		contentView = View.inflate(this, R.layout.activity_news_details, null);
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "详情", View.GONE);
		titleBar.setBackButtonListener(this, null);
		titleBar.setVisibility(View.VISIBLE);
		setContentView(contentView);
		loadingView.show();
		cityInfoId = getIntent().getStringExtra("citySpeedInfoId");
		initViews();
		// Fetches the header details and the first comment page in parallel; the loading view
		// closes when the details request answers.
		loadPage(0);
		setRefreshListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setListeners();
	}

	/**
	 * Attaches the input, send and list item listeners. It runs on every resume, so they are set
	 * again each time.
	 */
	@SuppressWarnings("unchecked")
	private void setListeners() {
		inputText.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				isReplying = true;
				NewsDetailsCommonData data = comments.get(position - 1);
				replyToId = data.uid;
				inputText.requestFocus();
				((InputMethodManager) inputText.getContext().getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				inputText.setHint("回复" + data.nickName + ":");
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					// Concatenating with "" turns commentId into the String id that the popup
					// takes.
					commentPopup = new ReportPopup(CitywayTrafficDetailsActivity.this,
							"" + comments.get(position - 1).commentId);
					commentPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
				}
				// Returning true consumes the long press, so the item click that starts a reply
				// does not also fire.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.et_input_text:
				// Tapping the input while logged in drops any pending reply and returns to plain
				// comment mode.
				if (UserSession.getInstance().isLogin) {
					inputText.setFocusable(true);
					isReplying = false;
					inputText.setHint("说点什么...");
				} else {
					startActivity(new Intent(CitywayTrafficDetailsActivity.this, LoginActivity.class));
				}
				break;
			case R.id.rl_send_btn:
				if (UserSession.getInstance().isLogin) {
					// Text of 40 or more characters is refused, so 39 characters is the longest
					// that gets posted.
					if (inputText.length() > 39) {
						AppUtils.showToastOnUiThread(this, "不能超过40个字符");
					} else {
						// Posts the typed text. isReplying decides whether it goes out as a
						// reply.
						sendComment(isReplying);
					}
				} else {
					startActivity(new Intent(CitywayTrafficDetailsActivity.this, LoginActivity.class));
				}
				break;
		}
	}

	/**
	 * Reports zero rows, so the list shows only its header and getView is never called.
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

	/**
	 * Posts the input text with the user's uid and token. The parent id is replyToId for a reply,
	 * or "0" for a top-level comment.
	 */
	private void sendComment(boolean isReply) {
		final String content = inputText.getText().toString();
		// Whitespace-only text passes this check and is posted.
		if (!TextUtils.isEmpty(content) && !content.equals("")) {
			PostCitySpeedCom commentRequest = new PostCitySpeedCom();
			if (isReply) {
				commentRequest.postCitySpeedComment(UserSession.getInstance().userInfo.uid + "",
						cityInfoId, UserSession.getInstance().userInfo.token, replyToId, content);
			} else {
				commentRequest.postCitySpeedComment(UserSession.getInstance().userInfo.uid + "",
						cityInfoId, UserSession.getInstance().userInfo.token, "0", content);
			}
			commentRequest.setListener(new StringRequest.StatusListener() {
				@Override
				public boolean onStatusOk(String result) {
					// Only the result "0" reloads the first page. A failed post puts the text
					// back.
					if (result.equals("0")) {
						loadComments(0);
					}
					return false;
				}

				@Override
				public void onStatusError(String result) {
					// content was captured before the field was cleared below, so a failed post
					// restores exactly what was typed.
					inputText.setText(content);
					AppUtils.showToastOnUiThread(CitywayTrafficDetailsActivity.this, "发送失败");
				}
			});
		} else {
			AppUtils.showToastOnUiThread(CitywayTrafficDetailsActivity.this, "请输入回复内容");
			return;
		}
		// The field is cleared and reply mode reset right after the request is made, without
		// waiting for the response.
		inputText.setText("");
		inputText.setHint("说点什么...");
		isReplying = false;

		// 隐藏软键盘
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	private void initViews() {
		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
		listView = (PullAbleListView) contentView.findViewById(R.id.refresh_list_view);
		inputText = (EditText) findViewById(R.id.et_input_text);
		sendButton = (RelativeLayout) findViewById(R.id.rl_send_btn);
		headerView = new NewsDetailsView(this);
		mainLayout = (LinearLayout) contentView.findViewById(R.id.main);
		// The header is added before any adapter is set, which older Android versions require for
		// addHeaderView.
		listView.addHeaderView(headerView);
		listView.setCanPullDown(false);
	}

	private void loadPage(int pageIndex) {
		loadDetails();
		loadComments(pageIndex);
	}

	private void loadDetails() {
		CitySpeedInfo speedInfo = new CitySpeedInfo();
		speedInfo.loadCitySpeedInfo(cityInfoId);
		speedInfo.setListener(new BeanRequest.ResponseListener() {
			public void onDataLoaded(ArrayList datas) {
				// Either callback closes the loading view, so it never stays up after the details
				// request answers.
				if (loadingView != null) loadingView.dismiss();
				// Only the first returned item is used for the header.
				if (datas != null && datas.size() > 0) {
					details = (NewsDetailsData) datas.get(0);
					headerView.setData(details);
				}
			}

			public void onDataStatus(ArrayList datas, String status) {
				if (loadingView != null) loadingView.dismiss();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void loadComments(final int pageIndex) {
		// Recording the page here lets the next load-more continue from it. For example, after
		// loadComments(0), a load-more requests page 1.
		pageNumber = pageIndex;
		CitySpeedComments commentsRequest = new CitySpeedComments();
		commentsRequest.loadCitySpeedComments(cityInfoId, pageIndex, 20);
		commentsRequest.setListener(new BeanRequest.ResponseListener() {
			public void onDataLoaded(ArrayList datas) {
				// Page 0 replaces the list, so refreshing or posting never duplicates rows; later
				// pages append.
				if (pageIndex == 0) {
					comments.clear();
					comments.addAll(datas);
				} else {
					comments.addAll(datas);
				}
				if (comments.size() != 0) {
					showComments();
				} else {
					// An empty result, or an error status for page 0, installs the zero-row adapter,
					// so rows shown earlier disappear.
					if (emptyAdapter == null) emptyAdapter = new EmptyListAdapter();
					listView.setAdapter(emptyAdapter);
					emptyAdapter.notifyDataSetChanged();
					commentsAdapter = null;
				}
			}

			public void onDataStatus(ArrayList datas, String status) {
				// A failure on a later page keeps the comments already shown.
				if (pageIndex != 0) return;
				if (emptyAdapter == null) emptyAdapter = new EmptyListAdapter();
				listView.setAdapter(emptyAdapter);
				emptyAdapter.notifyDataSetChanged();
				commentsAdapter = null;
			}
		});
	}

	private void showComments() {
		// One adapter covers the whole comments list; it is built and set again only after the
		// zero-row adapter, so appended rows show where the list stands.
		if (commentsAdapter != null) {
			commentsAdapter.notifyDataSetChanged();
			return;
		}
		listView.setAdapter(commentsAdapter = new BaseListAdapter<NewsDetailsCommonData>(this, comments,
				R.layout.list_item_commont, 0) {

			@Override
			public void convert(ViewHolder viewHolder, int position, NewsDetailsCommonData data) {
				// A non-empty toNickName marks the comment as a reply, so the reply label and
				// target name are shown; otherwise both are hidden.
				if (comments.get(position).toNickName != null && !comments.get(position).toNickName.equals("")) {
					viewHolder.setTextVisible(R.id.tv_is_hui_fu, true);
					viewHolder.setTextVisible(R.id.tv_hui_fu_user_name, true);
					viewHolder.setText(R.id.tv_hui_fu_user_name, comments.get(position).toNickName);
				} else {
					viewHolder.setTextVisible(R.id.tv_is_hui_fu, false);
					viewHolder.setTextVisible(R.id.tv_hui_fu_user_name, false);
				}
				viewHolder.setTextVisible(R.id.tv_time, true);
				viewHolder.setText(R.id.tv_user_name, comments.get(position).nickName);
				viewHolder.setText(R.id.tv_hui_fu_content, comments.get(position).text);
				// Shows the comment's time as a relative time.
				viewHolder.setText(R.id.tv_time, TimeUtils.formatRelativeTime(comments.get(position).time));
				viewHolder.loadImage(R.id.iv_head_icon_id, comments.get(position).headImage);
			}
		});
	}

	private void setRefreshListener() {
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				loadComments(0);
				// The refresh indicator closes after a fixed 1000 ms, whether or not the comments
				// response has arrived.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.refreshFinish(0);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Pre-increment: after page 0, successive load-mores request pages 1, 2, and so
				// on.
				++pageNumber;
				loadComments(pageNumber);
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
