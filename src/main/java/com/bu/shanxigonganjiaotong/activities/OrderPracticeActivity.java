/*
 * Runs a sequential-practice screen. It loads a question bank's chapter list, then fetches
 * questions ten at a time for each chapter. It stores each question under a global index in
 * questionsByIndex, which starts out as a table of empty placeholders sized from PracticeTestSize.
 * A horizontal pager shows the questions through RandomPracticeTwoAdapter, which reads
 * currentPosition back through getPosition, and an expandable chapter list lets the user jump to
 * any question. Moving onto a placeholder (one whose num and content are null) works out which
 * chapter and page hold that index and requests that page; when the reply arrives, pageHandler
 * moves the pager to currentPosition. Answers and favourites are written through CollectDao, and
 * each added record or removed favourite is announced with a REFRESHDATA broadcast.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.adapter.ChapterExpandableAdapter;
import com.bu.shanxigonganjiaotong.adapter.RandomPracticeTwoAdapter;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
import com.bu.shanxigonganjiaotong.beans.GetOrderZhangJieData;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSize;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeData;
import com.bu.shanxigonganjiaotong.beans.TestSingleton;
import com.bu.shanxigonganjiaotong.db.AnswerJsonConverter;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.ChapterRequest;
import com.bu.shanxigonganjiaotong.request.RandomPracticeRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.CustomListview;
import com.bu.shanxigonganjiaotong.views.MyHorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 顺序练习
 */

public class OrderPracticeActivity extends BaseActivity implements View.OnClickListener,RandomPracticeTwoAdapter.PositionProvider {
    /**
     * Shows whether the current question is a favourite. It is updated on scroll, after page loads
     * and on collect toggles.
     */
    private ImageView collectIcon;
    /**
     * Hidden in bindViews; this screen uses bottomOrderLayout as its chapter panel instead.
     */
    private LinearLayout bottomLayout;
    private TextView wrongCountView;
    private TextView rightCountView;
    private TextView undoneCountView;
    /**
     * DAO shared by every record method. It holds favourites, right records, wrong records and the
     * wrong-test list, each keyed by questionId.
     */
    private CollectDao questionStore;
    private RelativeLayout shensuoLayout;
    private CustomListview pageList;
    /**
     * Created only once the first page of the first chapter arrives, so the scroll, answer and
     * next/previous paths assume that page has loaded.
     */
    private RandomPracticeTwoAdapter questionAdapter;
    private RelativeLayout backLayout;
    private RelativeLayout collectLayout;
    private TextView nextButton;
    private TextView previousButton;
    private LinearLayout bottomOrderLayout;
    private ExpandableListView chapterList;
    private TextView pageCountView;
    /**
     * Built lazily by setupChapterAdapter and reused on every later call, which only reattaches
     * it.
     */
    public ChapterExpandableAdapter chapterAdapter;
    /**
     * Running totals reported by the adapter. They are not counted here; the undone figure is
     * derived as the total minus these two.
     */
    public int rightCount;
    public int wrongCount;
    /**
     * Bank selector from the launching intent. It indexes PracticeTestSize.testSize, chooses
     * chapterType, and is sent as the "num" extra of every broadcast, so it must parse as an int.
     */
    public String testTag;
    /**
     * 当前页码
     */
    private int currentPosition = 0;
    private Boolean pendingFlag = false;
    /**
     * Created while the activity is constructed on the main thread, so the delayed
     * setupChapterAdapter call runs on the UI thread.
     */
    Handler handler = new Handler();
    public int selectedGroup = -1;
    public int selectedChild = -1;
    private HashMap<Integer, String> answerTexts = new HashMap<>();
    /**
     * Turns a question's isCorrect and answers lists into JSON strings, because the stored records
     * keep them as text.
     */
    private AnswerJsonConverter answerConverter = new AnswerJsonConverter();
    /**
     * Maps a chapterId to the list 0..num-1. The chapter tree uses it for child rows, and a click
     * sums earlier chapters' list sizes to get a global index.
     */
    public HashMap<String, ArrayList<Integer>> chapterIndexes = new HashMap<>();
    public int chapterType;
    /**
     * Holds only the most recently loaded page. Its slot j % 10 maps to a global index in
     * loadQuestions.
     */
    private ArrayList<RandomlyPracticeData> chapterQuestions = new ArrayList<>();
    /**
     * List handed to the question adapter. It starts with one placeholder per question and gains
     * one more placeholder for each page that loads.
     */
    private ArrayList<RandomlyPracticeData> practiceQuestions = new ArrayList<>();
    public int chapterCount;
    /**
     * Global question index to question. It is pre-filled with blank placeholders, so size() is
     * always the bank total and get() never returns null for an index below it. A blank entry is
     * recognised by a null num and a null content.
     */
    private HashMap<Integer, RandomlyPracticeData> questionsByIndex = new HashMap<>();
    /**
     * Written by the background thread in loadQuestions as it walks the chapters.
     */
    public GetOrderZhangJieData currentChapter;
    private  int pendingIndex = -1;
    // 题目加载完成后跳转到当前页
    Handler pageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // All four cases do the same thing: move the pager to currentPosition and refresh the
            // "n/total" counter. A message sent with what 0, which happens when the load had no
            // action or an unknown one, is ignored.
            switch (msg.what) {
                // 答对后跳到下一题
                case 1:
                    pageList.setPage(currentPosition);
                    // Keeps the counter from reading past the bank total, for example "46/55" when
                    // currentPosition is 45 of 55.
                    if (currentPosition < questionsByIndex.size()) {
                        pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                    }
                    break;
                //上一页
                case 2:
                    pageList.setPage(currentPosition);
                    if (currentPosition < questionsByIndex.size()) {
                        pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                    }
                    break;
                //下一页
                case 3:
                    pageList.setPage(currentPosition);
                    if (currentPosition < questionsByIndex.size()) {
                        pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                    }
                    break;
                //OnItemClick
                case 4:
                    pageList.setPage(currentPosition);
                    if (currentPosition < questionsByIndex.size()) {
                        pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills placeholders for the whole bank before any network call, so index-based lookups work
     * at once. It then wires the views and starts the chapter load. The loading dialog stays up
     * until a question page reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_practice);
        MyApplication.getInstance().addActivity(OrderPracticeActivity.this);
        testTag = getIntent().getStringExtra("testTag");
        // This result intent is registered as RESULT_CANCELED before loading starts, so closing
        // the screen early still hands it back to the caller.
        Intent intent = new Intent();
        intent.putExtra("change01","1000");
        // The bank size comes from testSize at index parseInt(testTag). A non-numeric tag throws a
        // NumberFormatException here, and an out-of-range one throws an index exception.
        for (int i = 0; i < PracticeTestSize.getInstance().testSize[Integer.parseInt(testTag)]; i++) {
            questionsByIndex.put(i, new RandomlyPracticeData());
            practiceQuestions.add(new RandomlyPracticeData());
        }
        loadingView.show();
        setResult(RESULT_CANCELED,intent);

        // bindViews must run before loadChapters, because the load callbacks use the views and
        // questionStore.
        bindViews();
        loadChapters();
        // Needs chapterList, which is why it comes after bindViews.
        disableGroupClick();

    }



