/*
 * Review screen that pages through a finished paper of questions held in PracticeTestSingleton,
 * without answering or submitting. onCreate reads the "testTag" extra, binds views, and hands the
 * singleton's mPracticeDataList to both a paging question list (LookTextAdapter) and a numbered
 * grid (QuestionGridAdapter). currentIndex is the one shared cursor: the previous/next buttons,
 * swipes reported by the text adapter and grid taps all move it, then schedule the page change and
 * refresh the counter and collect icon. The collect control adds or removes the current question
 * through CollectDao and broadcasts "REFRESHDATA". Leaving goes through a confirm dialog, and
 * onDestroy clears the singleton's counts and maps.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.db.AnswerJsonConverter;
import com.bu.shanxigonganjiaotong.adapter.LookTextAdapter;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSingleton;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeData;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.CustomListview;

import java.util.ArrayList;
import java.util.HashMap;

public class LookSimulateTestActivity extends BaseActivity implements View.OnClickListener{
    private CustomListview questionList;
    private TextView countText;
    private TextView testCount;
    private TextView timeText;
    private TextView submitText;
    private TextView wrongText;
    private TextView rightText;
    private TextView nextButton;
    private TextView previousButton;
    private ImageView collectImage;
    private ImageView collectIcon;
    private RelativeLayout backButton;
    private RelativeLayout expandButton;
    private RelativeLayout collectButtonLayout;
    private RelativeLayout collectLayout;
    private LookTextAdapter textAdapter;
    private CollectDao collectDao;
    /**
     * Zero-based index into practiceList of the question on screen; the counter shows it plus one.
     * Every navigation path checks bounds before changing it, keeping it within 0..size-1 for a
     * non-empty list.
     */
    private int currentIndex = 0;
    /**
     * True while the bottom panel is stretched to near full height by rl_shensuo; a grid tap in
     * that state collapses it and resets this to false.
     */
    private Boolean bottomExpanded = false;
    private LinearLayout bottomLayout;
    private GridView gridView;
    /**
     * stateIcon, itemView and numberText are overwritten on every getView call, so they only ever
     * hold the most recently built grid cell.
     */
    private ImageView stateIcon;
    private View itemView;
    private TextView numberText;
    public QuestionGridAdapter questionGridAdapter;
    /**
     * Replaced inside getView by the singleton's mHashMap; keys are grid positions and values are
     * "1" for right and "2" for wrong.
     */
    private HashMap<Integer,String> answerStates =new HashMap<>();
    /**
     * Created during field initialisation, so it binds to the thread that builds the activity; all
     * delayed page and grid moves are posted through it.
     */
    Handler handler=new Handler();
    public int lastPosition = -1;
    public int savedPosition=-1;
    private AnswerJsonConverter answerConverter = new AnswerJsonConverter();
    /**
     * Replaced in initAdapters by the singleton's own list reference, so the clear in onDestroy
     * empties this list as well.
     */
    private ArrayList<RandomlyPracticeData> practiceList = new ArrayList<>();
    /**
     * Parsed with Integer.parseInt whenever a collection changes, so it must be a numeric string;
     * a missing or non-numeric extra throws there.
     */
    public String testTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_test);
        MyApplication.getInstance().addActivity(this);
        // getStringExtra returns null when the caller supplied no "testTag".
        testTag=getIntent().getStringExtra("testTag");
        // 初始化控件
        initViews();
        // 初始化适配器
        initAdapters();
        // 设置监听器
        setListeners();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared singleton so the next screen that fills it starts from zero counts and
        // empty maps and list.
        PracticeTestSingleton.getInstance().rightCount=0;
        PracticeTestSingleton.getInstance().wrongCount=0;
        PracticeTestSingleton.getInstance().mHashMap.clear();
        PracticeTestSingleton.getInstance().mHashMaparr.clear();
        PracticeTestSingleton.getInstance().mHashMapTwo.clear();
        PracticeTestSingleton.getInstance().mPracticeDataList.clear();
    }

    private void initViews() {
        // Fetched before anything else because initAdapters calls showCollectState, which queries
        // collectDao.
        collectDao = CollectDao.getInstance(this);
        questionList=(CustomListview)findViewById(R.id.hlvSimpleList);
        backButton=(RelativeLayout) findViewById(R.id.rl_back_button);
        expandButton=(RelativeLayout)findViewById(R.id.rl_shensuo);
        countText=(TextView) findViewById(R.id.tv_test_count_look);
        collectLayout=(RelativeLayout) findViewById(R.id.rl_collect_look);
        collectIcon=(ImageView)  findViewById(R.id.iv_collect_look);
        // The shared activity_practice_test layout also serves the answering screens; here the
        // look-mode counter and collect control are shown while the timer, submit text and the
        // other collect widgets are hidden.
        countText.setVisibility(View.VISIBLE);
        collectLayout.setVisibility(View.VISIBLE);
        testCount=(TextView) findViewById(R.id.tv_test_count);
        timeText=(TextView)findViewById(R.id.tv_time_right);
        collectImage=(ImageView)findViewById(R.id.iv_collect);
        collectButtonLayout=(RelativeLayout)findViewById(R.id.rl_collect);
        submitText=(TextView)findViewById(R.id.tv_jiaojuan);
        testCount.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        collectImage.setVisibility(View.GONE);
        collectButtonLayout.setVisibility(View.GONE);
        submitText.setVisibility(View.GONE);
        wrongText=(TextView)findViewById(R.id.tv_wrong);
        rightText=(TextView)findViewById(R.id.tv_right);
        nextButton=(TextView)findViewById(R.id.tv_next_test);
        previousButton=(TextView)findViewById(R.id.tv_previous_test);
        bottomLayout=(LinearLayout) findViewById(R.id.ll_bottom);
        gridView=(GridView) findViewById(R.id.gridview);
        // The right and wrong totals are read once here; nothing on this screen changes them
        // afterwards.
        wrongText.setText(PracticeTestSingleton.getInstance().wrongCount+"");
        rightText.setText(PracticeTestSingleton.getInstance().rightCount+"");
        collectLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
    }

    private void initAdapters() {
            // Takes the singleton's list itself rather than a copy, so both adapters and this
            // activity see the same items.
            practiceList= PracticeTestSingleton.getInstance().mPracticeDataList;
            initTextAdapter();
            if (questionGridAdapter == null) {
                questionGridAdapter = new QuestionGridAdapter(this,practiceList);
            }
            // With currentIndex still 0 this sets the collect icon for the first question.
            showCollectState();
        gridView.setAdapter(questionGridAdapter);
            questionGridAdapter.notifyDataSetChanged();
    }

    private void initTextAdapter() {
        // The counter starts at "1/size" even for an empty list, which would show "1/0".
        countText.setText("  1/" +practiceList.size());
        textAdapter = new LookTextAdapter(this,practiceList,this);
        textAdapter.setTestType("LookTest");
        questionList.setAdapter(textAdapter);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back_button:
                // Uses the same confirm dialog as the hardware back key, so both exits behave
                // alike.
                showExitDialog(true,"1");
                break;
            case R.id.rl_collect_look:
                toggleCollect();
                break;
            case R.id.tv_previous_test:
                // At the first question the previous button does nothing.
                if(currentIndex != 0) {
                currentIndex--;
                // The runnable reads currentIndex when it runs 300 ms later, so several quick taps
                // all end on the latest index rather than each intermediate one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionList.setPage(currentIndex);
                    }
                },300);
                if(currentIndex<practiceList.size())  countText.setText("  " +(currentIndex+1)+"/" +practiceList.size());
                showCollectState();
                // Zero when currentIndex is 5, 11, 17 and so on; for example stepping back from 12
                // to 11 gives (11-5)%6 = 0 and scrolls the grid to 11. Smaller indexes such as 1
                // give -4, so no scroll.
                int selectPos = (currentIndex-5)%6;
                if(selectPos ==0 && currentIndex != 0){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.smoothScrollToPosition(currentIndex);
                        }
                    },100);
                }
            }
                break;
            case R.id.tv_next_test:
                // At the last question the next button does nothing.
                if (currentIndex < practiceList.size() - 1) {
                    currentIndex++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            questionList.setPage(currentIndex);
                        }
                    }, 300);
                    if (currentIndex < practiceList.size())
                        countText.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
                    showCollectState();
                    // Zero when currentIndex is 6, 12, 18 and so on; for example stepping forward
                    // from 5 to 6 gives (6-6)%6 = 0 and scrolls the grid to 6.
                    int selectPos = (currentIndex - 6) % 6;
                    if(selectPos ==0 && currentIndex != 0){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gridView.smoothScrollToPosition(currentIndex);
                            }
                        },100);
                    }
                }
                break;
            case R.id.rl_shensuo:
                // Expanding sets the panel height to the stored "height" value (default 0) minus
                // 75dp, pinned to the bottom, and marks the arrow selected; collapsing returns it
                // to a fixed 80dp.
                if (!bottomExpanded) {
                    expandButton.setSelected(true);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            AppUtils.getInt("height",0) - AppUtils.dpToPx( LookSimulateTestActivity.this, 75));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    bottomLayout.setLayoutParams(layoutParams);
                    bottomLayout.setAnimation(AppUtils.loadPopupAnimation(this));
                    bottomExpanded = true;
                } else {
                    expandButton.setSelected(false);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            AppUtils.dpToPx( LookSimulateTestActivity.this, 80));
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    bottomLayout.setLayoutParams(layoutParams2);
                    bottomExpanded = false;
                }
                break;
        }

    }

    /**
     * Shows the collected icon when the current question is saved in collectDao. It also shows the
     * collected icon when the index is past the list end or the question has no id, so such a
     * question never offers the uncollected state.
     */
    private void showCollectState() {
        if (currentIndex < practiceList.size() && practiceList.get(currentIndex).questionId != null) {
            if (!collectDao.isCollected(practiceList.get(currentIndex).questionId)) {
                collectIcon.setImageResource(R.mipmap.pic_collect);
            } else {
                collectIcon.setImageResource(R.mipmap.pic_collect_complete);
            }
        } else {
            collectIcon.setImageResource(R.mipmap.pic_collect_complete);
        }
    }

    /**
     * Toggles the current question's collection state. The index is used without a bounds check,
     * so this assumes practiceList is not empty.
     */
    private void toggleCollect() {
        if(!collectDao.isCollected(practiceList.get(currentIndex).questionId)){
            RandomlyPracticeData practiceData=practiceList.get(currentIndex);
            CollectAndWrongTestData paperData=new CollectAndWrongTestData();
            // isCorrect and answers go through AnswerJsonConverter into JSON form, and the image
            // sizes are stored as strings, matching the setter types of CollectAndWrongTestData.
            paperData.setIsCorrect(answerConverter.toIsCorrectJson(practiceData.isCorrect));
            paperData.setAnswers(answerConverter.toAnswersJson(practiceData.answers));
            paperData.setImageHeight(practiceData.imageHeight+"");
            paperData.setImageWidth(practiceData.imageWidth+"");
            paperData.setAnalysis(practiceData.analysis);
            paperData.setAnswerCount(practiceData.answerCount);
            paperData.setNum(practiceData.num);
            paperData.setQuestionFilm(practiceData.questionFilm);
            paperData.setQuestionId(practiceData.questionId);
            paperData.setQuestionType(practiceData.questionType);
            paperData.setQuestionImage(practiceData.questionImage);
            paperData.setQuestionContent(practiceData.questionContent);
            paperData.setType(practiceData.type);
           // The record is saved before the broadcast, so receivers that reload on "REFRESHDATA"
           // see the new entry.
           collectDao.addCollect(paperData);
            // 1. 创建Intent对象并指定Action
            Intent refreshIntent = new Intent();
            // Tells listeners of "REFRESHDATA" that collections changed, carrying the test number
            // in "num". Removing a collection below sends the same broadcast.
            refreshIntent.setAction("REFRESHDATA");
            // 2. 添加额外数据
            refreshIntent.putExtra("num", Integer.parseInt(testTag));
            // 3. 发送广播
            sendBroadcast(refreshIntent);
            Toast.makeText(this,"收藏成功",Toast.LENGTH_SHORT).show();
            collectIcon.setImageResource(R.mipmap.pic_collect_complete);
        }else{
            // Removal is by questionId alone, and it also triggers a "REFRESHDATA" broadcast
            // before the icon resets.
            collectDao.deleteCollect(practiceList.get(currentIndex).questionId);
            sendBroadcast(new Intent("REFRESHDATA").putExtra("num", Integer.parseInt(testTag)));
            collectIcon.setImageResource(R.mipmap.pic_collect);
            Toast.makeText(this,"已取消收藏",Toast.LENGTH_SHORT).show();
        }
    }

    private void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the expanded grid collapses the panel to 80dp, jumps the question list
                // with setSelection and scrolls the grid slowly over 1000 ms. A tap on the
                // collapsed grid pages with setPage instead and scrolls it with a 1dp offset.
                if(bottomExpanded) {
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            AppUtils.dpToPx( LookSimulateTestActivity.this, 80));
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    bottomLayout.setLayoutParams(layoutParams2);
                    // The grid position maps one to one onto the question index because both
                    // adapters share practiceList.
                    currentIndex = position;
                    handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionList.setSelection((float) currentIndex);
                    }
                }, 300);

                bottomExpanded = false;
                if(currentIndex<practiceList.size())  countText.setText("  "+(currentIndex+1)+"/" +practiceList.size());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(currentIndex);
                        gridView.smoothScrollToPositionFromTop(currentIndex, AppUtils.dpToPx( LookSimulateTestActivity.this, 3), 1000);
                    }
                },100);
            }else {
                    currentIndex = position;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            questionList.setPage(currentIndex);
                        }
                    }, 300);
                    if (currentIndex < practiceList.size())
                        countText.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(currentIndex);
                            gridView.smoothScrollToPositionFromTop(currentIndex, AppUtils.dpToPx( LookSimulateTestActivity.this, 1));
                        }
                    }, 100);
                }
                // Runs for both branches so the collect icon always follows the tapped question.
                showCollectState();

            }
        });
        // The text adapter reports swipes: Left moves to the next question and Right to the
        // previous one, mirroring the two buttons with the same bounds checks and grid thresholds.
        textAdapter.setScrollListener(new LookTextAdapter.ButtonScrollListener() {
            @Override
            public void onButtonScroll(LookTextAdapter.ButtonScroll direction) {
                switch (direction) {
                    case Left:
                        //下一题
                        if (currentIndex < practiceList.size() - 1) {
                            currentIndex++;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    questionList.setPage(currentIndex);
                                }
                            }, 300);
                            if (currentIndex < practiceList.size())
                                countText.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
                            // Same threshold as the next button: 6, 12, 18 trigger a grid scroll,
                            // here with a 3dp top offset.
                            int selectPos = (currentIndex - 6) % 6;
                            if(selectPos ==0 && currentIndex != 0){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gridView.smoothScrollToPositionFromTop(currentIndex,AppUtils.dpToPx( LookSimulateTestActivity.this, 3));
                                    }
                                },100);
                            }
                            showCollectState();
                        }
                        break;
                    case Right:
                        // At the first question a Right swipe does nothing, and the collect icon
                        // is not refreshed.
                        if (currentIndex != 0) {
                            //上一题
                            if (currentIndex > 0) {
                                currentIndex--;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        questionList.setPage(currentIndex);
                                    }
                                }, 300);
                                if (currentIndex < practiceList.size())
                                    countText.setText("  " + (currentIndex + 1) + "/" + practiceList.size());
                                // Same threshold as the previous button: 5, 11, 17 trigger a grid
                                // scroll.
                                int selectPos = (currentIndex - 5) % 6;
                                if (selectPos == 0 && currentIndex != 0) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            gridView.smoothScrollToPositionFromTop(currentIndex, AppUtils.dpToPx( LookSimulateTestActivity.this, 3));
                                        }
                                    }, 100);
                                }
                            }
                            showCollectState();
                            break;
                        }
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (returns true) and opens the exit dialog instead of
        // finishing; every other key goes to the default handling.
        boolean done = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(true,"1");
        } else {
            done = super.onKeyDown(keyCode, event);
        }
        return done;
    }
    /**
     * Builds the confirm dialog. Only type "1" sets the texts and gives the buttons any effect;
     * any other type leaves the layout's default texts and both buttons do nothing.
     */
    protected void showExitDialog(boolean done,String type) {
        final Dialog dialog = new Dialog(this,
                R.style.dialog);

        dialog.setContentView(R.layout.my_dialog);

        TextView title = ((TextView) dialog.findViewById(R.id.dialog_title));
        TextView text = ((TextView) dialog.findViewById(R.id.dialog_content));
        if(type.equals("1")){
            text.setText("是否退出查看试卷?");
        }
        Button buttonSure = (Button) dialog.findViewById(R.id.dialog_sure);
        Button buttonCancle = (Button) dialog.findViewById(R.id.dialog_cancle);
        if(type.equals("1")){
            buttonSure.setText("退出");
            buttonCancle.setText("取消");
        }
        buttonSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(type.equals("1")){
                    dialog.dismiss();//退出查看试题
                    // Finishing leads to onDestroy, which clears the shared singleton state.
                    finish();
                    }
            }
        });
        buttonCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(type.equals("1")){
                dialog.dismiss();
                }
            }
        });
        // Taps outside the dialog are ignored, so the buttons are the only way out.
        dialog.setCanceledOnTouchOutside(false);
        // Returning done (true from every caller here) consumes every key sent to the dialog,
        // including back, so it cannot be cancelled by key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                       return done;
            }
        });
        dialog.show();
    }
    /**
     * Inner, non-static adapter so it can use the activity's layout inflater and fields. It draws
     * one numbered cell per question with a right, wrong or unanswered marker.
     */
    public class QuestionGridAdapter extends BaseAdapter {
        public ArrayList<RandomlyPracticeData> items;
        public  Context context;

        public QuestionGridAdapter(Context context, ArrayList<RandomlyPracticeData> items) {
            this.items= items;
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
            // The row id is simply the position, matching the Integer keys of mHashMap.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call; convertView is never reused.
            itemView = getLayoutInflater().inflate(R.layout.gridview_test_item, null);
                numberText = (TextView) itemView.findViewById(R.id.tv_test_num);
                stateIcon = (ImageView) itemView.findViewById(R.id.iv_gridView_background);
             // Cells are numbered from 1, so position 0 shows "1", in line with the counter text.
             numberText.setText((position + 1) + "");
                answerStates=PracticeTestSingleton.getInstance().mHashMap;
            String answerState=answerStates.get(position);
            // A missing or empty entry shows the no-answer image. Any non-empty value other than
            // "1" or "2" leaves the layout's default image.
            if(!TextUtils.isEmpty(answerState)){
                    if (answerState.equals("1")) {//正确
                        stateIcon.setImageResource(R.mipmap.pic_girdview_right);
                    } else if (answerState.equals("2")) {//错误
                        stateIcon.setImageResource(R.mipmap.pic_girdview_wrong);
                    }
                }else{
                    //无答案
                    stateIcon.setImageResource(R.mipmap.pic_girdview_no_answer);
                    }
            return itemView;
            }
    }
}
