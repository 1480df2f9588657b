/*
 * Runs a timed mock exam: it loads a question set chosen by the "testTag" extra, shows one
 * question at a time in a pager, and keeps a numbered answer grid in a bottom panel that can be
 * raised. Answers reported by RandomPracticeAdapter update the right and wrong counters, write
 * records through CollectDao and advance currentIndex, the one index that the pager, the grid and
 * the "n/N" counter all follow. A java.util.Timer posts a message each second to tickHandler,
 * which counts down on the activity's thread and opens the time-up dialog at 00:00. The back key,
 * the back button, the submit button and time-up all go through showExitDialog. Submitting starts
 * SimulateTestCompliteActivity with a grade and the elapsed time, while exiting clears the shared
 * PracticeTestSingleton state.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.db.AnswerJsonConverter;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.adapter.RandomPracticeAdapter;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSingleton;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.ExamQuestions;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.CustomListview;
import com.bu.shanxigonganjiaotong.views.MyHorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timed mock exam screen. Every lookup checks currentIndex < practiceList.size() first.
 */
public class SimulatePracticeTestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned in bindViews; every record check and write below goes through it, so bindViews has
	 * to run before any question is shown or answered.
	 */
	private CollectDao dataManager;

	/**
	 * Questions of this exam in display order. After a load, the same list object is also
	 * PracticeTestSingleton's mPracticeDataList and GridAdapter's items, so clearing it through
	 * any of them empties all three.
	 */
	private ArrayList<RandomlyPracticeData> practiceList = new ArrayList<>();
	private TextView gridNumText;
	private ImageView gridBackground;
	private RandomPracticeAdapter practiceAdapter;
	private ImageView collectIcon;
	private TextView testCountText;
	private TextView timeText;
	private TextView wrongCountText;
	private TextView rightCountText;
	private RelativeLayout collectLayout;
	private TextView submitButton;
	private TextView nextButton;
	private TextView prevButton;
	/**
	 * True while the grid panel is raised; rl_shensuo toggles it and a grid tap while raised
	 * resets it.
	 */
	private Boolean panelExpanded = false;
	private RelativeLayout expandButton;
	public GridAdapter gridAdapter;
	/**
	 * Index of the question on screen. Every move keeps it between 0 and practiceList.size() - 1,
	 * and the pager page, the grid's answering cell and the counter text are all set from it.
	 */
	private int currentIndex = 0;
	private RelativeLayout backButton;
	private LinearLayout bottomLayout;
	private GridView gridView;
	/**
	 * Grid positions of the latest right and wrong answers as the adapter reports them, -1 until
	 * one arrives; GridAdapter turns them into entries of answerStates.
	 */
	public int rightPosition = -1;
	public int wrongPosition = -1;
	/**
	 * Grid position to answer mark: "1" for right, "2" for wrong; a position with no entry has no
	 * mark yet.
	 */
	private HashMap<Integer, String> answerStates = new HashMap<>();
	private View gridItemView;
	/**
	 * Running totals exactly as passed in by the answer callback; rightCount alone sets the grade
	 * on submit.
	 */
	private int rightCount;
	private int wrongCount;
	/**
	 * Exam kind from the launching intent; "1" and "2" choose the time limit, the grade rule and
	 * the num value sent with each REFRESHDATA broadcast.
	 */
	public String testTag;
	/**
	 * Turns a question's isCorrect and answers into the JSON strings kept in stored copies.
	 */
	private AnswerJsonConverter answerConverter = new AnswerJsonConverter();
	private CustomListview questionPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_test);
		MyApplication.getInstance().addActivity(this);
		testTag = getIntent().getStringExtra("testTag");
		// The result is preset to RESULT_CANCELED with change01 set to "1000", and nothing below
		// calls setResult again, so the caller gets this result however the screen ends.
		Intent intent = new Intent();
		intent.putExtra("change01", "1000");
		// The loading view stays up until loadPractice's listener dismisses it.
		loadingView.show();
		setResult(RESULT_CANCELED, intent);
		// Views must be bound before loadPractice, whose callbacks write to testCountText,
		// gridView and collectIcon.
		bindViews();
		loadPractice();
		bindItemClick();

	}

	@Override
	protected void onResume() {
		// Counting resumes from minutesLeft and secondsLeft as they stood at onPause, so time
		// spent away from this screen is not counted.
		startTimer();

		// After each scroll, re-checks the collect icon for the question now shown.
		questionPager.setOnScrollStateChangedListener(new MyHorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(MyHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				// An index outside the list falls to the else branch and shows the collected icon.
				if (currentIndex < practiceList.size() && !dataManager.isCollected(practiceList.get(currentIndex).questionId)) {
					collectIcon.setImageResource(R.mipmap.pic_collect);
				} else {
					collectIcon.setImageResource(R.mipmap.pic_collect_complete);
				}
			}
		});
		super.onResume();
	}

	@Override
	protected void onPause() {
		// A cancelled Timer or TimerTask cannot be scheduled again. stopTimer nulls both so
		// startTimer builds a new pair.
		stopTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		// With both at -1, a tick message still queued misses the 00:00 branch and cannot open the
		// time-up dialog.
		minutesLeft = -1;
		secondsLeft = -1;
		super.onDestroy();
	}

	/**
	 * Countdown state shared by tickHandler and the submit path. minutesLeft is set in
	 * loadPractice and secondsLeft starts at 0, so the first tick turns 45:00 into 44:59;
	 * totalSeconds only serves as the base of the elapsed-seconds sum.
	 */
	int minutesLeft;
	int secondsLeft = 0;
	int totalMinutes;
	int totalSeconds = 60;
	/**
	 * Schedules the tick with no initial delay and a 1000 ms period, so one tick runs at once.
	 * Callers first drop the old pair, through stopTimer or the time-up branch, because
	 * java.util.Timer refuses a task it has already scheduled.
	 */
	private void startTimer() {
		if (countdownTimer == null) {
			countdownTimer = new Timer();
		}

		if (countdownTask == null) {
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's own thread, so it only posts a message;
					// tickHandler, created along with the activity, does the view work on the main
					// thread.
					Message message = new Message();
					message.what = 0;
					tickHandler.sendMessage(message);
				}
			};
		}

		if (countdownTimer != null && countdownTask != null)
			countdownTimer.schedule(countdownTask, 0, 1000);
	}
	Timer countdownTimer;
	TimerTask countdownTask;
	/**
	 * A second call does nothing, since each step checks for null first.
	 */
	private void stopTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}
	boolean exiting = false;

	// Counts the remaining exam time down by one second per tick
	Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The colour follows the value from before this tick: at 02:00 this tick shows 01:59
			// in white, and the next one turns it red.
			if (minutesLeft < 2) {
				timeText.setTextColor(Color.RED);
			} else {
				timeText.setTextColor(Color.WHITE);
			}
			// At 00:00 the count stops here instead of going negative.
			if (minutesLeft == 0) {
				if (secondsLeft == 0) {
					// A tick already queued can still arrive at 00:00, and timeoutCount keeps the
					// time-up dialog to a single showing.
					timeoutCount++;
					if (timeoutCount == 1) {
						showExitDialog(true, "0");
					}

					timeText.setText("  00:00");
					// Only the timer is cancelled here. The task reference is dropped so a later
					// startTimer creates a new pair.
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					if (countdownTask != null) {
						countdownTask = null;
					}

				} else {
					// Last minute: minutesLeft is 0, so the leading "0" always gives "00:ss".
					secondsLeft--;
					if (secondsLeft >= 10) {
						timeText.setText("  0" + minutesLeft + ":" + secondsLeft);
					} else {
						timeText.setText("  0" + minutesLeft + ":0" + secondsLeft);
					}

				}
			} else if (secondsLeft == 0) {
				// Minute rollover, e.g. 05:00 becomes 04:59; seconds are 59 here, so they need no
				// padding.
				secondsLeft = 59;
				minutesLeft--;
				if (minutesLeft >= 10) {
					timeText.setText("  " + minutesLeft + ":" + secondsLeft);
				} else {
					timeText.setText("  0" + minutesLeft + ":" + secondsLeft);
				}

			} else {
				// Ordinary tick; each part gets a leading zero under 10, e.g. minutesLeft 9 with
				// secondsLeft 5 shows 09:05.
				secondsLeft--;
				if (secondsLeft >= 10) {
					if (minutesLeft >= 10) {
						timeText.setText("  " + minutesLeft + ":" + secondsLeft);
					} else {
						timeText.setText("  0" + minutesLeft + ":" + secondsLeft);
					}
				} else {
					if (minutesLeft >= 10) {
						timeText.setText("  " + minutesLeft + ":0" + secondsLeft);
					} else {
						timeText.setText("  0" + minutesLeft + ":0" + secondsLeft);
					}
				}
			}
		};
	};
	int timeoutCount;
	/**
	 * Looks up the views of activity_practice_test and routes every button to onClick; grid item
	 * taps are wired separately in bindItemClick.
	 */
	private void bindViews() {
		dataManager = CollectDao
				.getInstance(this);
		questionPager = (CustomListview) this.findViewById(R.id.hlvSimpleList);
		backButton = (RelativeLayout) this.findViewById(R.id.rl_back_button);
		expandButton = (RelativeLayout) this.findViewById(R.id.rl_shensuo);
		testCountText = (TextView) this.findViewById(R.id.tv_test_count);
		timeText = (TextView) this.findViewById(R.id.tv_time_right);
		collectIcon = (ImageView) this.findViewById(R.id.iv_collect);
		collectLayout = (RelativeLayout) this.findViewById(R.id.rl_collect);
		submitButton = (TextView) this.findViewById(R.id.tv_jiaojuan);
		wrongCountText = (TextView) this.findViewById(R.id.tv_wrong);
		rightCountText = (TextView) this.findViewById(R.id.tv_right);
		nextButton = (TextView) this.findViewById(R.id.tv_next_test);
		prevButton = (TextView) this.findViewById(R.id.tv_previous_test);
		bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom);
		gridView = (GridView) findViewById(R.id.gridview);
		collectIcon.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Tag "1" gives 45 minutes and tag "2" gives 30, both requesting with 0 and 100. Any other tag
	 * issues no request and leaves minutesLeft and totalMinutes at 0, so the first tick lands on
	 * 00:00.
	 */
	private void loadPractice() {
		ExamQuestions examQuestions = new ExamQuestions();
		if (!testTag.equals("") && testTag != null) {
			if (testTag.equals("1")) {
				examQuestions.loadExamQuestions("1", 0, 100);
				totalMinutes = 45;
				minutesLeft = 45;
			}
		}
		if (!testTag.equals("") && testTag != null) {
			if (testTag.equals("2")) {
				examQuestions.loadExamQuestions("2", 0, 100);
				totalMinutes = 30;
				minutesLeft = 30;
			}
		}
		// A non-empty result fills practiceList and builds the pager and grid; a failure shows a
		// toast asking the user to check the network and closes the screen.
		examQuestions.setListener(new BeanRequest.ResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(ArrayList t) {
				// An empty result does nothing here, leaving the loading view up and no adapters
				// set.
				if (t != null & t.size() != 0) {
					if (loadingView != null) {
						loadingView.dismiss();
					}
					practiceList.addAll(t);
					// The singleton gets this same list object, not a copy.
					PracticeTestSingleton.getInstance().mPracticeDataList = practiceList;
					setupList();
					// The grid adapter is made once; a later load reuses it with the grown list.
					if (gridAdapter == null) {
						gridAdapter = new GridAdapter(SimulatePracticeTestActivity.this,
								practiceList);
					}
					gridView.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
					// Sets the icon for the first question, which currentIndex still points at.
					if (currentIndex < practiceList.size()&&! dataManager.isCollected(practiceList.get(currentIndex).questionId)) {
						
						collectIcon.setImageResource(R.mipmap.pic_collect);
					} else {
						collectIcon.setImageResource(R.mipmap.pic_collect_complete);
					}

				}

			}

			@Override
			public void onDataStatus(ArrayList list, String status) {
				if (loadingView != null) {
					loadingView.dismiss();
				}
				AppUtils.showToast("请检查您的网络！");
				finish();
			}
		});

	}

	/**
	 * Builds the pager adapter and wires its two callbacks, answer results and swipe directions;
	 * each moves currentIndex and the counter at once and sets the pager page 300 ms later.
	 */
	private void setupList() {
		testCountText.setText("  1" + "/" + practiceList.size());
		practiceAdapter = new RandomPracticeAdapter(this, practiceList, this);
		practiceAdapter.setTestType("PracticeTest");
		practiceAdapter.setAnswerListener(new RandomPracticeAdapter.ButtonClickListener() {
			@Override
			public void onButtonClick(RandomPracticeAdapter.ButtonClick click, int count, final int position) {
				switch (click) {
				case eRight: {
					// The record is saved before currentIndex moves, so it belongs to the question
					// just answered; moving first would file it under the next question.
					rightCountText.setText(count + "题");
					rightPosition = position;
					rightCount = count;
					PracticeTestSingleton.getInstance().rightCount = rightCount;
					saveRightAnswer();
					gridAdapter.notifyDataSetChanged();
					// On the last question the index stays put; only the counters, records and
					// grid change.
					if (currentIndex < practiceList.size() - 1) {
						currentIndex++;
						// The runnable reads currentIndex when it fires, so if another move
						// happens within the 300 ms, both posts land on the newest index.
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								questionPager.setPage(currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 300);

						if (currentIndex < practiceList.size()) {
							testCountText
									.setText("  " + (currentIndex + 1) + "/" + (practiceList.size()));
						}
						// (currentIndex - 6) % 6 == 0 holds for 6, 12, 18 and so on; for 1 to 5
						// Java's remainder is negative, and 0 is excluded. Going from 5 to 6 thus
						// scrolls the grid so position 6, labelled 7, sits 3 dp below the top.
						if ((currentIndex - 6) % 6 == 0 && currentIndex != 0) {
							delayHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									gridView.smoothScrollToPositionFromTop(currentIndex,
											AppUtils.dpToPx(SimulatePracticeTestActivity.this, 3));
								}
							}, 100);
						}

					}

				}
					break;
				case eError: {
					// A wrong answer is written twice: saveWrongAnswer adds a wrong-test entry,
					// and saveWrongAndMark adds a wrong record and drops any right record, both
					// for the question before currentIndex moves.
					wrongCountText.setText(count + "题");
					wrongCount = count;
					PracticeTestSingleton.getInstance().wrongCount = wrongCount;
					wrongPosition = position;
					saveWrongAnswer();
					saveWrongAndMark();
					gridAdapter.notifyDataSetChanged();
					if (currentIndex < practiceList.size() - 1) {
						currentIndex++;
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								questionPager.setPage(currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 300);

						if (currentIndex < practiceList.size()) {
							testCountText
									.setText("  " + (currentIndex + 1) + "/" + (practiceList.size()));
						}
						if ((currentIndex - 6) % 6 == 0 && currentIndex != 0) {
							delayHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									gridView.smoothScrollToPositionFromTop(currentIndex,
											AppUtils.dpToPx(SimulatePracticeTestActivity.this, 3));
								}
							}, 100);
						}

					}

				}
					break;
				default:

					break;
				}
			}
		});
		// Right steps back one question and Left steps forward one; the previous and next buttons
		// in onClick feed the same cases.
		practiceAdapter.setScrollListener(new RandomPracticeAdapter.ButtonScrollListener() {

			@Override
			public void onButtonScroll(RandomPracticeAdapter.ButtonScroll scroll) {
				switch (scroll) {
				case Right:
					// Stays at 0 on the first question.
					if (currentIndex != 0 && currentIndex > 0) {

						currentIndex--;

						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								questionPager.setPage(currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 300);
						if (currentIndex < practiceList.size()) {
							testCountText
									.setText("  " + (currentIndex + 1) + "/" + (practiceList.size()));
						}
						// (currentIndex - 5) % 6 == 0 matches 5, 11, 17 and so on, so stepping
						// back from 6 to 5 scrolls the grid to put position 5 3 dp below the top.
						if ((currentIndex - 5) % 6 == 0 && currentIndex != 0) {
							delayHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									gridView.smoothScrollToPositionFromTop(currentIndex,
											AppUtils.dpToPx(SimulatePracticeTestActivity.this, 3));
								}
							}, 100);
						}
					}
					break;
				case Left:
					// Never moves past the last question.
					if (currentIndex < practiceList.size() - 1) {

						currentIndex++;

						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								questionPager.setPage(currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 300);
						if (currentIndex < practiceList.size()) {
							testCountText
									.setText("  " + (currentIndex + 1) + "/" + (practiceList.size()));
						}

						if ((currentIndex - 6) % 6 == 0 && currentIndex != 0) {
							delayHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									gridView.smoothScrollToPositionFromTop(currentIndex,
											AppUtils.dpToPx(SimulatePracticeTestActivity.this, 3));
								}
							}, 100);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		questionPager.setAdapter(practiceAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Like the hardware back key, this asks whether to end the exam and stops the clock;
		// "continue" in the dialog starts it again.
		case R.id.rl_back_button:
			exiting = true;
			showExitDialog(true, "1");
			stopTimer();
			break;
		case R.id.iv_collect:
		case R.id.rl_collect:
			collectQuestion();
			break;
		case R.id.tv_next_test:
			// The next and previous buttons call the adapter's scrollListener directly, the same
			// path a swipe takes, so grid and counter move the same way.
			practiceAdapter.scrollListener.onButtonScroll(RandomPracticeAdapter.ButtonScroll.Left);
			break;
		case R.id.tv_previous_test:
			practiceAdapter.scrollListener.onButtonScroll(RandomPracticeAdapter.ButtonScroll.Right);
			break;
		// Stopping the clock here fixes the time left that the confirm button reads for the
		// elapsed time.
		case R.id.tv_jiaojuan:
			showExitDialog(true, "2");
			stopTimer();
			break;

		case R.id.rl_shensuo:
			// Raising sets the panel to the value stored under "height" (0 if unset) less 75 dp;
			// lowering restores 80 dp after 100 ms. The grid then scrolls to currentIndex, 100 ms
			// after raising and 2000 ms after lowering.
			if (!panelExpanded) {
				expandButton.setSelected(true);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getInt("height", 0)
								- AppUtils.dpToPx(SimulatePracticeTestActivity.this, 75));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				bottomLayout.setLayoutParams(params);
				bottomLayout.setAnimation(AppUtils.loadPopupAnimation(this));
				panelExpanded = true;
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridView.smoothScrollToPosition(currentIndex);
					}
				}, 100);
			} else {
				expandButton.setSelected(false);
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
										SimulatePracticeTestActivity.this, 80));
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						bottomLayout.setLayoutParams(params);
					}
				}, 100);
				panelExpanded = false;
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridView.smoothScrollToPosition(currentIndex);
					}
				}, 2000);
			}
			break;
		}
	}

	/**
	 * Copies every field of the question shown into a CollectAndWrongTestData, with isCorrect and
	 * answers as JSON and image sizes as strings, and stores it as collected. An index outside the
	 * list also gets the "already collected" toast.
	 */
	private void collectQuestion() {
		if (currentIndex < practiceList.size()&&! dataManager.isCollected(practiceList.get(currentIndex).questionId)) {
			RandomlyPracticeData data = practiceList.get(currentIndex);
			CollectAndWrongTestData collectData = new CollectAndWrongTestData();
			collectData.setIsCorrect(answerConverter.toIsCorrectJson(data.isCorrect));
			collectData.setAnswers(answerConverter.toAnswersJson(data.answers));
			collectData.setImageHeight(data.imageHeight + "");
			collectData.setImageWidth(data.imageWidth + "");
			collectData.setAnalysis(data.analysis);
			collectData.setAnswerCount(data.answerCount);
			collectData.setNum(data.num);
			collectData.setQuestionFilm(data.questionFilm);
			collectData.setQuestionId(data.questionId);
			collectData.setQuestionType(data.questionType);
			collectData.setQuestionImage(data.questionImage);
			collectData.setQuestionContent(data.questionContent);
			collectData.setType(data.type);
			dataManager.addCollect(collectData);
			Intent intent = new Intent();
			// Integer.parseInt throws NumberFormatException for a non-numeric testTag; the tags
			// "1" and "2" parse to 1 and 2.
			intent.setAction("REFRESHDATA");
			intent.putExtra("num", Integer.parseInt(testTag));
			sendBroadcast(intent);
			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			collectIcon.setImageResource(R.mipmap.pic_collect_complete);
		} else {
			Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Stores only type and questionId, once per question, then drops any wrong record for it. With
	 * saveWrongAndMark doing the reverse, a question's latest answer decides which of the two
	 * record sets holds it.
	 */
	private void saveRightAnswer() {
		if (currentIndex < practiceList.size() && ! dataManager.hasRightRecord(practiceList.get(currentIndex).questionId)) {
			RandomlyPracticeData data = practiceList.get(currentIndex);
			CollectAndWrongTestData collectData = new CollectAndWrongTestData();
			collectData.setType(data.type);
			collectData.setQuestionId(data.questionId);
			dataManager.addRightRecord(collectData);
			removeWrongRecord(practiceList.get(currentIndex).questionId);
			Intent intent = new Intent();
			intent.setAction("REFRESHDATA");
			intent.putExtra("num", Integer.parseInt(testTag));
			sendBroadcast(intent);
		} 
		
	}

	/**
	 * Adds a full copy to the wrong-test store, once per question; nothing here removes it after a
	 * later right answer.
	 */
	private void saveWrongAnswer() {
		if (currentIndex < practiceList.size() && ! dataManager.hasWrongTest(practiceList.get(currentIndex).questionId)) {
			RandomlyPracticeData data = practiceList.get(currentIndex);
			CollectAndWrongTestData collectData = new CollectAndWrongTestData();
			collectData.setIsCorrect(answerConverter.toIsCorrectJson(data.isCorrect));
			collectData.setAnswers(answerConverter.toAnswersJson(data.answers));
			collectData.setImageHeight(data.imageHeight + "");
			collectData.setImageWidth(data.imageWidth + "");
			collectData.setAnalysis(data.analysis);
			collectData.setAnswerCount(data.answerCount);
			collectData.setNum(data.num);
			collectData.setQuestionFilm(data.questionFilm);
			collectData.setQuestionId(data.questionId);
			collectData.setQuestionType(data.questionType);
			collectData.setQuestionImage(data.questionImage);
			collectData.setQuestionContent(data.questionContent);
			collectData.setType(data.type);
			dataManager.addWrongTest(collectData);
			Intent intent = new Intent();
			intent.setAction("REFRESHDATA");
			intent.putExtra("num", Integer.parseInt(testTag));
			sendBroadcast(intent);
		} 

	}

	/**
	 * Counterpart of saveRightAnswer for wrong records: a full copy is added once, then any right
	 * record for the question is removed.
	 */
	private void saveWrongAndMark() {
		if (currentIndex < practiceList.size() && ! dataManager.hasWrongRecord(practiceList.get(currentIndex).questionId)) {
			RandomlyPracticeData data = practiceList.get(currentIndex);
			CollectAndWrongTestData collectData = new CollectAndWrongTestData();
			collectData.setIsCorrect(answerConverter.toIsCorrectJson(data.isCorrect));
			collectData.setAnswers(answerConverter.toAnswersJson(data.answers));
			collectData.setImageHeight(data.imageHeight + "");
			collectData.setImageWidth(data.imageWidth + "");
			collectData.setAnalysis(data.analysis);
			collectData.setAnswerCount(data.answerCount);
			collectData.setNum(data.num);
			collectData.setQuestionFilm(data.questionFilm);
			collectData.setQuestionId(data.questionId);
			collectData.setQuestionType(data.questionType);
			collectData.setQuestionImage(data.questionImage);
			collectData.setQuestionContent(data.questionContent);
			collectData.setType(data.type);
			dataManager.addWrongRecord(collectData);
			removeRightRecord(practiceList.get(currentIndex).questionId);
			Intent intent = new Intent();
			intent.setAction("REFRESHDATA");
			intent.putExtra("num", Integer.parseInt(testTag));
			sendBroadcast(intent);
		} 

	}
	/**
	 * Deletes the wrong record for questionId only if one exists.
	 */
	public void removeWrongRecord(String questionId) {
		if (currentIndex < practiceList.size()&&  dataManager.hasWrongRecord(questionId)) {
			dataManager.deleteWrongRecord(questionId);
		} 

	}
	public void removeRightRecord(String questionId) {
         if (currentIndex < practiceList.size() &&  dataManager.hasRightRecord(questionId)) {
			dataManager.deleteRightRecord(questionId);
		} 

	}
	/**
	 * Tapping a grid cell jumps to that question, updates the counter at once and selects the cell
	 * in the grid 100 ms later.
	 */
	private void bindItemClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While raised, the panel drops to 80 dp and the pager jumps with setSelection on
				// the next pass; while lowered, setPage runs after 300 ms.
				if (panelExpanded) {
					{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(
										SimulatePracticeTestActivity.this, 80));
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						bottomLayout.setLayoutParams(params);
						currentIndex = position;
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								questionPager.setSelection((float) currentIndex);
								gridAdapter.notifyDataSetChanged();
							}
						}, 0);
						panelExpanded = false;
						if (currentIndex < practiceList.size()) {
							testCountText
									.setText("  " + (currentIndex + 1) + "/" + (practiceList.size()));
						}
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								gridView.setSelection(currentIndex);
							}
						}, 100);

					}
				} else {
					currentIndex = position;

					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							questionPager.setPage(currentIndex);
							gridAdapter.notifyDataSetChanged();
						}
					}, 300);
					if (currentIndex < practiceList.size()) {
						testCountText
								.setText("  " + (currentIndex + 1) + "/" + (practiceList.size()));
					}
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							gridView.setSelection(currentIndex);
						}
					}, 100);
				}
			}
		});
	}

	/**
	 * Back is always consumed and opens the end-exam dialog with the clock stopped; other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exiting = true;
			showExitDialog(true, "1");
			stopTimer();
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	private String submitPrompt = "您要交卷吗？";

	/**
	 * type "0" is time up (submit or exit), "1" is leaving (exit or keep going), and "2" is
	 * submitting (submit or keep going). Cancel exits for "0" and resumes the clock for the
	 * others.
	 */
	protected void showExitDialog(final boolean isConsume, final String type) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.my_dialog);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
		if (type.equals("0")) {
			dialogContent.setText("您的答题时间结束,是否提交 试卷?");
		} else if (type.equals("1")) {
			dialogContent.setText("您要结束本次模拟答题吗？");
		} else {
			dialogContent.setText(submitPrompt + "");
		}

		Button dialogSure = (Button) dialog.findViewById(R.id.dialog_sure);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancle);
		if (type.equals("0")) {
			dialogSure.setText("交卷");
			dialogCancel.setText("退出");
		} else if (type.equals("1")) {
			dialogSure.setText("退出");
			dialogCancel.setText("继续答题");
		} else {
			dialogSure.setText("交卷");
			dialogCancel.setText("继续答题");
		}
		dialogSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("0") || type.equals("2")) {
					dialog.dismiss();
					Intent intent = new Intent(SimulatePracticeTestActivity.this,
							SimulateTestCompliteActivity.class);
					// One point per right answer for tag "1" and two for tag "2", e.g. 37 right on
					// tag "2" gives 74; any other tag gives 0.
					int grade = 0;
					if (!testTag.equals("") && testTag != null) {
						if (testTag.equals("1")) {
							grade = rightCount;
						}
					}
					if (!testTag.equals("") && testTag != null) {
						if (testTag.equals("2")) {
							grade = rightCount * 2;
						}
					}
					// Elapsed time is derived from what is left. For a 45-minute paper with 30:20
					// left: minute 14, second 40. With 30:00 left: minute 15, second 0.
					int minute = totalMinutes - minutesLeft - (secondsLeft > 0 ? 1 : 0);
					// At time-up, both parts left are 0: minute is totalMinutes and (60 - 0) % 60
					// gives second 0, so a 30-minute paper reports 30:00.
					int second = (totalSeconds - secondsLeft) % 60;
					intent.putExtra("testTag", testTag);
					intent.putExtra("grade", grade);
					intent.putExtra("minute", minute);
					intent.putExtra("second", second);

					// The singleton's counts, answer map and question list stay set on this path.
					startActivity(intent);
					finish();
				} else {
					// After a load, mPracticeDataList is practiceList itself, so this also empties
					// the list GridAdapter reads.
					dialog.dismiss();
					PracticeTestSingleton.getInstance().rightCount = 0;
					PracticeTestSingleton.getInstance().wrongCount = 0;
					PracticeTestSingleton.getInstance().mHashMap.clear();
					PracticeTestSingleton.getInstance().mHashMaparr.clear();
					PracticeTestSingleton.getInstance().mHashMapTwo.clear();
					PracticeTestSingleton.getInstance().mPracticeDataList.clear();
					finish();
				}

			}
		});

		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("0")) {
					PracticeTestSingleton.getInstance().rightCount = 0;
					PracticeTestSingleton.getInstance().wrongCount = 0;
					PracticeTestSingleton.getInstance().mHashMap.clear();
					PracticeTestSingleton.getInstance().mHashMaparr.clear();
					PracticeTestSingleton.getInstance().mHashMapTwo.clear();
					PracticeTestSingleton.getInstance().mPracticeDataList.clear();
					finish();
					dialog.dismiss();
				} else {
					// The timer was stopped when this dialog opened, so startTimer builds a new
					// Timer and task.
					exiting = false;
					dialog.dismiss();
					startTimer();
				}

			}
		});
		// Outside taps are ignored, and the key listener returns isConsume, true from every caller
		// here, so no key closes the dialog; a button must be chosen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return isConsume;
			}
		});
		dialog.show();
	}

	/**
	 * Runs the delayed page, grid and panel updates on the activity's thread.
	 */
	Handler delayHandler = new Handler();

	/**
	 * Answer sheet over practiceList: one cell per question, numbered from 1 and coloured from
	 * answerStates, the latest answered positions and currentIndex.
	 */
	public class GridAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<RandomlyPracticeData> items;

		public GridAdapter(Context context, ArrayList<RandomlyPracticeData> items) {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, convertView unused, and the activity's
			// gridItemView, gridNumText and gridBackground fields end up pointing at the most
			// recent cell.
			gridItemView = getLayoutInflater().inflate(R.layout.gridview_test_item, null);
			gridNumText = (TextView) gridItemView.findViewById(R.id.tv_test_num);
			gridBackground = (ImageView) gridItemView.findViewById(R.id.iv_gridView_background);

			gridNumText.setText(position + 1 + "");
			// A stored mark wins and is never changed afterwards, even if the question is answered
			// again.
			String state = answerStates.get(position);
			if (!TextUtils.isEmpty(state)) {
				if (state.equals("1")) {
					gridBackground.setImageResource(R.mipmap.pic_girdview_right);
				} else if (state.equals("2")) {
					gridBackground.setImageResource(R.mipmap.pic_girdview_wrong);
				}
			} else {
				// An unmarked cell takes its mark here from rightPosition or wrongPosition, so
				// answerStates gains an entry only when the grid draws that cell after the answer;
				// the map object itself becomes the singleton's mHashMap.
				if (rightPosition == position) {
					answerStates.put(position, "1");
					PracticeTestSingleton.getInstance().mHashMap = answerStates;
					gridBackground.setImageResource(R.mipmap.pic_girdview_right);
				} else if (wrongPosition == position) {
					answerStates.put(position, "2");
					PracticeTestSingleton.getInstance().mHashMap = answerStates;
					gridBackground.setImageResource(R.mipmap.pic_girdview_wrong);
				} else if (currentIndex == position && rightPosition != position
						&& wrongPosition != position) {
					// The current unanswered question gets the answering image, and every other
					// unmarked cell gets the no-answer image.
					gridBackground.setImageResource(R.mipmap.pic_girdview_answering);
				} else {
					gridBackground.setImageResource(R.mipmap.pic_girdview_no_answer);
				}

			}

			return gridItemView;

		}
	}
}
