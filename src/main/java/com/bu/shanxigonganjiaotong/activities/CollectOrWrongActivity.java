/*
 * Shows a pager of practice questions, loaded either from the local database (collected or wrong
 * questions for subject 1 or 2, chosen by the "KeMu" extra) or from the network (chosen by the
 * "testTag" extra), with a numbered grid panel for jumping between them. Both sources fill the
 * single practiceList that the pager adapter and the grid adapter share, and currentIndex is the
 * one cursor that every handler reads and moves. Answers reported by the pager adapter write
 * right, wrong and wrong-question records through CollectDao, and the collect button adds or
 * removes a collection entry. Each database write sends a "REFRESHDATA" broadcast. Deleting or
 * uncollecting in database mode clears the list and reloads it from the table.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.bu.shanxigonganjiaotong.adapter.RandomPracticeAdapter;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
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
 * Activity that is also the click listener for the header and footer controls wired in bindViews.
 */
public class CollectOrWrongActivity extends BaseActivity implements View.OnClickListener{

	private CustomListview listView;
	private RelativeLayout backButtonLayout;
	private RelativeLayout shensuoLayout;
	private TextView testCountView;
	private ImageView collectIcon;
	private RelativeLayout collectLayout;
	private TextView wrongCountView;
	private TextView rightCountView;
	private TextView deleteView;
	private TextView noDataView;
	private TextView nextTestView;
	private TextView previousTestView;
	private LinearLayout bottomLayout;
	private LinearLayout bottomOrderLayout;
	private GridView gridView;
	/**
	 * Index into practiceList of the question on screen. Every record, collect and delete call
	 * acts on this position, so it must move only after those calls have run for the question just
	 * answered.
	 */
	private int currentIndex = 0;
	private TextView gridItemNumView;
	private ImageView gridItemBackgroundView;
	private View gridItemView;
	private Boolean initialized = false;
	/**
	 * Created on the main thread along with the activity, so the delayed paging runnables posted
	 * to it run on the UI thread and may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Positions of the most recent right and wrong answers, where -1 means none. getView copies
	 * them into answerStates, so earlier answers keep their mark after these move on.
	 */
	public int rightPosition = -1;
	public int wrongPosition = -1;
	/**
	 * Grid mark per position: "1" for right, "2" for wrong. Once a position has an entry it wins
	 * over rightPosition and wrongPosition in getView, and only the reset after a delete or
	 * uncollect clears it.
	 */
	private HashMap<Integer, String> answerStates = new HashMap<Integer, String>();
	private RandomPracticeAdapter practiceAdapter;
	private AnswerJsonConverter answerConverter = new AnswerJsonConverter();
	/**
	 * The one question list shown by both the pager and the grid. The loaders append to it, so a
	 * reload must clear it first, as deleteCurrent and toggleCollect do.
	 */
	private ArrayList<RandomlyPracticeData> practiceList = new ArrayList<RandomlyPracticeData>();
	public GridAdapter gridAdapter;
	private CollectDao collectDao;
	private List<CollectAndWrongTestData> collectData = new ArrayList<CollectAndWrongTestData>();
	private List<CollectAndWrongTestData> wrongData = new ArrayList<CollectAndWrongTestData>();
	private String subjectType;
	public String testTag;
	
