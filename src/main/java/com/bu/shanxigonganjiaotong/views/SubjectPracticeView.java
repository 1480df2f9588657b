/*
 * Home panel for one driving-test subject, chosen by the subject string "one" or "two". That
 * string selects subject number 1 or 2 for database queries, the count request and the extras
 * passed to launched activities. The constructor inflates the layout, reads collected, wrong and
 * correct counts from CollectDao, starts the ad request and wires the buttons. The total question
 * count comes from a network request, is posted to messageHandler, and then rewrites the
 * statistics line and the shared PracticeTestSize entry. Ads also arrive asynchronously and are
 * placed through Advertisements, whose clicks open a web view.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.CollectOrWrongActivity;
import com.bu.shanxigonganjiaotong.activities.MainWebViewActivity;
import com.bu.shanxigonganjiaotong.activities.OrderPracticeActivity;
import com.bu.shanxigonganjiaotong.activities.RandomPracticeActivity;
import com.bu.shanxigonganjiaotong.activities.SimulatePracticeTestActivity;
import com.bu.shanxigonganjiaotong.activities.UserTermActivity;
import com.bu.shanxigonganjiaotong.adRotatorComponent.Advertisements;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.bu.shanxigonganjiaotong.beans.PracticeData;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSize;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.request.AdRequest;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.PracticeCountRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectPracticeView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private View rootView;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    private LinearLayout orderPracticeLayout;
    private LinearLayout randomPracticeLayout;
    private LinearLayout practiceTestsLayout;
    private LinearLayout collectionLayout;
    private TextView collectCountText;
    private LinearLayout wrongTestLayout;
    private TextView wrongCountText;
    private LinearLayout statisticsLayout;
    private TextView statisticsText;
    private LinearLayout adContentLayout;
    /**
     * Only "one" and "two" are handled. Any other value leaves texts, counts and ads unset and
     * makes the practice buttons do nothing.
     */
    public String subject;
    /**
     * Size of the wrong-question book shown in brackets. It is read separately from wrongAnswers,
     * which feeds the statistics line.
     */
    private int wrongTestCount;

    //收藏的dao类
    CollectDao repository;
    //收藏试题个数
    public int collectCount;
    //正确试题数
    public int correctAnswers;
    //错误试题数
    public int wrongAnswers;
    //题目总数
    public int totalQuestions;
    //模拟考试题目数
    public int questionCount;

    /**
     * The handler is created with the constructing thread's looper, so the count listener's
     * message is handled on the thread that built this view, where views may be changed.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int questionCount = msg.arg1;
                    // Stores the fresh total in slot 1 for subject one and in slot 2 otherwise,
                    // then redraws the statistics line. For example, 100 total, 60 right and 10
                    // wrong show 30 unanswered.
                    PracticeTestSize.getInstance().testSize[subject.equals("one") ? 1 : 2] = questionCount;
                    statisticsText.setText("统计：共" + questionCount + "道题，其中做对" + correctAnswers + "道题，做错" + wrongAnswers +"道题,未答" +
                            (questionCount - correctAnswers - wrongAnswers) + "道题");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Filled by the ad listener. setupAdView builds the banner JSON in list order, so banner
     * position i reads adList entry i.
     */
    private ArrayList<AdData> adList = new ArrayList<>();
    /**
     * Collects the count responses; the count listener reads only the num of element 0.
     */
    public ArrayList<PracticeData> practiceList = new ArrayList<>();


    public SubjectPracticeView(Context context, String subject) {
        super(context);
        this.context = context;
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }
        this.subject = subject;
        // initViews must run first because it assigns every view field, including adContentLayout
        // used when ads arrive and the click targets.
        initViews();
        loadAds();
        setClickListeners();
    }

    /**
     * Inflates the layout without a parent and adds it as this layout's child. refreshStatistics
     * runs here so the counts show as soon as the view is built.
     */
    private void initViews() {
        rootView = View.inflate(context, R.layout.car_driving_test_one_item, null);
        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_practice_tests_notice);
        noticeText = (TextView) rootView.findViewById(R.id.tv_practice_tests_notice);
        orderPracticeLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_practice);
        randomPracticeLayout = (LinearLayout) rootView.findViewById(R.id.ll_random_practice);
        practiceTestsLayout = (LinearLayout) rootView.findViewById(R.id.ll_practice_tests);
        collectionLayout = (LinearLayout) rootView.findViewById(R.id.ll_collection);
        wrongTestLayout = (LinearLayout) rootView.findViewById(R.id.ll_wrong_test);
        collectCountText = (TextView) rootView.findViewById(R.id.tv_test_collect_count);
        wrongCountText = (TextView) rootView.findViewById(R.id.tv_wrong_test_count);
        statisticsLayout = (LinearLayout) rootView.findViewById(R.id.ll_statistics);
        statisticsText = (TextView) rootView.findViewById(R.id.tv_statistics);
        adContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_ad_content);

        //初始化数据
        repository = CollectDao.getInstance(context);
        refreshStatistics();

        addView(rootView);
    }


    /**
     * Subject one requests ad category "2" and subject two category "3". A null or empty result
     * leaves the ad area empty.
     */
    public void loadAds() {

        AdRequest adRequest = new AdRequest();
        if (subject.equals("one")) {
            adRequest.fetchAds("2");
        } else if (subject.equals("two")) {
            adRequest.fetchAds("3");
        }
        adRequest.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList _list) {
                if (_list != null && _list.size() > 0) {
                    // Results are appended to adList, and the ad view is then built from the whole
                    // list.
                    adList.addAll(_list);
                    setupAdView();
                }
            }
            @Override
            public void onDataStatus(ArrayList result, String code) {
            }
        });
    }

    /**
     * Converts the ads into the JSON form Advertisements takes, one object per ad with the keys
     * head_img and adTitle, and adds the resulting view under adContentLayout.
     */
    private void setupAdView() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < adList.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("head_img", adList.get(i).imageUrl);
                jsonObject.put("adTitle", adList.get(i).adTitle);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Advertisements ads = new Advertisements(context, true, 2000);
        View adView = ads.createView(jsonArray);
        adContentLayout.addView(adView);
        ads.setOnAdClickListener(new Advertisements.AdClickListener() {
            @Override
            public void onAdClick(int position) {
                Intent it = new Intent(context, MainWebViewActivity.class);

                // A click opens the web view only when typetwo is set and there is a URL or
                // content. typetwo "1" passes adUrl and any other value passes the content text,
                // along with the title. Otherwise the click does nothing.
                if ((!TextUtils.isEmpty(adList.get(position).adUrl) || !TextUtils.isEmpty(adList.get(position).content))
                        && !TextUtils.isEmpty(adList.get(position).typetwo)) {
                    if (adList.get(position).typetwo.equals("1")) {
                        it.putExtra("adUrl", adList.get(position).adUrl);
                    } else {
                        it.putExtra("content", adList.get(position).content);
                    }
                    it.putExtra("adTitle", adList.get(position).adTitle);
                    context.startActivity(it);
                }

            }
        });
    }


    private void setClickListeners() {
        noticeLayout.setOnClickListener(this);
        orderPracticeLayout.setOnClickListener(this);
        randomPracticeLayout.setOnClickListener(this);
        practiceTestsLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        wrongTestLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
    }

    /**
     * Reads the counts for subject 1 or 2 from CollectDao and writes the notice title, the
     * bracketed collect and wrong-book counts, and the statistics line. Unanswered is total minus
     * correct minus wrong, so 100, 60 and 10 give 30.
     */
    public void refreshStatistics() {
        if (subject.equals("one")) {
            noticeText.setText("科目一考试须知");

            //查询收藏的个数
            collectCount = repository.getCollectCount(1);
            collectCountText.setText("(" + collectCount + ")");
            //错题库
            wrongTestCount = repository.getWrongTestCount(1);
            wrongAnswers = repository.getWrongAnswerCount(1);
            wrongCountText.setText("(" + (wrongTestCount) + ")");
            //正确答案数
            correctAnswers = repository.getCorrectAnswerCount(1);
            //题目总数
            totalQuestions = loadQuestionCount(1);
            statisticsText.setText("统计：共" + totalQuestions + "道题，其中做对" + correctAnswers + "道题，做错" + wrongAnswers +"道题,未答" +
                    (totalQuestions - correctAnswers -wrongAnswers) + "道题");

        } else if (subject.equals("two")) {
            noticeText.setText("科目三考试须知");
            //查询收藏的个数
            collectCount = repository.getCollectCount(2);
            collectCountText.setText("(" + collectCount + ")");
            //错题库
            wrongAnswers = repository.getWrongAnswerCount(2);
            wrongTestCount = repository.getWrongTestCount(2);
            wrongCountText.setText("(" + (wrongTestCount) + ")");
            //正确答案数
            correctAnswers = repository.getCorrectAnswerCount(2);
            //题目总数
            totalQuestions = loadQuestionCount(2);
            statisticsText.setText("统计：共" + totalQuestions + "道题，其中做对" + correctAnswers + "道题，做错" + wrongAnswers +"道题,未答" +
                    (totalQuestions - correctAnswers - wrongAnswers) + "道题");
        }

    }


    /**
     * Starts an asynchronous count request and returns questionCount as it stands at call time,
     * not the result of this request. When the response has at least one entry, the num of the
     * first stored entry is parsed, and a non-numeric value throws NumberFormatException. The
     * count is then sent to messageHandler with what 1 and the count in arg1. A null or empty
     * response changes nothing.
     */
    public int loadQuestionCount(int keMu){

        PracticeCountRequest request = new PracticeCountRequest();
        request.fetchPracticeCount(keMu);
        request.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList _list) {
                if(_list == null || _list.size() == 0) {
                    return;
                }
                practiceList.addAll(_list);
                questionCount = Integer.parseInt(practiceList.get(0).num);
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = questionCount;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onDataStatus(ArrayList result, String code) {
            }
        });
        return questionCount;
    }

    @Override
    public void onClick(View view) {
        // Practice buttons pass testTag "1" or "2" by subject. The collection button passes KeMu
        // "1" or "2" and the wrong-book button "3" or "4", so one KeMu value encodes both the list
        // kind and the subject.
        switch (view.getId()) {
            case R.id.rl_practice_tests_notice:
                context.startActivity(new Intent(context, UserTermActivity.class).putExtra("terms_kao_shi","kao_shi"));
                break;
            case R.id.ll_order_practice:
                if (subject.equals("one")) {
                    Intent intent = new Intent(context, OrderPracticeActivity.class);
                    intent.putExtra("testTag", "1");
                    context.startActivity(intent);
                } else if (subject.equals("two")) {
                    Intent intent = new Intent(context, OrderPracticeActivity.class);
                    intent.putExtra("testTag", "2");
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_random_practice:
                if (subject.equals("one")) {
                    Intent intent = new Intent(context, RandomPracticeActivity.class);
                    intent.putExtra("testTag", "1");
                    context.startActivity(intent);
                } else if (subject.equals("two")) {
                    Intent intent = new Intent(context, RandomPracticeActivity.class);
                    intent.putExtra("testTag", "2");
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_practice_tests:
                if (subject.equals("one")) {
                    Intent intent = new Intent(context, SimulatePracticeTestActivity.class);
                    intent.putExtra("testTag", "1");
                    context.startActivity(intent);
                } else if (subject.equals("two")) {
                    Intent intent = new Intent(context, SimulatePracticeTestActivity.class);
                    intent.putExtra("testTag", "2");
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_collection:
                if (subject.equals("one")) {
                    Intent intent = new Intent(context, CollectOrWrongActivity.class);
                    intent.putExtra("KeMu", "1");
                    context.startActivity(intent);
                } else if (subject.equals("two")) {
                    Intent intent = new Intent(context, CollectOrWrongActivity.class);
                    intent.putExtra("KeMu", "2");
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_wrong_test:
                if (subject.equals("one")) {
                    Intent intent = new Intent(context, CollectOrWrongActivity.class);
                    intent.putExtra("KeMu", "3");
                    context.startActivity(intent);
                } else if (subject.equals("two")) {
                    Intent intent = new Intent(context, CollectOrWrongActivity.class);
                    intent.putExtra("KeMu", "4");
                    context.startActivity(intent);
                }
                break;
        }
    }
}
