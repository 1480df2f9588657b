/*
 * Runs a paged random-practice quiz. questionMap holds one slot per question, with the count taken
 * from PracticeTestSize for the testTag, and loadPage fills those slots ten at a time from
 * RandomQuestions. A horizontal page list (practiceAdapter) shows the current question, and a
 * GridView (GridAdapter) shows a numbered status cell for every question. Answering, the
 * next/previous buttons and grid taps all move currentIndex; when the target slot is still a
 * placeholder, they request its page and messageHandler finishes the move once data arrives.
 * Answers and collect toggles are written through CollectDao, and each write sends a REFRESHDATA
 * broadcast.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.db.AnswerJsonConverter;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.adapter.RandomPracticeTwoAdapter;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSize;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeData;
import com.bu.shanxigonganjiaotong.beans.TestSingleton;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.RandomQuestions;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.CustomListview;
import com.bu.shanxigonganjiaotong.views.MyHorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 随便练模块
 */
public class RandomPracticeActivity extends BaseActivity implements View.OnClickListener,RandomPracticeTwoAdapter.PositionProvider{

	/**
	 * Created on the first page load and kept afterwards; it reads answerStates, rightIndex,
	 * wrongIndex and currentIndex from this activity.
	 */
	public GridAdapter gridAdapter;
	private GridView gridView;
	