    @Override
    protected void onResume() {
        // Re-registered on every resume, replacing the earlier listener. The "not collected" icon
        // shows only when the current question has an id and is not stored as a favourite.
        // Placeholders, whose questionId is null, get the completed icon.
        pageList.setOnScrollStateChangedListener(new MyHorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(MyHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                if (currentPosition < questionsByIndex.size()
                        && questionsByIndex.get(currentPosition).questionId != null
                        && !questionStore.isCollected(
                        questionsByIndex.get(currentPosition)
                                .questionId)) {
                    collectIcon.setImageResource(R.mipmap.pic_collect);
                } else {
                    collectIcon.setImageResource(R.mipmap.pic_collect_complete);
                }

            }
        });
        super.onResume();
    }

    /**
     * Looks up every view and attaches this activity as the click handler for the six clickable
     * views. Fetching questionStore here matters because load callbacks and the scroll listener
     * use it.
     */
    private void bindViews() {
        questionStore = CollectDao.getInstance(this);
        pageList = (CustomListview) findViewById(R.id.hlvSimpleList);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back_button);
        shensuoLayout = (RelativeLayout) findViewById(R.id.rl_shensuo_order);
        pageCountView = (TextView) findViewById(R.id.tv_test_count);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectLayout = (RelativeLayout) findViewById(R.id.rl_collect);
        wrongCountView = (TextView) findViewById(R.id.tv_wrong_order);
        rightCountView = (TextView) findViewById(R.id.tv_right_order);
        undoneCountView = (TextView) findViewById(R.id.tv_weida_count_order);
        chapterList = (ExpandableListView) findViewById(R.id.list);
        nextButton = (TextView) findViewById(R.id.tv_next_test);
        previousButton = (TextView) findViewById(R.id.tv_previous_test);
        bottomOrderLayout = (LinearLayout) findViewById(R.id.ll_bottom_order);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        bottomLayout.setVisibility(View.GONE);
        pageCountView.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        shensuoLayout.setOnClickListener(this);
    }

    /**
     * 设置题库类型并加载章节
     */
    public void loadChapters() {
        // 设置章节  
        if (!testTag.equals("") && testTag != null && testTag.equals("1")) {
            chapterType = 1;
        }

        if (!testTag.equals("") && testTag != null && testTag.equals("2")) {
            chapterType = 2;
        }
        // Any tag other than "1" or "2" leaves chapterType at its default 0. That value is passed
        // to the chapter request unchanged.
        final ChapterRequest chapterRequest = new ChapterRequest();
        chapterRequest.fetchChapters(chapterType);
        chapterRequest.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList list) {
                // An empty or null chapter list stops the flow here. No question request is made
                // and the loading dialog shown in onCreate stays up.
                if (list != null && list.size() != 0) {
                    chapters.addAll(list);
                    chapterCount = chapters.size();
                    // 加载题库与题目
                    loadQuestions(chapters.get(0).chapterId, 0, null);
                }
            }

            @Override
            public void onDataStatus(ArrayList list, String message) {

            }
        });
    }

    /**
     * 加载指定章节某一页的题目
     *
     * @param chapterId 章节ID
     * @param pageIndex 页码，每页10题
     * @param action     触发加载的操作
     */
    public void loadQuestions(final String chapterId, final int pageIndex, final String action) {
        final RandomPracticeRequest request = new RandomPracticeRequest();
        // The page size is fixed at 10. pageIndex is the page number inside the chapter, not a
        // global page.
        request.fetchRandomlyPractice(chapterId, pageIndex, 10);
        request.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList list) {
                if (list != null && list.size() != 0) {
                    // Clears the previous page so that chapterQuestions.get(j % 10) only ever
                    // reads this reply.
                    if (chapterQuestions.size() != 0) {
                        chapterQuestions.clear();
                    }
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                    // Runs exactly once, so each loaded page grows the adapter's list by one
                    // placeholder.
                    for (int k = 0; k < 1; k++) {
                        practiceQuestions.add(new RandomlyPracticeData());
                    }
                    chapterQuestions.addAll(list);
                    Log.e("----","argIndex="+pageIndex);
                    // A question's global index is the question count (num) of every earlier
                    // chapter, plus pageIndex*10, plus its place in the page. Example: chapters of
                    // 25 and 30, page 2 of the second chapter gives keys starting at 25 + 20 = 45.
                    // j % 10 gives the page slot because j starts at a multiple of 10 and a page
                    // holds at most 10.
                    for (int i = 0; i < chapters.size(); i++) {
                        if (chapters.get(i).chapterId.equals(chapterId)) {
                            // Branches cover chapter positions 0 to 5 one by one and later ones
                            // with a sum over the earlier chapters. Every num they read must
                            // parse as an integer, or parseInt throws.
                            if (i == 0 && i < chapters.size()) {
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    questionsByIndex.put(j, chapterQuestions.get(j % 10));
                                }
                            } else if (i == 1 && i < chapters.size()) {
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    int k = Integer.parseInt(chapters.get(0).num);
                                    questionsByIndex.put(k + j, chapterQuestions.get(j % 10));
                                }

                            } else if (i == 2 && i < chapters.size()) {
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    int k = Integer.parseInt(chapters.get(1).num);
                                    int l = Integer.parseInt(chapters.get(0).num);
                                    questionsByIndex.put(l + k + j, chapterQuestions.get(j % 10));
                                }

                            } else if (i == 3 && i < chapters.size()) {
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    int k = Integer.parseInt(chapters.get(2).num);
                                    int l = Integer.parseInt(chapters.get(1).num);
                                    int m = Integer.parseInt(chapters.get(0).num);
                                    questionsByIndex.put(m + l + k + j, chapterQuestions.get(j % 10));
                                }

                            } else if (i == 4 && i < chapters.size()) {
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    int k = Integer.parseInt(chapters.get(3).num);
                                    int l = Integer.parseInt(chapters.get(2).num);
                                    int m = Integer.parseInt(chapters.get(1).num);
                                    int n = Integer.parseInt(chapters.get(0).num);
                                    questionsByIndex.put(n + m + l + k + j, chapterQuestions.get(j % 10));
                                }

                            } else if (i == 5 && i < chapters.size()) {
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    int k = Integer.parseInt(chapters.get(4).num);
                                    int l = Integer.parseInt(chapters.get(3).num);
                                    int m = Integer.parseInt(chapters.get(2).num);
                                    int n = Integer.parseInt(chapters.get(1).num);
                                    int q = Integer.parseInt(chapters.get(0).num);
                                    questionsByIndex.put(q + n + m + l + k + j, chapterQuestions.get(j % 10));
                                }

                            } else if (i > 5) {
                                // General case: k is the sum of num over chapters 0..i-1. For
                                // chapters of 25, 30 and 20, the fourth chapter starts at 75.
                                int k = 0;
                                for (int p = 0; p < i; p++) {
                                    k += Integer.parseInt(chapters.get(p).num);
                                }
                                for (int j = pageIndex * 10; j < pageIndex * 10 + chapterQuestions.size(); j++) {
                                    questionsByIndex.put(k + j, chapterQuestions.get(j % 10));
                                }
                            }

                        }
                    }
                    // Only the opening request (page 0 of the first chapter) creates the question
                    // adapter. Every other load assumes both adapters already exist and only
                    // notifies them.
                    if (pageIndex == 0 && chapterId != null && chapterId.equals(chapters.get(0).chapterId)) {
                        setupQuestionAdapter();
                        // 目录适配器的定时创建（1秒）可能晚于第一页返回
                        setupChapterAdapter();
                        if (currentPosition < questionsByIndex.size()
                                && questionsByIndex.get(currentPosition).questionId != null
                                && !questionStore.isCollected(
                                questionsByIndex.get(currentPosition)
                                        .questionId)) {
                            collectIcon.setImageResource(R.mipmap.pic_collect);
                        } else {
                            collectIcon.setImageResource(R.mipmap.pic_collect_complete);
                        }
                    } else {
                        if (currentPosition < questionsByIndex.size()
                                && questionsByIndex.get(currentPosition).questionId != null
                                && !questionStore.isCollected(
                                questionsByIndex.get(currentPosition)
                                        .questionId)) {
                            collectIcon.setImageResource(R.mipmap.pic_collect);
                        } else {
                            collectIcon.setImageResource(R.mipmap.pic_collect_complete);
                        }
                        chapterAdapter.notifyDataSetChanged();
                        questionAdapter.notifyDataSetChanged();
                        // Maps the action to what: "eRight" gives 1, "Right" (previous) gives 2,
                        // "Left" (next) gives 3, and "OnItemClick" gives 4. A null or unmatched
                        // action leaves what at 0.
                        Message message = Message.obtain();
                        if (!TextUtils.isEmpty(action) && action.equals("eRight")) {
                            message.what = 1;
                        } else if (!TextUtils.isEmpty(action) && action.equals("Right")) {
                            message.what = 2;
                        } else if (!TextUtils.isEmpty(action) && action.equals("Left")) {
                            message.what = 3;
                        } else if (!TextUtils.isEmpty(action) && action.equals("OnItemClick")) {
                            message.what = 4;
                        }
                        pageHandler.sendMessage(message);

                    }
                } else if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onDataStatus(ArrayList list, String message) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                AppUtils.showToast("请检查您的网络！");
                finish();
            }
        });
        // 获取每个章节的节数  
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < chapterCount; i++) {
                    currentChapter = chapters.get(i);

                    if (currentChapter != null) {
                        ArrayList<Integer> indexNumbers = new ArrayList<Integer>();
                        int number = Integer.parseInt(currentChapter.num);

                        for (int j = 0; j < number; j++) {
                            indexNumbers.add(j);
                        }

                        chapterIndexes.put("" + currentChapter.chapterId, indexNumbers);
                    }
                }
            }
        }).start();

        // Rebuilds the chapter tree one second later, so chapterIndexes is usually filled by then.
        // Nothing waits for the thread, and every page load schedules another call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupChapterAdapter();
            }
        }, 1000);
    }

    /**
     * 初始化目录获取适配器
     */
    public void setupChapterAdapter() {
        // The adapter is created once. setAdapter and the click listener are reapplied on each
        // call, which the delayed call from every page load triggers.
        if (chapterAdapter == null) {
            chapterAdapter = new ChapterExpandableAdapter(this, chapters, chapterIndexes, chapterList);
        }
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setClickListener(new ChapterExpandableAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int childIndex, int groupIndex) {
                // indexBuffer collects every earlier chapter's index list only to count them. For
                // chapters of 25 and 30, group 1 child 22 gives 25 + 22 = 47.
                for (int i = 0; i < groupIndex; i++) {
                    if (chapters.get(i) != null && chapters.get(i).chapterId != null
                            && chapterIndexes.get(chapters.get(i).chapterId) != null && chapterIndexes.get(chapters.get(i).chapterId).size() != 0) {
                        indexBuffer.addAll(chapterIndexes.get(chapters.get(i).chapterId));
                    }
                }
                // Closes the chapter panel so the chosen question is visible.
                bottomOrderLayout.setVisibility(View.INVISIBLE);
                // 开始计算所点击的题目在该章节的节的哪一页上
                currentPosition = indexBuffer.size() + childIndex;
                // Cleared so the next click starts counting from zero.
                indexBuffer.clear();
                // Index 0 is filled by the first request in loadChapters, so it is never fetched
                // here.
                if (currentPosition != 0 && questionsByIndex.get(currentPosition).getNum() == null
                        && questionsByIndex.get(currentPosition).getQuestionContent() == null) {
                    loadingView.show();
                    int a = 0;
                    int b= 0;
                    int c = 0;
                    int d = 0;
                    int e = 0;
                    int f = 0;
                    // d is the running end of each chapter. a and b keep the previous end, and f
                    // counts the chapters whose end is at or after currentPosition+1, so
                    // chapters.size()-f is the chapter that holds the index. e is the page inside
                    // that chapter. Example with chapters of 25 and 30 and currentPosition 47: the
                    // first pass sets a=b=25; the second gives f=1 and e=(47-25)/10=2, so page 2
                    // of chapter 1 (keys 45 to 54) is requested.
                    for (int i = 0; i < chapters.size(); i++) {
                        d = d + Integer.parseInt(chapters.get(i).num);
                        if(currentPosition + 1 > d) {
                            a = d ;
                        } else if (currentPosition + 1 < d) {
                            f++;
                            if(c == 0 && currentPosition - b>0 ) {
                                e = (currentPosition - b) / 10;
                            }
                        } else if (currentPosition + 1 == d) {
                            c++;
                            f++;
                            e = (currentPosition - a) / 10;
                        }
                        b = d;
                    }

                    // f stays 0 only when the index lies past the sum of every chapter's num. The
                    // else branch then falls back to the last chapter.
                    if(f != 0) {
                        String ID = chapters.get(chapters.size() - f).chapterId;
                        loadQuestions(ID, e, "OnItemClick");
                    }
                    else {
                        String ID = chapters.get(chapters.size() - f -1).chapterId;
                        loadQuestions(ID, e, "OnItemClick");
                    }
                }
                else {
                    // The question is already loaded, so the pager jumps directly without a
                    // request.
                    pageList.setSelection((float) currentPosition);
                    questionAdapter.notifyDataSetChanged();
                    if (currentPosition < questionsByIndex.size()) {
                        pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                    }
                }

            }
        });
    }
    public ArrayList<GetOrderZhangJieData> chapters = new ArrayList<>();
    private ArrayList<Integer> indexBuffer = new ArrayList<>();

    /**
     * 题目主页面的适配器
     */
    private void setupQuestionAdapter() {
        // The counter starts at 1 because currentPosition is still 0 when the first page builds
        // the adapter.
        pageCountView.setText("  1/" + questionsByIndex.size());
        // The adapter gets both the placeholder list and the index map. Passing this as
        // PositionProvider lets it ask for currentPosition.
        questionAdapter = new RandomPracticeTwoAdapter(this, practiceQuestions,this,questionsByIndex);
        questionAdapter.setPositionProvider(this);
        pageList.setAdapter(questionAdapter);
        questionAdapter.setClickListener(new RandomPracticeTwoAdapter.ClickListener() {
            @Override
            public void onAnswerClick(
                    RandomPracticeTwoAdapter.ButtonClick clickType, int answerCounts,
                    int resultPosition) {
                switch (clickType) {
                    case eRight:
                        //答对的回调
                        rightCount = answerCounts;
                        rightCountView.setText(rightCount + "");
                        undoneCountView.setText(questionsByIndex.size() - rightCount - wrongCount + "");

                        // Stored 1-based in the shared singleton. onDestroy resets it to -1.
                        TestSingleton.getInstance().mGridViewitemBackGroundRight = resultPosition + 1;

                        // Must run before currentPosition++ because it reads the question at
                        // currentPosition, which is the one just answered.
                        recordRightAnswer();
                        // On the last question the position stays put and no request is made.
                        if (currentPosition < questionsByIndex.size() - 1) {
                            currentPosition++;
                            if (currentPosition != 0 && questionsByIndex.get(currentPosition).getNum() == null
                                    && questionsByIndex.get(currentPosition).getQuestionContent() == null) {
                                loadingView.show();
                                int b= 0;
                                int c = 0;
                                int d = 0;
                                int e = 0;
                                int f = 0;
                                // Same chapter search as a chapter-list click, but moving forward.
                                // e is (offset + 1) / 10, so landing on index 35 in a chapter that
                                // starts at 25 gives (10 + 1) / 10 = 1, which is page 1 (keys 35
                                // to 44). currentPosition equal to a chapter end means it is the
                                // first question of the next chapter; c then blocks further
                                // updates and keeps page 0.
                                for (int i = 0; i < chapters.size(); i++) {
                                    d = d + Integer.parseInt(chapters.get(i).num);
                                    if(currentPosition  < d) {
                                        f++;
                                        if(c == 0 && currentPosition - b>0 ) {
                                            e = (currentPosition - b + 1) / 10;
                                        }
                                    } else if (currentPosition  == d) {
                                        c++;
                                        e = 0;
                                    }
                                    b = d;
                                }

                                if(f != 0) {
                                    String ID = chapters.get(chapters.size() - f).chapterId;
                                    loadQuestions(ID, e, "eRight");
                                }
                                else {
                                    String ID = chapters.get(chapters.size() - f -1).chapterId;
                                    loadQuestions(ID, e, "eRight");
                                }

                            } else {
                                pageList.setPage(currentPosition);
                                questionAdapter.notifyDataSetChanged();
                                if (currentPosition < questionsByIndex.size()) {
                                    pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                                }
                                chapterAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    // A wrong answer does not advance the pager. It only records the question and
                    // refreshes the chapter tree.
                    case eError:
                        //答错的回调
                        wrongCount = answerCounts;
                        wrongCountView.setText(wrongCount + "");
                        undoneCountView.setText(questionsByIndex.size() - rightCount - wrongCount + "");
                        TestSingleton.getInstance().mGridViewitemBackGroundError = resultPosition + 1;
                        // Two separate stores: the wrong-test list below, and the wrong record,
                        // which replaces any right record.
                        recordWrongAnswer();
                        recordWrongAndUnmark();
                        chapterAdapter.notifyDataSetChanged();
                        break;
                }

            }
        });
        questionAdapter.setScrollListener(new RandomPracticeTwoAdapter.ScrollListener() {
            @Override
            public void onButtonScroll(RandomPracticeTwoAdapter.ButtonScroll scrollType) {
                switch (scrollType) {
                    // Left is the "next question" direction. The next button sends it as well.
                    case Left:
                        if (currentPosition < questionsByIndex.size() - 1) {
                            currentPosition++;
                            if (currentPosition != 0 && questionsByIndex.get(currentPosition).getNum() == null
                                    && questionsByIndex.get(currentPosition).getQuestionContent() == null) {
                                loadingView.show();
                                int b= 0;
                                int c = 0;
                                int d = 0;
                                int e = 0;
                                int f = 0;
                                for (int i = 0; i < chapters.size(); i++) {
                                    d = d + Integer.parseInt(chapters.get(i).num);
                                    if(currentPosition < d) {
                                        f++;
                                        if(c == 0 && currentPosition - b>0 ) {
                                            // Same forward search as a right answer: with chapters
                                            // of 25 and 30, index 25 hits the end of chapter 0 and
                                            // gives page 0 of chapter 1.
                                            e = (currentPosition - b + 1) / 10;
                                        }
                                    } else if (currentPosition == d) {
                                        c++;
                                        e = 0;
                                    }
                                    b = d;
                                }

                                if(f != 0) {
                                    String ID = chapters.get(chapters.size() - f).chapterId;
                                    loadQuestions(ID, e, "Left");
                                }
                                else {
                                    String ID = chapters.get(chapters.size() - f -1).chapterId;
                                    loadQuestions(ID, e, "Left");
                                }
                            } else {
                                pageList.setPage(currentPosition);
                                questionAdapter.notifyDataSetChanged();
                                if (currentPosition < questionsByIndex.size()) {
                                    pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                                }
                            }
                        }

                        break;
                    // Right is the "previous question" direction and does nothing at index 0.
                    case Right:
                        if (currentPosition != 0 && currentPosition > 0) {
                            currentPosition--;
                            if (currentPosition != 0 && questionsByIndex.get(currentPosition).getNum() == null
                                    && questionsByIndex.get(currentPosition).getQuestionContent() == null) {
                                loadingView.show();
                                int b= 0;
                                int c = 0;
                                int d = 0;
                                int e = 0;
                                int f = 0;
                                for (int i = 0; i < chapters.size(); i++) {
                                    d = d + Integer.parseInt(chapters.get(i).num);
                                    if(currentPosition < d) {
                                        f++;
                                        if(c == 0 && currentPosition - b>0 ) {
                                            // Moving back uses (offset - 1) / 10. Landing on index
                                            // 34 in a chapter that starts at 25 gives (9 - 1) / 10
                                            // = 0, which is page 0 (keys 25 to 34).
                                            e = (currentPosition - b - 1) / 10;
                                        }
                                    } else if (currentPosition == d) {
                                        c++;
                                        e = 0;
                                    }
                                    b = d;
                                }

                                if(f != 0) {
                                    String ID = chapters.get(chapters.size() - f).chapterId;
                                    loadQuestions(ID, e, "Right");
                                }
                                else {
                                    String ID = chapters.get(chapters.size() - f -1).chapterId;
                                    loadQuestions(ID, e, "Right");
                                }
                            } else {
                                pageList.setPage(currentPosition);
                                questionAdapter.notifyDataSetChanged();
                                if (currentPosition < questionsByIndex.size()) {
                                    pageCountView.setText("  " + (currentPosition + 1) + "/" + questionsByIndex.size());
                                }
                                chapterAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_button:
                finish();
                break;

            case R.id.tv_test_count:
                // Tapping the "n/total" counter opens the chapter panel; rl_shensuo_order closes
                // it.
                bottomOrderLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_collect://收藏
                collectQuestion();
                break;

            case R.id.tv_next_test:
                // The buttons call the adapter's scroll listener directly, so a button press takes
                // the same path as a swipe.
                questionAdapter.scrollListener.onButtonScroll(RandomPracticeTwoAdapter.ButtonScroll.Left);
                break;

            case R.id.tv_previous_test:
                questionAdapter.scrollListener.onButtonScroll(RandomPracticeTwoAdapter.ButtonScroll.Right);
                break;

            case R.id.rl_shensuo_order:
                bottomOrderLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 添加、取消收藏
     */
    private void collectQuestion() {
        // Toggles the favourite. If the current question is not stored, a full copy is saved;
        // otherwise it is deleted. Both paths broadcast REFRESHDATA with the bank number.
        if (currentPosition < questionsByIndex.size()
                && !questionStore.isCollected(
                questionsByIndex.get(currentPosition).questionId)) {
            //收藏
            RandomlyPracticeData question = questionsByIndex.get(currentPosition);
            CollectAndWrongTestData collect = new CollectAndWrongTestData();
            // Lists are stored as JSON text, and image sizes as strings.
            collect.setIsCorrect(answerConverter.toIsCorrectJson(question.isCorrect));
            collect.setAnswers(answerConverter.toAnswersJson(question.answers));
            collect.setImageHeight(question.imageHeight + "");
            collect.setImageWidth(question.imageWidth + "");
            collect.setAnalysis(question.analysis);
            collect.setAnswerCount(question.answerCount);
            collect.setNum(question.num);
            collect.setQuestionFilm(question.questionFilm);
            collect.setQuestionId(question.questionId);
            collect.setQuestionType(question.questionType);
            collect.setQuestionImage(question.questionImage);
            collect.setQuestionContent(question.questionContent);
            collect.setType(question.type);
            questionStore.addCollect(collect);
            Intent intent = new Intent();
            intent.setAction("REFRESHDATA");
            intent.putExtra("num", Integer.parseInt(testTag));
            sendBroadcast(intent);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            collectIcon.setImageResource(R.mipmap.pic_collect_complete);

        } else if ( currentPosition < questionsByIndex.size()
                && questionStore.isCollected(
                questionsByIndex.get(currentPosition).questionId)) {
            questionStore.deleteCollect(questionsByIndex.get(currentPosition).questionId);
            Intent intent = new Intent();
            intent.setAction("REFRESHDATA");
            intent.putExtra("num", Integer.parseInt(testTag));
            sendBroadcast(intent);
            collectIcon.setImageResource(R.mipmap.pic_collect);
            Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 记录答对的题目，并取消其错题标记
     */
    private void recordRightAnswer() {


        // Only the first right answer for a question is stored. That record keeps just the type
        // and questionId, and no broadcast is sent when it already exists.
        if (currentPosition < questionsByIndex.size()
                && !questionStore.hasRightRecord(
                questionsByIndex.get(currentPosition).questionId)) {
            RandomlyPracticeData question = questionsByIndex.get(currentPosition);
            CollectAndWrongTestData collect = new CollectAndWrongTestData();
            collect.setType(question.type);
            collect.setQuestionId(question.questionId);
            questionStore.addRightRecord(collect);
            // Removes any wrong record for the question, so a question is never held as both right
            // and wrong.
            cancelWrongMark(questionsByIndex.get(currentPosition)
                    .questionId);
            Intent intent = new Intent();
            intent.setAction("REFRESHDATA");
            intent.putExtra("num", Integer.parseInt(testTag));
            sendBroadcast(intent);
        }
    }

    private void recordWrongAnswer() {

        // Adds the full question to the wrong-test list once. cancelWrongMark deletes wrong
        // records, not this entry, so a later right answer leaves it in place.
        if (currentPosition < questionsByIndex.size()
                && !questionStore.hasWrongTest(
                questionsByIndex.get(currentPosition).questionId)) {
            RandomlyPracticeData question = questionsByIndex.get(currentPosition);
            CollectAndWrongTestData collect = new CollectAndWrongTestData();
            collect.setIsCorrect(answerConverter.toIsCorrectJson(question.isCorrect));
            collect.setAnswers(answerConverter.toAnswersJson(question.answers));
            collect.setImageHeight(question.imageHeight + "");
            collect.setImageWidth(question.imageWidth + "");
            collect.setAnalysis(question.analysis);
            collect.setAnswerCount(question.answerCount);
            collect.setNum(question.num);
            collect.setQuestionFilm(question.questionFilm);
            collect.setQuestionId(question.questionId);
            collect.setQuestionType(question.questionType);
            collect.setQuestionImage(question.questionImage);
            collect.setQuestionContent(question.questionContent);
            collect.setType(question.type);
            questionStore.addWrongTest(collect);
            Intent intent = new Intent();
            intent.setAction("REFRESHDATA");
            intent.putExtra("num", Integer.parseInt(testTag));
            sendBroadcast(intent);
        }
    }

    private void recordWrongAndUnmark() {

        // Adds a wrong record once, then clears any right record. It mirrors recordRightAnswer,
        // keeping the two marks exclusive.
        if (currentPosition < questionsByIndex.size()
                && !questionStore.hasWrongRecord(
                questionsByIndex.get(currentPosition).questionId)) {
            RandomlyPracticeData question = questionsByIndex.get(currentPosition);
            CollectAndWrongTestData collect = new CollectAndWrongTestData();
            collect.setIsCorrect(answerConverter.toIsCorrectJson(question.isCorrect));
            collect.setAnswers(answerConverter.toAnswersJson(question.answers));
            collect.setImageHeight(question.imageHeight + "");
            collect.setImageWidth(question.imageWidth + "");
            collect.setAnalysis(question.analysis);
            collect.setAnswerCount(question.answerCount);
            collect.setNum(question.num);
            collect.setQuestionFilm(question.questionFilm);
            collect.setQuestionId(question.questionId);
            collect.setQuestionType(question.questionType);
            collect.setQuestionImage(question.questionImage);
            collect.setQuestionContent(question.questionContent);
            collect.setType(question.type);
            questionStore.addWrongRecord(collect);
            cancelRightMark(questionsByIndex.get(currentPosition)
                    .questionId);
            Intent intent = new Intent();
            intent.setAction("REFRESHDATA");
            intent.putExtra("num", Integer.parseInt(testTag));
            sendBroadcast(intent);
        }
    }

    /**
     * 取消错题
     */
    public void cancelWrongMark(String questionID) {
        // Deletes only when a wrong record exists. The currentPosition guard does not involve
        // questionID, which callers pass in.
        if (currentPosition < questionsByIndex.size()
                && questionStore.hasWrongRecord(questionID)) {
            questionStore.deleteWrongRecord(questionID);
        }
    }

    /**
     * 取消对题
     */
    public void cancelRightMark(String questionID) {
        if (currentPosition < questionsByIndex.size()
                && questionStore.hasRightRecord(questionID)) {
            questionStore.deleteRightRecord(questionID);
        }
    }


    /**
     * 禁止目录点击来收缩开关状态
     */
    private void disableGroupClick() {
        // Returning true consumes the group tap, so the list's own expand and collapse on click
        // never runs.
        chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束要清空记录
        TestSingleton.getInstance().mGridViewitemBackGroundError = -1;
        TestSingleton.getInstance().mGridViewitemBackGroundRight = -1;
        TestSingleton.getInstance().mHashMap.clear();
    }

    /**
     * Feeds the adapter the global question index the pager should show. Every move updates
     * currentPosition before the adapter is notified.
     */
    @Override
    public int getPosition() {
        return currentPosition;
    }
}