	/**
	 * An empty or missing "KeMu" extra means network mode, driven by "testTag". Any other value
	 * goes to loadByMode, which acts only on "1" to "4". The loading view is shown only in the
	 * network case and is dismissed by either listener callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random_practice);
		MyApplication.getInstance().addActivity(this);  
		subjectType = getIntent().getStringExtra("KeMu");
		testTag=getIntent().getStringExtra("testTag");
		bindViews();
		if(TextUtils.isEmpty(subjectType)){
			loadFromNetwork();
			loadingView.show();
		}else{
			loadByMode();
		}
		setupItemClick();
	}

	/**
	 * Looks up the views and wires the header and footer controls to onClick. It must run before
	 * any loader, because the loaders write to these views. The ordered-bottom bar is hidden on
	 * this screen.
	 */
	private void bindViews() {
		collectDao = CollectDao.getInstance(this);

		listView = (CustomListview) findViewById(R.id.hlvSimpleList);
		backButtonLayout = (RelativeLayout) findViewById(R.id.rl_back_button);
		shensuoLayout = (RelativeLayout) findViewById(R.id.rl_shensuo);
		
		testCountView = (TextView) findViewById(R.id.tv_test_count);
		collectIcon = (ImageView) findViewById(R.id.iv_collect);
		collectLayout = (RelativeLayout) findViewById(R.id.rl_collect);
		wrongCountView = (TextView) findViewById(R.id.tv_wrong);
		rightCountView = (TextView) findViewById(R.id.tv_right);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		noDataView = (TextView) findViewById(R.id.tv_no_data);
		
		nextTestView = (TextView) findViewById(R.id.tv_next_test);
		previousTestView = (TextView) findViewById(R.id.tv_previous_test);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomOrderLayout = (LinearLayout) findViewById(R.id.ll_bottom_order);
		bottomOrderLayout.setVisibility(View.GONE);

		gridView = (GridView) findViewById(R.id.gridview);
		testCountView.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		nextTestView.setOnClickListener(this);
		backButtonLayout.setOnClickListener(this);
		previousTestView.setOnClickListener(this);
		shensuoLayout.setOnClickListener(this);
	}