	private CustomListview pageListView;
	private LinearLayout bottomLayout;
	//上一题，下一题
	private TextView previousTestText,nextTestText,testCountText,wrongCountText,rightCountText;
	private RandomPracticeTwoAdapter practiceAdapter;
	private ImageView gridItemBackground;
	private View gridItemView;
	/**
	 * Index of the question on screen, in the same key space as questionMap and the grid
	 * positions; practiceAdapter reads it through getPosition.
	 */
	private int currentIndex = 0;
	private Boolean pendingFlag=false;
	/**
	 * Runs delayed UI refreshes on the main thread so the page list is moved only after the
	 * adapters have been notified.
	 */
	Handler handler = new Handler();
	/**
	 * Last positions reported as answered right or wrong, or -1 for none; GridAdapter turns a
	 * match into a fixed entry in answerStates.
	 */
	public int rightIndex = -1 ,wrongIndex = -1;
	private ImageView collectIcon;
	private TextView deleteText;
	private String subject;
	private LinearLayout bottomOrderLayout;
	private RelativeLayout shensuoLayout, collectLayout, backButton;
	private TextView noDataText,gridItemNumText;
	/**
	 * Parsed as an int both to index PracticeTestSize.testSize and for the "num" broadcast extra,
	 * so when set it must hold digits.
	 */
	public String testTag;
	private AnswerJsonConverter answerConverter = new AnswerJsonConverter();
	//存放随便练的题目
	private ArrayList<RandomlyPracticeData> questionList = new ArrayList<>();
	private List<CollectAndWrongTestData> collectedList=new ArrayList<>();
	private List<CollectAndWrongTestData> wrongList=new ArrayList<>();
	private CollectDao dataManager;
	/**
	 * Keys run from 0 to testSize-1. Empty RandomlyPracticeData objects hold each slot until its
	 * page arrives, and an entry whose num and questionContent are both null counts as not yet
	 * loaded.
	 */
	private HashMap<Integer,RandomlyPracticeData> questionMap = new HashMap<>();
	/**
	 * Maps a grid position to "1" for right or "2" for wrong; once an entry is written, later
	 * answers never change it.
	 */
	private HashMap<Integer,String> answerStates = new HashMap<>();
	//placeholderList:用来占位
	private ArrayList<RandomlyPracticeData> placeholderList = new ArrayList<>();
	/**
	 * Slots are created and page 0 is requested only when no "KeMu" subject is passed; in that
	 * case testTag must be a numeric index into testSize. With a subject set, nothing is requested
	 * here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random_practice);
		MyApplication.getInstance().addActivity(this);
		subject = getIntent().getStringExtra("KeMu");
		testTag = getIntent().getStringExtra("testTag");
		bindViews();
		if (TextUtils.isEmpty(subject)) {
			for (int i = 0; i < PracticeTestSize.getInstance().testSize[Integer.parseInt(testTag)]; i++) {
				questionMap.put(i, new RandomlyPracticeData());
				placeholderList.add(new RandomlyPracticeData());
			}
			//加载数据
			loadPage(0, null);
		}
		bindGridItemClick();
	}
	/**
	 * Gets the shared CollectDao, binds the views, hides the ordered-practice bottom bar and
	 * routes every bar button to onClick.
	 */
	private void bindViews() {
		dataManager = CollectDao.getInstance(this);
		pageListView = (CustomListview) findViewById(R.id.hlvSimpleList);
		backButton = (RelativeLayout) findViewById(R.id.rl_back_button);
		shensuoLayout = (RelativeLayout)findViewById(R.id.rl_shensuo);
		testCountText = (TextView)findViewById(R.id.tv_test_count);
		collectIcon = (ImageView)findViewById(R.id.iv_collect);
		collectLayout = (RelativeLayout)findViewById(R.id.rl_collect);
		wrongCountText = (TextView) findViewById(R.id.tv_wrong);
		rightCountText = (TextView) findViewById(R.id.tv_right);
		deleteText = (TextView)findViewById(R.id.tv_delete);
		noDataText = (TextView)findViewById(R.id.tv_no_data);
		nextTestText = (TextView) findViewById(R.id.tv_next_test);
		previousTestText = (TextView) findViewById(R.id.tv_previous_test);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomOrderLayout = (LinearLayout) findViewById(R.id.ll_bottom_order);
		bottomOrderLayout.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.gridview);
		testCountText.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		nextTestText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		previousTestText.setOnClickListener(this);
		shensuoLayout.setOnClickListener(this);
	}
	/**
	 * Requests page pageIndex, ten questions long, only for testTag "1" or "2", and on success
	 * copies the results into questionMap from key pageIndex*10 onward. The first page builds the
	 * practice and grid views. Later pages refresh both adapters and post a message whose what
	 * code, chosen from action, tells messageHandler to finish the pending navigation.
	 */
	private void loadPage(final int pageIndex,final String action) {
		loadingView.show();
		RandomQuestions requestRandom = new RandomQuestions();
		if (testTag!=null && !testTag.equals("") && testTag.equals("1")) {
			requestRandom.loadRandomQuestions("1", pageIndex, 10);
		}
		if (testTag!=null && !testTag.equals("") && testTag.equals("2")) {
			requestRandom.loadRandomQuestions("2", pageIndex, 10);
		}
		requestRandom.setListener(new BeanRequest.ResponseListener() {
			
			@Override
			public void onDataLoaded(ArrayList result) {
				// A null or empty result only dismisses the loading view, and questionMap keeps
				// its placeholders.
				if (result!=null && result.size()!=0) {
					// questionList holds only the latest page, so its indices 0 to 9 line up with
					// i % 10 below.
					if (questionList.size()!=0) {
						questionList.clear();
					}
					if (loadingView != null) {
						//延迟0.2秒关闭加载框
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								loadingView.dismiss();
							}
						}, 200L);
					}
					// The loop body runs once, so placeholderList grows by one entry per
					// successful page load.
					for (int i = 0; i < 1; i++) {
						placeholderList.add(new RandomlyPracticeData());
					}
					questionList.addAll(result);
					Log.e("----", "argIndex="+pageIndex);
					// Keys start at pageIndex*10. For pageIndex 2 with ten results, keys 20 to 29
					// take questionList entries 0 to 9.
					for (int i = pageIndex*10; i < pageIndex*10 + questionList.size(); i++) {
						questionMap.put(i, questionList.get(i % 10));
					}
					// setupPracticeView must run first, since the else branch uses
					// practiceAdapter, which only that method creates.
					if (pageIndex==0) {
						setupPracticeView();
						if (gridAdapter == null) {
							gridAdapter = new GridAdapter(RandomPracticeActivity.this,questionMap);
						}
						gridView.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();
						//根据是否已收藏切换图片
						if (currentIndex < questionMap.size() && questionMap.get(currentIndex).questionId!=null && !dataManager.isCollected(questionMap.get(currentIndex).questionId)) {
							collectIcon.setImageResource(R.mipmap.pic_collect);
						}else{
							// Reached both when the question is already collected and when the
							// slot is still a placeholder with a null questionId.
							collectIcon.setImageResource(R.mipmap.pic_collect_complete);
						}
					}else{
						if (currentIndex < questionMap.size() && questionMap.get(currentIndex).questionId!=null && !dataManager.isCollected(questionMap.get(currentIndex).questionId)) {
							collectIcon.setImageResource(R.mipmap.pic_collect);
						}else{
							collectIcon.setImageResource(R.mipmap.pic_collect_complete);
						}
						practiceAdapter.notifyDataSetChanged();
						gridAdapter.notifyDataSetChanged();
						// For a null or unknown action, what stays 0 and messageHandler takes only
						// its default branch.
						Message msg = Message.obtain();
						if (!TextUtils.isEmpty(action)&&action.equals("eRight")) {
							msg.what = 1;
						}else if(!TextUtils.isEmpty(action)&&action.equals("Right")){
							msg.what = 2;
						}else if(!TextUtils.isEmpty(action)&&action.equals("Left")){
							msg.what = 3;
						}else if(!TextUtils.isEmpty(action)&&action.equals("OnItemClick")){
							msg.what = 4;
						}
						messageHandler.sendMessage(msg);
					}
				} else if (loadingView != null) {
					loadingView.dismiss();
				}
				
			}
			
			@Override
			public void onDataStatus(ArrayList result, String statusDesc) {
				// Any failed request, including one for a later page, shows the toast and then
				// closes the activity.
				if (loadingView!=null) {
					loadingView.dismiss();
				}
				AppUtils.showToast("请检查您的网络！");
				finish();
			}

		});
	}

	/**
	 * Codes 1 to 4 do the same work: jump the page list to currentIndex, refresh it and update the
	 * "n/total" counter. They differ only in which navigation started the load.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pageListView.setPage(currentIndex);
				practiceAdapter.notifyDataSetChanged();
				if (currentIndex < questionMap.size()) {
					testCountText.setText("  " + (currentIndex + 1) + "/"
							+ questionMap.size());
				}
				break;
			case 2:
				pageListView.setPage(currentIndex);
				practiceAdapter.notifyDataSetChanged();
				if (currentIndex < questionMap.size()) {
					testCountText.setText("  " + (currentIndex + 1) + "/"
							+ questionMap.size());
				}
				break;
			case 3:
				pageListView.setPage(currentIndex);
				practiceAdapter.notifyDataSetChanged();
				if (currentIndex < questionMap.size()) {
					testCountText.setText("  " + (currentIndex + 1) + "/"
							+ questionMap.size());
				}
				break;
			case 4:
				pageListView.setPage(currentIndex);
				practiceAdapter.notifyDataSetChanged();
				if (currentIndex < questionMap.size()) {
					testCountText.setText("  " + (currentIndex + 1) + "/"
							+ questionMap.size());
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds practiceAdapter over placeholderList and questionMap and attaches the answer,
	 * navigation and scroll listeners; it is called only from the first page load.
	 */
	private void setupPracticeView() {
		// questionMap already holds every pre-created slot, so the total shown is the full
		// testSize and not just the loaded page.
		testCountText.setText("  " + 1 + "/" + questionMap.size());
		
		
		practiceAdapter = new RandomPracticeTwoAdapter(this,placeholderList,this,questionMap);
		practiceAdapter.setPositionProvider(this);
		
		practiceAdapter.setClickListener(new RandomPracticeTwoAdapter.ClickListener() {
			
			@Override
			public void onAnswerClick(RandomPracticeTwoAdapter.ButtonClick type, int count,int position) {
				
				// count is the running total passed back by the adapter, and position is the
				// question that was answered.
				switch (type) {
				case eError:
					wrongCountText.setText(count + "");
					wrongIndex = position;
					// A wrong answer runs both recorders: the first adds the question to the
					// wrong-test list, and the second adds a wrong record and drops any right
					// record.
					recordError();
					recordWrong();
					// Redraws the grid so getView can store state "2" for wrongIndex.
					gridAdapter.notifyDataSetChanged();
					break;
				case eRight:
					rightCountText.setText(count + "");
					rightIndex = position;
					// Runs before currentIndex advances, so the record belongs to the question
					// just answered.
					recordRight();
					// A right answer on the last question stays there; otherwise it moves on to
					// the next question.
					if (currentIndex < questionMap.size() - 1) {
						currentIndex++;
						//判断是否请求下一页
						if (currentIndex!=0 && questionMap.get(currentIndex).getNum() == null && questionMap.get(currentIndex).getQuestionContent()==null) {
							// An empty slot means its page is missing. At currentIndex 10 this
							// asks for page (10+1)/10 = 1, which fills keys 10 to 19, and
							// messageHandler case 1 then shows it.
							loadPage((currentIndex+1)/10, "eRight");
						}else{
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									pageListView.setPage(currentIndex);
									practiceAdapter.notifyDataSetChanged();
									gridAdapter.notifyDataSetChanged();
								}
							}, 300);
							if (currentIndex < questionMap.size()) {
								testCountText.setText("  " + (currentIndex + 1) + "/"+ questionMap.size());
							}
							//当前下标为6的倍数时，自动滚动到当前题目
							if ((currentIndex - 6) % 6 == 0 && currentIndex!=0 ) {
								// True for multiples of 6 other than 0, such as 6, 12 and 18, so
								// the grid scrolls along about once every six answers.
								gridView.smoothScrollToPosition(currentIndex);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
		
		practiceAdapter.setScrollListener(new RandomPracticeTwoAdapter.ScrollListener() {
			
			@Override
			public void onButtonScroll(RandomPracticeTwoAdapter.ButtonScroll type) {
				switch (type) {
				// Right moves to the previous question; the previous button sends this code.
				case Right:
					if (currentIndex == 0) {
						//当第一页时，向右滑动无反应
						return;
					}
					if (currentIndex > 0) {
						currentIndex--;
						if (currentIndex!=0 && questionMap.get(currentIndex).getNum() == null &&  questionMap.get(currentIndex).getQuestionContent()==null) {
							// Going back from 20 to an unloaded 19 asks for page (19-1)/10 = 1,
							// which covers keys 10 to 19.
							loadPage((currentIndex-1)/10,"Right");
						}else{
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									pageListView.setPage(currentIndex);
									practiceAdapter.notifyDataSetChanged();
									gridAdapter.notifyDataSetChanged();
								}
							}, 200);
							if (currentIndex < questionMap.size()) {
								testCountText.setText("  " + (currentIndex + 1) + "/"+ questionMap.size());
							}
						}
					}
					break;
				// Left moves to the next question and is sent by the next button; unlike a right
				// answer, it waits 200 ms and does not scroll the grid.
				case Left:
					if (questionMap.size() != 0 && currentIndex < questionMap.size() - 1) {
						currentIndex++;
						if (currentIndex!=0 && questionMap.get(currentIndex).getNum() == null && questionMap.get(currentIndex).getQuestionContent()==null) {
							// Index 20 gives page (20+1)/10 = 2, which fills keys 20 to 29.
							loadPage((currentIndex+1)/10,"Left");
						}else{
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									pageListView.setPage(currentIndex);
									practiceAdapter.notifyDataSetChanged();
									gridAdapter.notifyDataSetChanged();
								}
							}, 200);
							if (currentIndex < questionMap.size()) {
								testCountText.setText("  " + (currentIndex + 1) + "/"+ questionMap.size());
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
		//滑动上下题
		pageListView.setOnScrollStateChangedListener(new MyHorizontalListView.OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(MyHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				//根据是否已收藏切换图片
				if (currentIndex < questionMap.size() && questionMap.get(currentIndex).questionId!=null && !dataManager.isCollected(questionMap.get(currentIndex).questionId)) {
					// Fires on every scroll state change, so the collect icon follows whichever
					// question currentIndex points to.
					collectIcon.setImageResource(R.mipmap.pic_collect);
				}else{
					collectIcon.setImageResource(R.mipmap.pic_collect_complete);
				}
			}
		});
		pageListView.setAdapter(practiceAdapter);
		practiceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The counter opens the answer-sheet panel and rl_shensuo hides it. Next and previous reuse
	 * practiceAdapter's scroll listener, so they work only after the first page has loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_button:
			finish();
			break;
		case R.id.tv_test_count:
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_collect:
			// Collecting is allowed only when subject is empty, "1" or "2".
			if (TextUtils.isEmpty(subject) || subject.equals("1") || subject.equals("2")) {
				collectIcon.setVisibility(View.VISIBLE);
				//隐藏删除按钮
				deleteText.setVisibility(View.GONE);
				toggleCollect();
			}
			break;
		case R.id.rl_shensuo:
			bottomLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_next_test:
			practiceAdapter.scrollListener.onButtonScroll(RandomPracticeTwoAdapter.ButtonScroll.Left);
			break;
		case R.id.tv_previous_test:
			practiceAdapter.scrollListener.onButtonScroll(RandomPracticeTwoAdapter.ButtonScroll.Right);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds the current question to the collection if it is not there, and removes it otherwise;
	 * both paths broadcast REFRESHDATA and set the icon to match.
	 */
	private void toggleCollect(){
		if (currentIndex < questionMap.size() && !dataManager.isCollected(questionMap.get(currentIndex).questionId)) {
			RandomlyPracticeData practice = questionMap.get(currentIndex);
			// The full question is copied, with its answers and isCorrect values converted to JSON
			// by answerConverter.
			CollectAndWrongTestData record = new CollectAndWrongTestData();
			record.setIsCorrect(answerConverter.toIsCorrectJson(practice.isCorrect));
			record.setAnswers(answerConverter.toAnswersJson(practice.answers));
			record.setImageHeight(practice.imageHeight+"");
			record.setImageWidth(practice.imageWidth+"");
			record.setAnalysis(practice.analysis);
			record.setAnswerCount(practice.answerCount);
			record.setNum(practice.num);
			record.setQuestionFilm(practice.questionFilm);
			record.setQuestionId(practice.questionId);
			record.setQuestionType(practice.questionType);
			record.setQuestionImage(practice.questionImage);
			record.setQuestionContent(practice.questionContent);
			record.setType(practice.type);
			this.dataManager.addCollect(record);
			Intent intentRefresh = new Intent();
			intentRefresh.setAction("REFRESHDATA");
			// The "num" extra is 1 for subject "1" or "3" and 2 for subject "2" or "4" when there
			// is no testTag, or testTag's integer value when there is no subject. In any other
			// case no extra is added.
			if (TextUtils.isEmpty(testTag) && !TextUtils.isEmpty(subject)) {
				if (subject.equals("1") || subject.equals("3")) {
					intentRefresh.putExtra("num", 1);
				}else if(subject.equals("2") || subject.equals("4")){
					intentRefresh.putExtra("num", 2);
				}
			}else if(!TextUtils.isEmpty(testTag) && TextUtils.isEmpty(subject)){
				intentRefresh.putExtra("num", Integer.parseInt(testTag));
			}
			sendBroadcast(intentRefresh);
			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			collectIcon.setImageResource(R.mipmap.pic_collect_complete);
		}else if(currentIndex < questionMap.size() && dataManager.isCollected(questionMap.get(currentIndex).questionId)){
			dataManager.deleteCollect(questionMap.get(currentIndex).questionId);
			Intent intentRefresh = new Intent();
			intentRefresh.setAction("REFRESHDATA");
			if (TextUtils.isEmpty(testTag) && !TextUtils.isEmpty(subject)) {
				if (subject.equals("1") || subject.equals("3")) {
					intentRefresh.putExtra("num", 1);
				}else if(subject.equals("2") || subject.equals("4")){
					intentRefresh.putExtra("num", 2);
				}
			}else if(!TextUtils.isEmpty(testTag) && TextUtils.isEmpty(subject)){
				intentRefresh.putExtra("num", Integer.parseInt(testTag));
			}
			sendBroadcast(intentRefresh);
			collectIcon.setImageResource(R.mipmap.pic_collect);
			Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stores only type and questionId as a right record, once per question, then drops any wrong
	 * record so a question is never held in both.
	 */
	private void recordRight() {
		if (currentIndex < questionMap.size() && !dataManager.hasRightRecord(questionMap.get(currentIndex).questionId)) {
			RandomlyPracticeData practice = questionMap.get(currentIndex);
			CollectAndWrongTestData record = new CollectAndWrongTestData();
			record.setType(practice.type);
			record.setQuestionId(practice.questionId);
			dataManager.addRightRecord(record);
			removeWrongRecord(questionMap.get(currentIndex).questionId);
			Intent intent = new Intent();
			intent.setAction("REFRESHDATA");
			if (TextUtils.isEmpty(testTag) && !TextUtils.isEmpty(subject)) {
				if (subject.equals("1") || subject.equals("3")) {
					intent.putExtra("num", 1);
				}else if(subject.equals("2") || subject.equals("4")){
					intent.putExtra("num", 2);
				}
			}else if(!TextUtils.isEmpty(testTag) && TextUtils.isEmpty(subject)){
				intent.putExtra("num", Integer.parseInt(testTag));
			}
			sendBroadcast(intent);
		}
	}
	/**
	 * Adds the full question to the wrong-test list once; recordRight does not remove it from that
	 * list.
	 */
	private void recordError() {
		if (currentIndex < questionMap.size() && !dataManager.hasWrongTest(questionMap.get(currentIndex).questionId)) {
			RandomlyPracticeData practice = questionMap.get(currentIndex);
			CollectAndWrongTestData record = new CollectAndWrongTestData();
			record.setIsCorrect(answerConverter.toIsCorrectJson(practice.isCorrect));
			record.setAnswers(answerConverter.toAnswersJson(practice.answers));
			record.setImageHeight(practice.imageHeight+"");
			record.setImageWidth(practice.imageWidth+"");
			record.setAnalysis(practice.analysis);
			record.setAnswerCount(practice.answerCount);
			record.setNum(practice.num);
			record.setQuestionFilm(practice.questionFilm);
			record.setQuestionId(practice.questionId);
			record.setQuestionType(practice.questionType);
			record.setQuestionImage(practice.questionImage);
			record.setQuestionContent(practice.questionContent);
			record.setType(practice.type);
			this.dataManager.addWrongTest(record);
			Intent intentRefresh = new Intent();
			intentRefresh.setAction("REFRESHDATA");
			if (TextUtils.isEmpty(testTag) && !TextUtils.isEmpty(subject)) {
				if (subject.equals("1") || subject.equals("3")) {
					intentRefresh.putExtra("num", 1);
				}else if(subject.equals("2") || subject.equals("4")){
					intentRefresh.putExtra("num", 2);
				}
			}else if(!TextUtils.isEmpty(testTag) && TextUtils.isEmpty(subject)){
				intentRefresh.putExtra("num", Integer.parseInt(testTag));
			}
			sendBroadcast(intentRefresh);
			
		}
	}
	/**
	 * Adds the full question as a wrong record once and removes any right record, which keeps the
	 * right and wrong lists exclusive per question.
	 */
	private void recordWrong() {
		if (currentIndex < questionMap.size() && !dataManager.hasWrongRecord(questionMap.get(currentIndex).questionId)) {
			RandomlyPracticeData practice = questionMap.get(currentIndex);
			CollectAndWrongTestData record = new CollectAndWrongTestData();
			record.setIsCorrect(answerConverter.toIsCorrectJson(practice.isCorrect));
			record.setAnswers(answerConverter.toAnswersJson(practice.answers));
			record.setImageHeight(practice.imageHeight+"");
			record.setImageWidth(practice.imageWidth+"");
			record.setAnalysis(practice.analysis);
			record.setAnswerCount(practice.answerCount);
			record.setNum(practice.num);
			record.setQuestionFilm(practice.questionFilm);
			record.setQuestionId(practice.questionId);
			record.setQuestionType(practice.questionType);
			record.setQuestionImage(practice.questionImage);
			record.setQuestionContent(practice.questionContent);
			record.setType(practice.type);
			this.dataManager.addWrongRecord(record);
			removeRightRecord(questionMap.get(currentIndex).questionId);
			Intent intentRefresh = new Intent();
			intentRefresh.setAction("REFRESHDATA");
			if (TextUtils.isEmpty(testTag) && !TextUtils.isEmpty(subject)) {
				if (subject.equals("1") || subject.equals("3")) {
					intentRefresh.putExtra("num", 1);
				}else if(subject.equals("2") || subject.equals("4")){
					intentRefresh.putExtra("num", 2);
				}
			}else if(!TextUtils.isEmpty(testTag) && TextUtils.isEmpty(subject)){
				intentRefresh.putExtra("num", Integer.parseInt(testTag));
			}
			sendBroadcast(intentRefresh);
			
		}
	}
	/**
	 * Called with the id of the question at currentIndex, and deletes only when a wrong record
	 * exists.
	 */
	public void removeWrongRecord(String questionId) {
		if (currentIndex < questionMap.size() && dataManager.hasWrongRecord(questionId)) {
			dataManager.deleteWrongRecord(questionId);
		}
	}
	public void removeRightRecord(String questionId) {
		if (currentIndex < questionMap.size() && dataManager.hasRightRecord(questionId)) {
			dataManager.deleteRightRecord(questionId);
		}
	}
	/**
	 * Lets practiceAdapter find out which question is current.
	 */
	@Override
	public int getPosition() {
		return currentIndex;
	}
	/**
	 * Renders one status cell per questionMap key. items is the activity's own questionMap, so
	 * slots filled by loadPage appear after notifyDataSetChanged.
	 */
	public class GridAdapter extends BaseAdapter{

		private HashMap<Integer,RandomlyPracticeData> items = new HashMap<>();
		public Context context;
		public GridAdapter(Context context, HashMap<Integer, RandomlyPracticeData> items) {
			super();
			this.items = items;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A stored state in answerStates takes priority. Otherwise a cell matching rightIndex or
		 * wrongIndex stores its state, the current question gets the answering image and every
		 * other cell gets the unanswered image. For example, a wrong answer at 3 stores "2" for
		 * cell 3, so a later right answer there keeps the wrong image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//每次都重新加载item布局
			gridItemView = getLayoutInflater().inflate(R.layout.gridview_test_item,null);
			gridItemNumText = (TextView)gridItemView.findViewById(R.id.tv_test_num);
			gridItemBackground = (ImageView)gridItemView.findViewById(R.id.iv_gridView_background);
			gridItemNumText.setText((position + 1) + "");
			/**設置狀態**/
			String testState = answerStates.get(position);
			if (!TextUtils.isEmpty(testState)) {
				if (testState.equals("1")) {
					gridItemBackground.setImageResource(R.mipmap.pic_girdview_right);
				}else if(testState.equals("2")){
					gridItemBackground.setImageResource(R.mipmap.pic_girdview_wrong);
				}
				
			}else{
				//对gridItem状态的初始化
				if (rightIndex == position) {
					answerStates.put(position, "1");
					gridItemBackground.setImageResource(R.mipmap.pic_girdview_right);
				}else if(wrongIndex == position){
					answerStates.put(position, "2");
					gridItemBackground.setImageResource(R.mipmap.pic_girdview_wrong);
				}else{
					if (currentIndex == position && rightIndex != position &&wrongIndex != position) {
						gridItemBackground.setImageResource(R.mipmap.pic_girdview_answering);
					}else{
						gridItemBackground.setImageResource(R.mipmap.pic_girdview_no_answer);
					}
				}
			}
			return gridItemView;
		}

	}
	//Gridview item点击事件
	private void bindGridItemClick() {
		// A grid tap hides the panel and jumps to the tapped question. An unloaded slot requests
		// page position/10; for example, 25 gives page 2, covering keys 20 to 29, and
		// messageHandler case 4 finishes the jump.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bottomLayout.setVisibility(View.INVISIBLE);
				currentIndex = position;
				if (currentIndex!=0 && questionMap.get(currentIndex).getNum() == null && questionMap.get(currentIndex).getQuestionContent() == null) {
					loadPage(currentIndex/10, "OnItemClick");
				}else{
					// A loaded slot is shown after 300 ms, with the grid refreshed before the page
					// list moves.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							gridAdapter.notifyDataSetChanged();
							pageListView.setPage(currentIndex);
							practiceAdapter.notifyDataSetChanged();
							if (currentIndex < questionMap.size()) {
								testCountText.setText("  " + (currentIndex + 1) + "/"+ questionMap.size());
							}
						}
					}, 300);
				}
			}
		});
	}
	
	/**
	 * Sets both TestSingleton indexes back to -1 and clears its map, so values from this screen do
	 * not carry over to the next user of the singleton.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TestSingleton.getInstance().mGridViewitemBackGroundError=-1;
		TestSingleton.getInstance().mGridViewitemBackGroundRight=-1;
		TestSingleton.getInstance().mHashMap.clear();
	}

}
