/*
 * Pages practice questions one per screen. getView binds the question stored in dataMap at each
 * list position into a PracticeQuestionView holder, passing in any options saved earlier for that
 * position. Horizontal flings on the options area become Left or Right events for ScrollListener.
 * Answers reported back through SelectionCallback update the right and wrong counters and are
 * forwarded to ClickListener. Fling and answer handling call the listeners without null checks, so
 * setScrollListener and setClickListener must be called before the user interacts.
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

public class RandomPracticeTwoAdapter extends ArrayAdapter<RandomlyPracticeData> implements GestureDetector.OnGestureListener, View.OnTouchListener, PracticeQuestionView.SelectionCallback {
    /**
     * The same list is handed to ArrayAdapter, but counting and binding use dataMap instead.
     */
    public ArrayList<RandomlyPracticeData> data = new ArrayList<RandomlyPracticeData>();
    Handler handler;
    public ButtonClick clickType;
    PositionProvider positionProvider;
    public int rightCount;
    public int errorCount;
    private Activity activity;

    /**
     * Keyed by list position. getCount returns its size and getView looks questions up here, so
     * every position from 0 to size-1 needs an entry to show a page.
     */
    private HashMap<Integer, RandomlyPracticeData> dataMap = new HashMap<Integer, RandomlyPracticeData>();
    /**
     * Chosen options per question position, written by saveSelection and passed back into bind
     * when that position is drawn again.
     */
    public HashMap<Integer,String[]> optionsByIndex = new HashMap<Integer,String[]>();
    /**
     * Minimum horizontal travel, in pixels, for a fling to count as a page swipe.
     */
    private int minFlingDistance = 110;
    public ClickListener clickListener;
    public ScrollListener scrollListener;
    private GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Field initializers run after super() in the constructor, so getContext() already returns the
     * context passed in.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    public String mode;
    public RandomPracticeTwoAdapter(Context context, ArrayList<RandomlyPracticeData> objects,Activity activity,HashMap<Integer, RandomlyPracticeData> dataMap) {
        super(context, R.layout.random_practice, objects);
        this.activity = activity;
        data = objects;
        this.dataMap = dataMap;
        handler = new Handler();
    }

    /**
     * 设置当前显示位置的提供者，只有该位置的条目才会被绑定
     */
    public void setPositionProvider(PositionProvider provider) {
        this.positionProvider = provider;
    }

    public interface PositionProvider {
        int getPosition();
    }

    /**
     * 左右滑动
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //向左滑
        if (e1.getX()-e2.getX()>minFlingDistance && Math.abs(e1.getX()-e2.getX())>=Math.abs(e1.getY()-e2.getY())) {
            Log.e("==e1.getX() - e2.getX()=","向左滑动"+Math.abs(e1.getX()-e2.getX()));
            Log.e("==e1.getY() - e2.getY()=","向左滑动"+Math.abs(e1.getY()-e2.getY()));
            // A left swipe needs more than 110 px of leftward travel and at least as much
            // horizontal as vertical movement. For example, dx 150 with dy 90 fires Left, while dx
            // 150 with dy 200 fires nothing.
            scrollListener.onButtonScroll(ButtonScroll.Left);
        }
        //向右滑
        else if (e2.getX() - e1.getX() > minFlingDistance && Math.abs(e2.getX()-e1.getX())>=Math.abs(e2.getY()-e1.getY())) {
            Log.e("==e2.getX() - e1.getX()=","向右滑动"+Math.abs(e2.getX()-e1.getX()));
            Log.e("==e2.getY() - e1.getY()=","向右滑动"+Math.abs(e2.getY()-e1.getY()));
            // A right swipe mirrors the left one: 120 px rightward with 40 px vertical fires
            // Right, while a 100 px swipe is below the threshold and is ignored.
            scrollListener.onButtonScroll(ButtonScroll.Right);
        }
        // Returns false in every case, so the fling is never marked as consumed.
        return false;
    }

    @Override
    public int getCount() {
        // The count follows dataMap, not the ArrayAdapter list.
        return dataMap.size();

    }

    @Override
    public void onLongPress(MotionEvent e) {

        Log.d("Main", "触发长按回调");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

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
        // 把事件交给手势检测器处理
        gestureDetector.onTouchEvent(event);
        // Always returns true, so the options layout's own onTouchEvent is skipped for every event
        // that reaches this listener.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        PracticeQuestionView pPracticeQuestionView;
        // Only the provider's current position is bound. Any other position gets its convertView
        // back unchanged; for example, with the provider at 3, position 4 returns whatever was
        // passed in.
        if(positionProvider != null && position != positionProvider.getPosition()){
            return convertView;
        }
        if(convertView==null) {
            // On first inflation a new holder is stored in the tag; later calls take it back from
            // the recycled view.
            itemView = View.inflate(activity, R.layout.random_practice, null);
            pPracticeQuestionView = new PracticeQuestionView(activity);

            itemView.setTag(pPracticeQuestionView);
        }else {
            itemView = convertView;
            pPracticeQuestionView = (PracticeQuestionView) convertView.getTag();
        }
        // On both new and recycled holders, reset runs before the view references are reassigned
        // and before bind.
        pPracticeQuestionView.reset();
        pPracticeQuestionView.scrollView = (ScrollView) itemView.findViewById(R.id.scroll_view);
        pPracticeQuestionView.optionsLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        pPracticeQuestionView.questionText = (TextView) itemView.findViewById(R.id.tv_test_content);
        pPracticeQuestionView.questionImage = (ImageView) itemView.findViewById(R.id.iv_test_pic);
        pPracticeQuestionView.divider = (ImageView) itemView.findViewById(R.id.iv_pic_blank);
        pPracticeQuestionView.optionAImage = (ImageView) itemView.findViewById(R.id.iv_select_a);
        pPracticeQuestionView.optionBImage = (ImageView) itemView.findViewById(R.id.iv_select_b);
        pPracticeQuestionView.optionCImage = (ImageView) itemView.findViewById(R.id.iv_select_c);
        pPracticeQuestionView.optionDImage = (ImageView) itemView.findViewById(R.id.iv_select_d);
        pPracticeQuestionView.optionAText = (TextView) itemView.findViewById(R.id.tv_select_a);
        pPracticeQuestionView.optionBText = (TextView) itemView.findViewById(R.id.tv_select_b);
        pPracticeQuestionView.optionCText = (TextView) itemView.findViewById(R.id.tv_select_c);
        pPracticeQuestionView.optionDText = (TextView) itemView.findViewById(R.id.tv_select_d);
        pPracticeQuestionView.imageLayout = (RelativeLayout) itemView.findViewById(R.id.rl_image);
        pPracticeQuestionView.optionALayout = (RelativeLayout) itemView.findViewById(R.id.rl_select_a);
        pPracticeQuestionView.optionBLayout = (RelativeLayout) itemView.findViewById(R.id.rl_select_b);
        pPracticeQuestionView.optionCLayout = (RelativeLayout) itemView.findViewById(R.id.rl_select_c);
        pPracticeQuestionView.optionDLayout = (RelativeLayout) itemView.findViewById(R.id.rl_select_d);
        pPracticeQuestionView.videoView =(VideoView) itemView.findViewById(R.id.videoView);
        pPracticeQuestionView.submitButton = (TextView) itemView.findViewById(R.id.tv_duanxuan_commit);
        pPracticeQuestionView.analysisContainer = (LinearLayout) itemView.findViewById(R.id.ll_answer_daan);
        pPracticeQuestionView.analysisLayout = (RelativeLayout) itemView.findViewById(R.id.rl_answer);
        pPracticeQuestionView.analysisToggle = (RelativeLayout) itemView.findViewById(R.id.rl_shensuo);
        pPracticeQuestionView.arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);
        pPracticeQuestionView.selectedLetters = (TextView) itemView.findViewById(R.id.tv_right_answer);
        pPracticeQuestionView.analysisText = (TextView) itemView.findViewById(R.id.tv_answer_detail);
        pPracticeQuestionView.toggleText = (TextView) itemView.findViewById(R.id.tv_yincang);
        pPracticeQuestionView.optionsContainer = (LinearLayout) itemView.findViewById(R.id.ll_select);
        // Touches on the options area go to onTouch and from there to fling detection.
        pPracticeQuestionView.optionsLayout.setOnTouchListener(this);
        if(dataMap != null && dataMap.size() != 0) {
            // If this position has no entry, the views just looked up stay unbound.
            RandomlyPracticeData question = dataMap.get(position);
            Log.e("----", "pRandomlyPracticeData=" + position);
            if(question != null){
                // Passing this as the callback lets the holder report answers through
                // onSelectionChanged and selections through saveSelection. A null from
                // optionsByIndex means nothing has been saved for this position.
                pPracticeQuestionView.bind(question, position, this,optionsByIndex.get(Integer.valueOf(position)),mode);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        // The screen size is read again from the activity's default display on every bind.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Only the exact mode "PracticeTest" gets the full screen height. Any other mode,
        // including null or empty, gets a page that is AppUtils.dpToPx(activity, 80.0F) pixels
        // shorter.
        if(!TextUtils.isEmpty(mode) && mode.equals("PracticeTest")) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }else {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height-AppUtils.dpToPx(activity,80.0F)));
        }
        return itemView;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ClickListener {
        void onAnswerClick(ButtonClick clickType,int count,int position);
    }

    public interface ScrollListener {
        void onButtonScroll(ButtonScroll buttonScroll);
    }

    public enum ButtonScroll {
        Right, Left
    }

    public enum ButtonClick {
        eRight, eError
    }


    /**
     * Each call increments exactly one counter and reports its new total. For example, a first
     * wrong answer after two right ones sends eError with a count of 1. This class never resets
     * either counter.
     */
    private void recordAnswer(boolean right,int index) {
        if (right ) {
            rightCount++;
            clickListener.onAnswerClick(ButtonClick.eRight, rightCount,index);
        } else {
            errorCount++;
            clickListener.onAnswerClick(ButtonClick.eError, errorCount,index);
        }
    }

    @Override
    public void onSelectionChanged(Boolean isRight,int index) {
        // isRight is unboxed here, so the holder must pass a non-null Boolean.
        recordAnswer(isRight,index);
    }

    /**
     * 保存每题选择的数据
     */
    @Override
    public String[] saveSelection(String[] options,int position) {
        // Saving under the same position overwrites the earlier selection. The whole map is then
        // shared by reference with PracticeTestSingleton, so later saves show up there too.
        optionsByIndex.put(position,options);
        PracticeTestSingleton.getInstance().mHashMaparr = optionsByIndex;
        return options;
    }

}