	/**
	 * "1" and "2" load the collected questions of subject 1 or 2. "3" and "4" load the wrong
	 * questions of subject 1 or 2 and swap the collect icon for the delete label. Any other value
	 * loads nothing and leaves the screen empty.
	 */
	private void loadByMode() {
		if(!TextUtils.isEmpty(subjectType) && subjectType.equals("1")){
			loadCollectData(1);
		}else if(!TextUtils.isEmpty(subjectType) && subjectType.equals("2")){
			loadCollectData(2);
		}else if(!TextUtils.isEmpty(subjectType) && subjectType.equals("3")){
			loadWrongData(1);
			collectIcon.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(subjectType) && subjectType.equals("4")){
			loadWrongData(2);
			collectIcon.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the collected questions of subject num and turns each row into a practice bean
	 * appended to practiceList. It then rebuilds the pager, attaches the grid and sets the collect
	 * icon for currentIndex.
	 */
	private void loadCollectData(int num) {
		collectData = collectDao.getCollectedTests(num);
		if(collectData.size() != 0){
			noDataView.setVisibility(View.GONE);
		}else{
			//没有收藏信息
			noDataView.setVisibility(View.VISIBLE);
			// Empties the pager, then returns before the grid adapter is created, so gridAdapter
			// can still be null on an empty list.
			refreshAdapter();
			testCountView.setText("0/0");
			return;
		}
	
		// Image sizes are stored as strings and must parse as integers; a non-numeric or null
		// value throws NumberFormatException and stops the load. Answers and correct-answer flags
		// are stored as text and turned back into lists by the converter, the reverse of the
		// toAnswersJson and toIsCorrectJson calls in toggleCollect and saveWrongAnswer.
		for(int i = 0; i < collectData.size(); i++){
			RandomlyPracticeData questionBean = new RandomlyPracticeData();
			questionBean.setQuestionContent(collectData.get(i).questionContent);
			questionBean.setType(collectData.get(i).type);
			questionBean.setQuestionImage(collectData.get(i).questionImage);
			questionBean.setQuestionType(collectData.get(i).questionType);
			questionBean.setQuestionFilm(collectData.get(i).questionFilm);
			questionBean.setNum(collectData.get(i).num);
			questionBean.setAnalysis(collectData.get(i).analysis);
			questionBean.setAnswerCount(collectData.get(i).answerCount);
			questionBean.setImageHeight(Integer.parseInt(collectData.get(i).imageHeight));
			questionBean.setImageWidth(Integer.parseInt(collectData.get(i).imageWidth));
			questionBean.setQuestionId(collectData.get(i).questionId);
			questionBean.setAnswers(answerConverter.parseAnswers(collectData.get(i).answers));
			questionBean.setIsCorrect(answerConverter.parseCorrectAnswers(collectData.get(i).isCorrect));
			practiceList.add(questionBean);
		}
		refreshAdapter();
		// The grid adapter is made only once and holds a reference to practiceList. After a
		// clear-and-reload it sees the new contents and only needs notifyDataSetChanged.
		if (gridAdapter == null) {
			gridAdapter = new GridAdapter(this, practiceList);
		}
		gridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		// Shows the not-collected icon only when the current question exists and is absent from
		// the collection. An out-of-range index falls through to the collected icon.
		if( currentIndex < practiceList.size() && !collectDao.isCollected(practiceList.get(currentIndex).questionId)){
			collectIcon.setImageResource(R.mipmap.pic_collect);
		}else{
			collectIcon.setImageResource(R.mipmap.pic_collect_complete);
		}
		
	}


	

	/**
	 * Same conversion as loadCollectData, but from the wrong-question table, which saveWrongAnswer
	 * fills and deleteCurrent empties. An empty table shows the no-data label and "0/0".
	 */
	private void loadWrongData(int num) {
		wrongData = collectDao.getWrongTests(num);
		if(wrongData.size() != 0){
			noDataView.setVisibility(View.GONE);
		}else{
			//没有错题记录信息
			noDataView.setVisibility(View.VISIBLE);
			refreshAdapter();
			testCountView.setText("0/0");
			return;
		}
	
		for(int i = 0; i < wrongData.size(); i++){
			RandomlyPracticeData questionBean = new RandomlyPracticeData();
			questionBean.setQuestionContent(wrongData.get(i).questionContent);
			questionBean.setType(wrongData.get(i).type);
			questionBean.setQuestionImage(wrongData.get(i).questionImage);
			questionBean.setQuestionType(wrongData.get(i).questionType);
			questionBean.setQuestionFilm(wrongData.get(i).questionFilm);
			questionBean.setNum(wrongData.get(i).num);
			questionBean.setAnalysis(wrongData.get(i).analysis);
			questionBean.setAnswerCount(wrongData.get(i).answerCount);
			questionBean.setImageHeight(Integer.parseInt(wrongData.get(i).imageHeight));
			questionBean.setImageWidth(Integer.parseInt(wrongData.get(i).imageWidth));
			questionBean.setQuestionId(wrongData.get(i).questionId);
			questionBean.setAnswers(answerConverter.parseAnswers(wrongData.get(i).answers));
			questionBean.setIsCorrect(answerConverter.parseCorrectAnswers(wrongData.get(i).isCorrect));
			practiceList.add(questionBean);
		}
		refreshAdapter();
		if (gridAdapter == null) {
			gridAdapter = new GridAdapter(this, practiceList);
		}
		gridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		if( currentIndex < practiceList.size() && !collectDao.isCollected(practiceList.get(currentIndex).questionId)){
			collectIcon.setImageResource(R.mipmap.pic_collect);
		}else{
			collectIcon.setImageResource(R.mipmap.pic_collect_complete);
		}
		
	}


	/**
	 * Only testTag "1" or "2" starts a request, each with the fixed arguments 0 and 2000. Any
	 * other tag starts no load here.
	 */
	private void loadFromNetwork() {
		final RandomQuestions questions = new RandomQuestions();
		if(testTag!=null && !testTag.equals("") && testTag.equals("1")){
			questions.loadRandomQuestions("1", 0, 2000);
		}
		if(testTag!=null && !testTag.equals("") && testTag.equals("2")){
			questions.loadRandomQuestions("2", 0, 2000);
		}
		
		questions.setListener(new BeanRequest.ResponseListener() {

			// A non-empty result is appended and shown the same way as a database load. A null or
			// empty result only dismisses the loading view, which leaves an empty pager.
			@Override
			public void onDataLoaded(ArrayList t) {
				if(loadingView != null){
					loadingView.dismiss();
				}
				if (t != null && t.size() != 0) {
					practiceList.addAll(t);
					refreshAdapter();
					if (gridAdapter == null) {
						gridAdapter = new GridAdapter(CollectOrWrongActivity.this, practiceList);
					}
					gridView.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
					if( currentIndex < practiceList.size() && !collectDao.isCollected(practiceList.get(currentIndex).questionId)){
						collectIcon.setImageResource(R.mipmap.pic_collect);
					}else{
						collectIcon.setImageResource(R.mipmap.pic_collect_complete);
					}
				}
			}

			// Any failure status closes the screen after a network toast, whatever the message
			// says.
			@Override
			public void onDataStatus(ArrayList t, String msg) {
				if(loadingView != null){
					loadingView.dismiss();
				}
				
				AppUtils.showToast("请检查您的网络！");
				finish();
			}

		});

	}

	/**
	 * Re-registers the pager's scroll-state listener on every resume. Each state change checks the
	 * collect icon again against currentIndex.
	 */
	@Override
	protected void onResume() {
		listView.setOnScrollStateChangedListener(new MyHorizontalListView.OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(MyHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				if( currentIndex < practiceList.size() && !collectDao.isCollected(practiceList.get(currentIndex).questionId)){
					collectIcon.setImageResource(R.mipmap.pic_collect);
				}else{
					collectIcon.setImageResource(R.mipmap.pic_collect_complete);
				}
			}
		});
		super.onResume();
	}

	/**
	 * Replaces the pager adapter with a new one over practiceList and resets the counter to
	 * "1/size". Because it runs after every load, the listeners below are bound again each time.
	 * On an empty list the counter reads "  1/0" until the caller overwrites it with "0/0".
	 */
	private void refreshAdapter() {
		testCountView.setText("  1/" + practiceList.size());
		practiceAdapter = new RandomPracticeAdapter(this, practiceList, this);
		practiceAdapter.setAnswerListener(new RandomPracticeAdapter.ButtonClickListener() {

			@Override
			public void onButtonClick(RandomPracticeAdapter.ButtonClick buttonClick, int count, int position) {
				switch (buttonClick) {
				case eRight:
					rightCountView.setText("" + count);
					rightPosition = position;
					// recordRight runs before currentIndex++, so the right record goes to the
					// question that was answered, not the next one.
					recordRight();
					gridAdapter.notifyDataSetChanged();
					// Stops at the last question, size() - 1.
					if (currentIndex < practiceList.size() - 1) {
						currentIndex++;
						// The pager moves after 300 ms, while the counter text below updates at
						// once.
						handler.postDelayed(new Runnable() {
							public void run() {
								listView.setPage(currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 300);
						if (currentIndex < practiceList.size()) {
							testCountView.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
						}
						// Scrolls the grid when currentIndex is a multiple of 6. For 6, (6 - 6) %
						// 6 = 0, so it scrolls; for 7, 1 % 6 = 1, so it does not. 0 is excluded,
						// even though (0 - 6) % 6 is also 0.
						if (((currentIndex - 6) % 6 == 0) && currentIndex != 0) {
							gridView.smoothScrollToPosition(currentIndex);
						}
					}
					break;
				// A wrong answer does not advance. It writes both the wrong-question entry and the
				// wrong record for currentIndex, and the user stays on the question.
				case eError:
					wrongCountView.setText("" + count);
					wrongPosition = position;
					saveWrongAnswer();
					saveWrongAnswerIfNew();
					gridAdapter.notifyDataSetChanged();
					break;
				}
			}
		});

		practiceAdapter.setScrollListener(new RandomPracticeAdapter.ButtonScrollListener() {

			@Override
			public void onButtonScroll(RandomPracticeAdapter.ButtonScroll buttonScroll) {
				// A Left swipe or the next button moves forward, and Right moves back. Left stops
				// at size - 1 and Right at 0, and both page after 200 ms.
				switch (buttonScroll) {
				case Left:
					if (practiceList.size() != 0 && currentIndex < practiceList.size() - 1) {
						currentIndex++;
						handler.postDelayed(new Runnable() {
							public void run() {
								listView.setPage(currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 200);
						if (currentIndex < practiceList.size()) {
							testCountView.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
						}
					}
					break;
				case Right:
					if (currentIndex != 0) {
						if (currentIndex != 0 && currentIndex > 0) {
							currentIndex--;
							handler.postDelayed(new Runnable() {
								public void run() {
									listView.setPage(currentIndex);
									gridAdapter.notifyDataSetChanged();
								}
							}, 200);
							if (currentIndex < practiceList.size()) {
								testCountView.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
							}
						}
					}

					break;
				}
			}
		});
		// Setting the new adapter is what makes the pager show the current practiceList.
		listView.setAdapter(practiceAdapter);
	}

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
			// True for a non-empty subjectType other than "1" and "2". "3" and "4" delete the
			// current wrong question, and any other such value does nothing. An empty value
			// (network mode), "1" and "2" fall through to toggling the collection.
			if(!TextUtils.isEmpty(subjectType) && (TextUtils.isEmpty(subjectType)||!subjectType.equals("1")) && !subjectType.equals("2")){
				if((subjectType != null && !TextUtils.isEmpty(subjectType) && subjectType.equals("3")) || subjectType.equals("4")){
					deleteCurrent();//点击删除当前错题
					collectIcon.setVisibility(View.GONE);
					deleteView.setVisibility(View.VISIBLE);
				}
				break;
			}
			collectIcon.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.GONE);
			toggleCollect();
			break;
		case R.id.rl_shensuo:
			bottomLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_next_test:
			// Next and previous reuse the adapter's scroll listener, so buttons and swipes share
			// one bounds check and one counter update.
			practiceAdapter.scrollListener.onButtonScroll(RandomPracticeAdapter.ButtonScroll.Left);
			break;
		case R.id.tv_previous_test:
			practiceAdapter.scrollListener.onButtonScroll(RandomPracticeAdapter.ButtonScroll.Right);
			break;
		}
	}

	/**
	 * Deletes only if the current question is in the wrong-question table. Otherwise it shows the
	 * failure toast and changes nothing.
	 */
	private void deleteCurrent() {
		Intent intent;
		if(currentIndex < practiceList.size() && collectDao.hasWrongTest(practiceList.get(currentIndex).questionId)){
			deleteWrongTest(practiceList.get(currentIndex).questionId);
			 intent = new Intent();
			// The "num" extra is 1 for modes "1" and "3", 2 for "2" and "4", or testTag parsed as
			// an integer in network mode. If both extras are set, or both are empty, the broadcast
			// carries no "num". The same block appears again in every writer below.
			intent.setAction("REFRESHDATA");
			if(TextUtils.isEmpty(testTag)&&!TextUtils.isEmpty(subjectType)){
				if(subjectType.equals("1")|| subjectType.equals("3")){
					intent.putExtra("num", 1);
				}else if(subjectType.equals("2")|| subjectType.equals("4")){
					intent.putExtra("num", 2);
				}
			}else if(!TextUtils.isEmpty(testTag)&&TextUtils.isEmpty(subjectType)){
				intent.putExtra("num", Integer.parseInt(testTag));
			}
			sendBroadcast(intent);
			// Starts again at the first question, with no answer marks, and rebuilds practiceList
			// from the database for the current subjectType, so the grid and pager match the table.
			currentIndex = 0;
			practiceList.clear();
			answerStates.clear();
			rightPosition = wrongPosition = -1;
			loadByMode();
			AppUtils.showToast("删除成功");
		}else{
			AppUtils.showToast("删除失败");
		}
		
	}

	/**
	 * Adds the current question to the collection if absent, copying every field and turning the
	 * image sizes back into strings, or removes it if present; either way a broadcast follows.
	 * Nothing happens when the list is empty.
	 */
	private void toggleCollect() {
		Intent intent ;
		if(currentIndex < practiceList.size()){
			if(!collectDao.isCollected(practiceList.get(currentIndex).questionId)){
				RandomlyPracticeData question = practiceList.get(currentIndex);
				CollectAndWrongTestData collectTestData = new CollectAndWrongTestData();
				collectTestData.setIsCorrect(answerConverter.toIsCorrectJson(question.isCorrect));
				collectTestData.setAnswers(answerConverter.toAnswersJson(question.answers));
				collectTestData.setImageHeight(question.imageHeight+"");
				collectTestData.setImageWidth(question.imageWidth+"");
				collectTestData.setAnalysis(question.analysis);
				collectTestData.setAnswerCount(question.answerCount);
				collectTestData.setNum(question.num);
				collectTestData.setQuestionFilm(question.questionFilm);
				collectTestData.setQuestionId(question.questionId);
				collectTestData.setQuestionType(question.questionType);
				collectTestData.setQuestionImage(question.questionImage);
				collectTestData.setQuestionContent(question.questionContent);
				collectTestData.setType(question.type);
				collectDao.addCollect(collectTestData);
				//发送广播
				intent = new Intent();
				intent.setAction("REFRESHDATA");
				if(TextUtils.isEmpty(testTag)&&!TextUtils.isEmpty(subjectType)){
					if(subjectType.equals("1")|| subjectType.equals("3")){
						intent.putExtra("num", 1);
					}else if(subjectType.equals("2")|| subjectType.equals("4")){
						intent.putExtra("num", 2);
					}
				}else if(!TextUtils.isEmpty(testTag)&&TextUtils.isEmpty(subjectType)){
					intent.putExtra("num", Integer.parseInt(testTag));
				}
				sendBroadcast(intent);
				
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				collectIcon.setImageResource(R.mipmap.pic_collect_complete);
			}else{
				//已经收藏过
				if(currentIndex < practiceList.size() && collectDao.isCollected(practiceList.get(currentIndex).questionId)){
					// Reached only after the same collected check has passed again, so the entry
					// exists when it is deleted.
					collectDao.deleteCollect(practiceList.get(currentIndex).questionId);
					intent = new Intent();
					intent.setAction("REFRESHDATA");
					if(TextUtils.isEmpty(testTag)&&!TextUtils.isEmpty(subjectType)){
						if(subjectType.equals("1")|| subjectType.equals("3")){
							intent.putExtra("num", 1);
						}else if(subjectType.equals("2")|| subjectType.equals("4")){
							intent.putExtra("num", 2);
						}
					}else if(!TextUtils.isEmpty(testTag)&&TextUtils.isEmpty(subjectType)){
						intent.putExtra("num", Integer.parseInt(testTag));
					}
					sendBroadcast(intent);
					// Same reset as after a delete: back to the first question, list rebuilt by
					// loadByMode. Network mode has nothing to reload: the list stays, the icon flips.
					if(!TextUtils.isEmpty(subjectType)){
						currentIndex = 0;
						practiceList.clear();
						answerStates.clear();
						rightPosition = wrongPosition = -1;
						loadByMode();
					}else{
						collectIcon.setImageResource(R.mipmap.pic_collect);
					}
					Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	/**
	 * Writes a right record, holding only type and id, the first time the current question is
	 * answered right, and drops any wrong record for it. Later right answers write nothing and
	 * send no broadcast. The wrong-question table is left unchanged.
	 */
	private void recordRight(){
		Intent intent;
		//判断如果正确记录中没有此次记录,就记录
		if(currentIndex < practiceList.size()){
			if(!collectDao.hasRightRecord(practiceList.get(currentIndex).questionId)){
				RandomlyPracticeData question = practiceList.get(currentIndex);
				CollectAndWrongTestData collectTestData = new CollectAndWrongTestData();
				collectTestData.setType(question.type);
				collectTestData.setQuestionId(question.questionId);
				collectDao.addRightRecord(collectTestData);
				//在错误记录中如果有,就删除
				removeWrongRecord(practiceList.get(currentIndex).questionId);
				intent = new Intent();
				intent.setAction("REFRESHDATA");
				if(TextUtils.isEmpty(testTag)&&!TextUtils.isEmpty(subjectType)){
					if(subjectType.equals("1")|| subjectType.equals("3")){
						intent.putExtra("num", 1);
					}else if(subjectType.equals("2")|| subjectType.equals("4")){
						intent.putExtra("num", 2);
					}
				}else if(!TextUtils.isEmpty(testTag)&&TextUtils.isEmpty(subjectType)){
					intent.putExtra("num", Integer.parseInt(testTag));
				}
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Adds the full current question to the wrong-question table listed by modes "3" and "4",
	 * unless it is already there. The question stays in that table until deleteCurrent removes it.
	 */
	private void saveWrongAnswer() {
		//判断在错误记录中有没有,没有的话就加上,有的话就不加了
		Intent intent;
		if(currentIndex < practiceList.size()){
			if(!collectDao.hasWrongTest(practiceList.get(currentIndex).questionId)){
				RandomlyPracticeData question = practiceList.get(currentIndex);
				CollectAndWrongTestData collectTestData = new CollectAndWrongTestData();
				collectTestData.setIsCorrect(answerConverter.toIsCorrectJson(question.isCorrect));
				collectTestData.setAnswers(answerConverter.toAnswersJson(question.answers));
				collectTestData.setImageHeight(question.imageHeight+"");
				collectTestData.setImageWidth(question.imageWidth+"");
				collectTestData.setAnalysis(question.analysis);
				collectTestData.setAnswerCount(question.answerCount);
				collectTestData.setNum(question.num);
				collectTestData.setQuestionFilm(question.questionFilm);
				collectTestData.setQuestionId(question.questionId);
				collectTestData.setQuestionType(question.questionType);
				collectTestData.setQuestionImage(question.questionImage);
				collectTestData.setQuestionContent(question.questionContent);
				collectTestData.setType(question.type);
				collectDao.addWrongTest(collectTestData);
				intent = new Intent();
				intent.setAction("REFRESHDATA");
				if(TextUtils.isEmpty(testTag)&&!TextUtils.isEmpty(subjectType)){
					if(subjectType.equals("1")|| subjectType.equals("3")){
						intent.putExtra("num", 1);
					}else if(subjectType.equals("2")|| subjectType.equals("4")){
						intent.putExtra("num", 2);
					}
				}else if(!TextUtils.isEmpty(testTag)&&TextUtils.isEmpty(subjectType)){
					intent.putExtra("num", Integer.parseInt(testTag));
				}
				sendBroadcast(intent);
			}
			
		}
		
	}
	
	
	/**
	 * Counterpart of recordRight on the wrong-record table: it adds the question if it has no
	 * wrong record and removes its right record. Between these two methods, each question holds
	 * only its latest outcome in the right and wrong record tables.
	 */
	private void saveWrongAnswerIfNew() {
		//判断在错误记录中有没有,没有的话就加上,有的话就不加了
		Intent intent;
		if(currentIndex < practiceList.size()){
			if(!collectDao.hasWrongRecord(practiceList.get(currentIndex).questionId)){
				RandomlyPracticeData question = practiceList.get(currentIndex);
				CollectAndWrongTestData collectTestData = new CollectAndWrongTestData();
				collectTestData.setIsCorrect(answerConverter.toIsCorrectJson(question.isCorrect));
				collectTestData.setAnswers(answerConverter.toAnswersJson(question.answers));
				collectTestData.setImageHeight(question.imageHeight+"");
				collectTestData.setImageWidth(question.imageWidth+"");
				collectTestData.setAnalysis(question.analysis);
				collectTestData.setAnswerCount(question.answerCount);
				collectTestData.setNum(question.num);
				collectTestData.setQuestionFilm(question.questionFilm);
				collectTestData.setQuestionId(question.questionId);
				collectTestData.setQuestionType(question.questionType);
				collectTestData.setQuestionImage(question.questionImage);
				collectTestData.setQuestionContent(question.questionContent);
				collectTestData.setType(question.type);
				collectDao.addWrongRecord(collectTestData);
				//在正确记录中如果有,就删除
				deleteRightRecord(practiceList.get(currentIndex).questionId);
				intent = new Intent();
				intent.setAction("REFRESHDATA");
				if(TextUtils.isEmpty(testTag)&&!TextUtils.isEmpty(subjectType)){
					if(subjectType.equals("1")|| subjectType.equals("3")){
						intent.putExtra("num", 1);
					}else if(subjectType.equals("2")|| subjectType.equals("4")){
						intent.putExtra("num", 2);
					}
				}else if(!TextUtils.isEmpty(testTag)&&TextUtils.isEmpty(subjectType)){
					intent.putExtra("num", Integer.parseInt(testTag));
				}
				sendBroadcast(intent);
			}
			
		}
		
	}

	/**
	 * These three removal helpers check that the entry exists before deleting. They do nothing
	 * while currentIndex is past the end of the list, even though the id is passed in.
	 */
	public void removeWrongRecord(String questionId) {
		if(currentIndex < practiceList.size()){
			if(collectDao.hasWrongRecord(questionId)){
				collectDao.deleteWrongRecord(questionId);
			}
		}
	}

	public void deleteWrongTest(String questionId) {
		if(currentIndex < practiceList.size()){
			if(collectDao.hasWrongTest(questionId)){
				collectDao.deleteWrongTest(questionId);
			}
		}
	}

	public void deleteRightRecord(String questionId) {
		if(currentIndex < practiceList.size()){
			if(collectDao.hasRightRecord(questionId)){
				collectDao.deleteRightRecord(questionId);
			}
		}
	}

	/**
	 * A grid tap hides the panel, sets currentIndex to the tapped position and pages after 300 ms
	 * through setSelection, which takes the index as a float.
	 */
	private void setupItemClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				bottomLayout.setVisibility(View.INVISIBLE);
				currentIndex = position;
				handler.postDelayed(new Runnable() {
					public void run() {
						listView.setSelection((float) currentIndex);
						gridAdapter.notifyDataSetChanged();
					}
				}, 300);
				if (currentIndex < practiceList.size()) {
					testCountView.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
				}
				gridView.smoothScrollToPosition(position);
			}
		});

	}

	/**
	 * The singleton outlives the activity, so its two marks are set back to -1 and its map is
	 * emptied here. Without this, this session's values would remain for the next reader.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TestSingleton.getInstance().mGridViewitemBackGroundError = -1;
		TestSingleton.getInstance().mGridViewitemBackGroundRight = -1;
		TestSingleton.getInstance().mHashMap.clear();
	}

	// GridView数据适配器
	public class GridAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as practiceList, so counts and items follow loads and clears
		 * without a new adapter.
		 */
		public ArrayList<RandomlyPracticeData> questions;
		public Context context;

		public GridAdapter(Context context, ArrayList<RandomlyPracticeData> questions) {
			this.questions = questions;
			this.context = context;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh item view on every call, ignoring convertView, and keeps it in the
		 * activity's grid fields. The mark is chosen in this order: stored state, then
		 * rightPosition, then wrongPosition, then the answering mark for the current question, and
		 * otherwise unanswered. For example, answer question 1 right and then question 2 wrong:
		 * position 0 already holds "1" and stays right, while position 1 gets "2".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			gridItemView = getLayoutInflater().inflate(R.layout.gridview_test_item, null);
			gridItemNumView = (TextView) gridItemView.findViewById(R.id.tv_test_num);
			gridItemBackgroundView = (ImageView) gridItemView.findViewById(R.id.iv_gridView_background);
			gridItemNumView.setText((position + 1) + "");
			String  str = answerStates.get(position);
			if( !TextUtils.isEmpty(str)){
				if(str.equals("1")){
					gridItemBackgroundView.setImageResource(R.mipmap.pic_girdview_right);
				}else if(str.equals("2")){
					gridItemBackgroundView.setImageResource(R.mipmap.pic_girdview_wrong);
				}
			} else if (rightPosition == position) {
				// Storing the mark here keeps a past answer marked after rightPosition moves to a
				// later question. A position marked once keeps that mark even if it is later
				// answered the other way.
				answerStates.put(position, "1");
				gridItemBackgroundView.setImageResource(R.mipmap.pic_girdview_right);
			}else if (wrongPosition == position) {
				answerStates.put(position, "2");
				gridItemBackgroundView.setImageResource(R.mipmap.pic_girdview_wrong);
			}else if(currentIndex == position && rightPosition!=position && wrongPosition!=position){
				gridItemBackgroundView.setImageResource(R.mipmap.pic_girdview_answering);
			}else {
				gridItemBackgroundView.setImageResource(R.mipmap.pic_girdview_no_answer);
			}
			return gridItemView;
		}

	}
}
