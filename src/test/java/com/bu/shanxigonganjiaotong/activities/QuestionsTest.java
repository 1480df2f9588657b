/*
 * Exercises the question screens against the shared Backend server. It covers the three-tab list
 * of common questions with paged pull-up loading, opening an answer, asking a question after
 * logging in, reading replies in the grouped history, a post the server refuses, and opening the
 * questions from a reply push. Tests that add rows to the server's asked list do so while holding
 * a lock on the server object, and they take the rows out again in a finally block, so other tests
 * see the list unchanged. Each screen is built from the intent its parent started, and results are
 * awaited with idleUntil or by idling the main looper.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.pull;
import static com.bu.shanxigonganjiaotong.activities.Pages.rows;
import static com.bu.shanxigonganjiaotong.activities.Pages.sendRefused;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Questions and answers: common questions, asking, the reply page and the reply push. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @BeforeClass
    public static void server() {
        // Brings up the shared server before any test in the class sends a request.
        Backend.server();
    }

    @Test
    public void commonQuestionsInThreeTabsPagedOpenTheirAnswer() throws Exception {
        // The test changes this list to change what the screens load, so every change is made
        // while holding the server's lock.
        List<JsonObject> asked = Backend.server().asked();
        List<JsonObject> seeded;
        synchronized (Backend.server()) {
            // A snapshot taken before seeding. The retainAll call in finally uses it to drop every
            // added row.
            seeded = new ArrayList<JsonObject>(asked);
            for (int i = 0; i < 38; i++) {
                JsonObject q = new JsonObject();
                q.addProperty("questionId", String.valueOf(300 + i));
                // The ids run from 300 to 337, with 19 questions of type 1 and 19 of type 3.
                // Together with the rows already there, this is enough to fill a first page of 20
                // and leave one row over in two tabs, which the pull-ups expect.
                q.addProperty("questionType", i < 19 ? "1" : "3");
                q.addProperty("question", "问题" + i);
                asked.add(q);
            }
        }
        QuestionActivity activity;
        try {
            activity = Robolectric.buildActivity(QuestionActivity.class).setup().visible().get();
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            assertEquals(3, pager.getAdapter().getCount());
            String[] firsts = {"机动车检验标志丢失怎么补领？", "发生轻微交通事故怎么处理？", "违章记录多久能查到？"};
            // Tab 1 holds only two questions, so it is never pulled. Tabs 0 and 2 show 20 rows and
            // reach 21 after a pull.
            for (int tab = 2; tab >= 0; tab--) {
                pager.setCurrentItem(tab);
                View page = activity.pages.get(tab).getRootView();
                ListView list = (ListView) page.findViewById(R.id.refresh_list_view);
                rows(list, tab == 1 ? 2 : 20);
                View row = list.getAdapter().getView(0, null, list);
                assertEquals(firsts[tab], ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
                if (tab != 1) {   // pull up at the end of the first page: the next page is appended
                    pullUp(page, list);
                }
            }
            // two tabs away and back: page 0 replaces the list, and pull-up reaches the next page again
            for (int tab = 2; tab >= 0; tab -= 2) {
                // Switches without smooth scrolling, and the step of 2 visits only tabs 2 and 0.
                // Each must show just the first 20 rows again before its pull-up.
                pager.setCurrentItem(tab, false);
                View page = activity.pages.get(tab).getRootView();
                ListView list = (ListView) page.findViewById(R.id.refresh_list_view);
                rows(list, 20);
                pullUp(page, list);
            }
        } finally {
            synchronized (Backend.server()) {
                // Removes the seeded questions even if an assertion above fails, so later tests
                // see only the original list.
                asked.retainAll(seeded);
            }
        }
        // The list has already loaded, so its first row can still be opened after the seeded rows
        // are removed from the server.
        ListView list = (ListView) activity.pages.get(0).getRootView().findViewById(R.id.refresh_list_view);
        // The click goes to the row's inner list_item_main view, which must start
        // QuestionDetailsActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_main).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailsActivity.class.getName(), details.getComponent().getClassName());

        QuestionDetailsActivity page = Robolectric.buildActivity(QuestionDetailsActivity.class, details).setup().get();
        final WebView web = (WebView) page.findViewById(R.id.webView);
        // The answer reaches the WebView later, so the test waits until loadDataWithBaseURL has
        // been called.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertEquals("<p>携带身份证和行驶证到车管所办理补领，也可在网上办理。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("机动车检验标志丢失怎么补领？", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Scrolls to row 19, the last row of a first page of 20. It lets the main looper run for a
     * second so the list settles, then drags the refresh layout by -400 and expects one more row,
     * 21 in all.
     */
    private static void pullUp(View page, ListView list) throws Exception {
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(page.findViewById(R.id.refresh_layout), -400);
        rows(list, 21);
    }

    @Test
    public void askAQuestionAndReadTheReply() throws Exception {
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // Without a login, the ask button leads to LoginActivity and not to QuizActivity.
        questions.findViewById(R.id.rl_next_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
        logIn("13800000001");
        questions.findViewById(R.id.rl_next_button).performClick();
        Intent quizIntent = shadowOf(questions).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quizIntent.getComponent().getClassName());

        // a question of a year ago today (same day of the month) is earlier, not today
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        JsonObject old = new JsonObject();
        old.addProperty("questionId", "299");
        old.addProperty("uid", "1");
        old.addProperty("question", "去年的问题");
        // The time is given in seconds, so the milliseconds are divided by 1000.
        old.addProperty("time", yearAgo.getTimeInMillis() / 1000);
        // Unanswered: status 0 with an empty answer.
        old.addProperty("status", 0);
        old.addProperty("answer", "");
        synchronized (Backend.server()) {
            Backend.server().asked().add(old);
        }
        final QuizActivity quiz;
        try {
            quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().visible().get();
            // The history loads later. A single group means both the year-old question and the
            // answered one fell into the history group.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return quiz.groupTitles.size() == 1;
                }
            });
        } finally {
            synchronized (Backend.server()) {
                // Removed as soon as the screen has loaded, so the reload after the post below no
                // longer includes it.
                Backend.server().asked().remove(old);
            }
        }
        assertEquals("提问历史", quiz.groupTitles.get(0));
        // Two entries: the year-old question and the server's answered question.
        assertEquals(2, quiz.answersByGroup.get(0).size());

        quiz.findViewById(R.id.rl_send_btn).performClick();
        // Idling lets the toast be posted before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((TextView) quiz.findViewById(R.id.et_input_text)).setText("科目三可以预约周末吗？");
        quiz.findViewById(R.id.rl_send_btn).performClick();
        // A successful post reloads the list, which then splits into two groups: the question just
        // asked comes first, then the history.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return quiz.groupTitles.size() == 2;
            }
        });
        assertEquals("亲，小编会在工作日48小时内回复哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("刚刚提问", quiz.groupTitles.get(0));
        assertEquals("科目三可以预约周末吗？", quiz.answersByGroup.get(0).get(0).question);
        assertEquals("驾驶证记满12分怎么办？", quiz.answersByGroup.get(1).get(0).question);

        ExpandableListView list = (ExpandableListView) quiz.findViewById(R.id.lv_expandableListView);
        // the new question, unanswered: "no data"
        QuizDetailsActivity unanswered = openReply(quiz, list, 0);
        assertEquals(View.VISIBLE, unanswered.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, unanswered.findViewById(R.id.webView).getVisibility());
        // the seeded question, answered
        QuizDetailsActivity answered = openReply(quiz, list, 1);
        assertEquals(View.GONE, answered.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("<p>需参加满分学习并通过科目一考试。</p>",
                shadowOf((WebView) answered.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aQuestionThatFailsToPostIsKept() throws Exception {
        logIn("13800000001");
        // Built without an intent. The Pages helper sendRefused then drives the refused post
        // through this screen's window.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        sendRefused(quiz.getWindow().getDecorView(), "科目二可以补考几次？");
    }

    private QuizDetailsActivity openReply(QuizActivity quiz, ExpandableListView list, int group) throws Exception {
        // getPackedPositionForChild(group, 0) names the group's first child, and
        // getFlatListPosition turns that into the row index that performItemClick needs.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(null, position, 0);
        Intent reply = shadowOf(quiz).getNextStartedActivity();
        // The reply screen must receive the clicked question's id under questionIdTag.
        assertEquals(quiz.answersByGroup.get(group).get(0).questionId, reply.getStringExtra("questionIdTag"));
        final QuizDetailsActivity details = Robolectric.buildActivity(QuizDetailsActivity.class, reply).setup().get();
        final WebView web = (WebView) details.findViewById(R.id.webView);
        // Replies are awaited through the WebView's load call whether or not they are answered. So
        // even the unanswered reply, whose WebView is gone, must call loadDataWithBaseURL before
        // this returns.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        return details;
    }

    @Test
    public void replyPushOpensTheQuestions() throws Exception {
        logIn("13800000001");
        // setPackage limits the broadcast to this app's receivers. The extras carry an empty
        // plateNumber and an empty ticketId, and the test expects that push to lead to the
        // questions.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"plateNumber\":\"\",\"ticketId\":\"\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Runs the delivery of the broadcast and whatever the receiver posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is started from the application context, not from an activity, so the intent
        // is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());
    }
}
