/*
 * Presents practice questions as full pages, one per item, and records the answers given. getView
 * inflates a fresh page, resets a new PracticeQuestionView, points its fields at the page's views
 * and binds the question along with this adapter's saved answer for that position. Selections come
 * back through saveSelection, which stores them and publishes the map to PracticeTestSingleton,
 * and through onSelectionChanged, which counts right and wrong answers for answerListener. A
 * mostly horizontal fling on the options area becomes a Left or Right event for scrollListener.
 */
package com.bu.shanxigonganjiaotong.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSingleton;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeData;
import com.bu.shanxigonganjiaotong.practice.PracticeQuestionView;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RandomPracticeAdapter extends ArrayAdapter<RandomlyPracticeData>
		implements
			GestureDetector.OnGestureListener,
			View.OnTouchListener, PracticeQuestionView.SelectionCallback {
	/**
	 * Minimum horizontal travel for a fling to count as a swipe, in MotionEvent pixel units.
	 */
	private int swipeThreshold = 110;
	private Activity activity;
	private LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public ButtonClickListener answerListener;
	public ButtonScrollListener scrollListener;
	private GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * Keyed by question position; after the first saveSelection, PracticeTestSingleton holds this
	 * same map object.
	 */
	public HashMap<Integer, String[]> answers = new HashMap<Integer, String[]>();
	public String testType;
	/**
	 * This is the same list object handed to the ArrayAdapter constructor, so changes to it are
	 * seen by both.
	 */
	public ArrayList<RandomlyPracticeData> items = new ArrayList<RandomlyPracticeData>();
	/**
	 * Running totals across all questions; nothing here resets them.
	 */
	public int correctCount;
	public int errorCount;
	public ButtonClick clickType;

	public RandomPracticeAdapter(Context context, ArrayList<RandomlyPracticeData> items, Activity activity) {
		super(context, R.layout.random_practice, items);
		this.activity = activity;
		this.items = items;
		handler = new Handler();

	}

	Handler handler;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, // 重写的这个方法里面参数e1表示手指按下屏幕的那个点，e2表示手指抬起那个点，
			float velocityX, float velocityY) { // velocityX表示在水平方向速度，velocityY表示在垂直方向速度。
		// Both tests must hold. For example, down at x=500 and up at x=300 with 250 px of vertical
		// travel gives 200 > 110 but 200 < 250, so the gesture counts as vertical and nothing is
		// sent.
		if (e1.getX() - e2.getX() > swipeThreshold // 当手指在屏幕上向左滑动，e1表示按下点的坐标，e2是抬起点坐标，水平坐标值变小
				&& Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1.getY()
						- e2.getY())) {

			Log.e("==e1.getX() - e2.getX()=",
					"向左滑动" + Math.abs(e1.getX() - e2.getX()));
			Log.e("==e1.getY() - e2.getY()=",
					"向左滑动" + Math.abs(e1.getY() - e2.getY()));
			scrollListener.onButtonScroll(ButtonScroll.Left);

		} else if (e2.getX() - e1.getX() > swipeThreshold
				&& Math.abs(e2.getX() - e1.getX()) >= Math.abs(e2.getY()
						- e1.getY())) {

			Log.e("==e2.getX() - e1.getX()=",
					"向右滑动" + Math.abs(e2.getX() - e1.getX()));
			Log.e("==e2.getY() - e1.getY()=",
					"向右滑动" + Math.abs(e2.getY() - e1.getY()));
			// For example, down at x=100 and up at x=260 with 40 px of vertical drift gives 160 >
			// 110 and 160 >= 40, so Right is sent.
			scrollListener.onButtonScroll(ButtonScroll.Right);
		}
		// Returning false leaves the fling unconsumed; onTouch ignores the detector's result
		// anyway.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("Main", "触发长按回调");

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d("Main", "按下回调");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("Main", "按住不松回调");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("Main", "触发抬起回调");
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Consuming every event, ACTION_DOWN included, keeps the later move and up events arriving
		// here so whole flings reach the detector.
		return true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public View getView(final int position, View convertView, ViewGroup container) {

		// convertView is not reused, so every call builds a new page and a new
		// PracticeQuestionView.
		View item = View.inflate(activity, R.layout.random_practice, null);
		PracticeQuestionView pPracticeQuestionView = new PracticeQuestionView(activity);
		pPracticeQuestionView.reset();
		pPracticeQuestionView.scrollView = (ScrollView) item.findViewById(R.id.scroll_view);
		pPracticeQuestionView.optionsLayout = (LinearLayout) item.findViewById(R.id.linearLayout);
		pPracticeQuestionView.questionText = (TextView) item.findViewById(R.id.tv_test_content);
		pPracticeQuestionView.questionImage = (ImageView) item.findViewById(R.id.iv_test_pic);
		pPracticeQuestionView.divider = (ImageView) item.findViewById(R.id.iv_pic_blank);
		pPracticeQuestionView.optionAImage = (ImageView) item.findViewById(R.id.iv_select_a);
		pPracticeQuestionView.optionBImage = (ImageView) item.findViewById(R.id.iv_select_b);
		pPracticeQuestionView.optionCImage = (ImageView) item.findViewById(R.id.iv_select_c);
		pPracticeQuestionView.optionDImage = (ImageView) item.findViewById(R.id.iv_select_d);
		pPracticeQuestionView.optionAText = (TextView) item.findViewById(R.id.tv_select_a);
		pPracticeQuestionView.optionBText = (TextView) item.findViewById(R.id.tv_select_b);
		pPracticeQuestionView.optionCText = (TextView) item.findViewById(R.id.tv_select_c);
		pPracticeQuestionView.optionDText = (TextView) item.findViewById(R.id.tv_select_d);

		pPracticeQuestionView.imageLayout = (RelativeLayout) item.findViewById(R.id.rl_image);
		pPracticeQuestionView.optionALayout = (RelativeLayout) item.findViewById(R.id.rl_select_a);
		pPracticeQuestionView.optionBLayout = (RelativeLayout) item.findViewById(R.id.rl_select_b);
		pPracticeQuestionView.optionCLayout = (RelativeLayout) item.findViewById(R.id.rl_select_c);
		pPracticeQuestionView.optionDLayout = (RelativeLayout) item.findViewById(R.id.rl_select_d);

		pPracticeQuestionView.videoView = (VideoView) item.findViewById(R.id.videoView);
		pPracticeQuestionView.submitButton = (TextView) item.findViewById(R.id.tv_duanxuan_commit);
		pPracticeQuestionView.analysisContainer = (LinearLayout) item.findViewById(R.id.ll_answer_daan);
		pPracticeQuestionView.analysisLayout = (RelativeLayout) item.findViewById(R.id.rl_answer);
		pPracticeQuestionView.analysisToggle = (RelativeLayout) item.findViewById(R.id.rl_shensuo);
		pPracticeQuestionView.arrowIcon = (ImageView) item.findViewById(R.id.iv_arrow);
		pPracticeQuestionView.selectedLetters = (TextView) item.findViewById(R.id.tv_right_answer);
		pPracticeQuestionView.analysisText = (TextView) item.findViewById(R.id.tv_answer_detail);
		pPracticeQuestionView.toggleText = (TextView) item.findViewById(R.id.tv_yincang);
		pPracticeQuestionView.optionsContainer = (LinearLayout) item.findViewById(R.id.ll_select);
		// Only the options area feeds the gesture detector; swipes elsewhere on the page are not
		// turned into scroll events.
		pPracticeQuestionView.optionsLayout.setOnTouchListener(this);

		// With a null or empty list the page is returned without binding.
		if (items != null && items.size() != 0) {
			final RandomlyPracticeData question = items.get(position);

			// A position with no saved answer passes null, since HashMap.get returns null for a
			// missing key.
			pPracticeQuestionView.bind(question, position, this,
					answers.get(position), testType);
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The isEmpty check keeps a null testType from reaching equals; only "PracticeTest" gets
		// the full screen height.
		if (!TextUtils.isEmpty(testType) && testType.equals("PracticeTest")) {
			item.setLayoutParams(
					new ViewGroup.LayoutParams(width, height));
		} else {
			// Other modes shorten the page by AppUtils.dpToPx(activity, 80.0F) pixels, e.g. 1920 -
			// 240 = 1680 if that call returns 240.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					width, height
							- AppUtils.dpToPx(activity, 80.0F));
			item.setLayoutParams(layoutParams);
		}
		return item;
	}

	/**
	 * Increments the matching counter and reports its new total, e.g. a second wrong answer
	 * reports eError with count 2.
	 */
	private void notifyAnswer(boolean correct, int currentposition) {
		if (correct) {
			correctCount += 1;
			answerListener.onButtonClick(ButtonClick.eRight,
					correctCount, currentposition);
		} else {
			errorCount += 1;
			answerListener.onButtonClick(ButtonClick.eError,
					errorCount, currentposition);
		}
	}

	/**
	 * correct is unboxed in notifyAnswer, so it must not be null.
	 */
	@Override
	public void onSelectionChanged(Boolean correct, int currentposition) {
		notifyAnswer(correct,
				currentposition);
	}

	@Override
	public String[] saveSelection(String[] answer, int position) {
		// Replaces any earlier answer for the same position; assigning on every call keeps the
		// singleton pointing at this adapter's map.
		answers.put(position, answer);
		PracticeTestSingleton.getInstance().mHashMaparr = answers;
		return answer;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public interface ButtonScrollListener {
		public void onButtonScroll(ButtonScroll type);
	}

	public enum ButtonScroll {
		Right, Left;
	}

	/**
	 * Must be set before the first answer arrives, because notifyAnswer calls it directly.
	 */
	public void setAnswerListener(ButtonClickListener answerListener) {
		this.answerListener = answerListener;
	}

	public void setScrollListener(ButtonScrollListener scrollListener) {
		this.scrollListener = scrollListener;

	}

	/**
	 * count is the running total for the reported type, and currentPosition is the question's list
	 * index.
	 */
	public interface ButtonClickListener {
		public void onButtonClick(ButtonClick type, int count,
				int currentPosition);
	}

	public enum ButtonClick {
		eRight, eError;
	}
}
