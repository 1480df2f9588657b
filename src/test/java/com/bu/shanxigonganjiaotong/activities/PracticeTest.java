/*
 * Robolectric tests of the driving-test tab. Each test seeds the local store through Pages.store
 * and Pages.row, opens the tab or a practice screen through MainActivity clicks, then steps
 * through the questions, answers them and checks both the on-screen counters and the CollectDao
 * records. Question ids such as "101" and the totals of 6 and 5 questions come from the server
 * data. One test adds chapters and questions to the server's lists and removes them again in a
 * finally block, so the other tests still see the original totals.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.OPTIONS;
import static com.bu.shanxigonganjiaotong.activities.Pages.answer;
import static com.bu.shanxigonganjiaotong.activities.Pages.page;
import static com.bu.shanxigonganjiaotong.activities.Pages.row;
import static com.bu.shanxigonganjiaotong.activities.Pages.store;
import static com.bu.shanxigonganjiaotong.activities.Pages.swipeLeft;
import static com.bu.shanxigonganjiaotong.activities.Pages.tab;
import static com.bu.shanxigonganjiaotong.activities.Pages.text;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static com.bu.shanxigonganjiaotong.activities.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.views.MyGridView;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 17-19, 23 and 24: the subject overview, chapter and random practice, collected and wrong questions. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @BeforeClass
    public static void server() {
        // Obtains the server once, before any test runs.
        Backend.server();
    }

    private static String content(android.app.Activity activity) {
        // The question text of the current page, numbering and type tag included.
        return ((TextView) page(activity).findViewById(R.id.tv_test_content)).getText().toString();
    }

    @Test
    public void subjectOverviewShowsStoreCountsServerTotalAndNotice() throws Exception {
        CollectDao dao = store();
        // Seeds one collected and one wrong question for type "1"; the type "2" row counts only
        // for the other subject.
        dao.addCollect(row("101", "1"));
        dao.addWrongTest(row("102", "1"));
        dao.addWrongTest(row("201", "2"));
        MainActivity main = tab(false);
        assertEquals("科目一考试须知", text(main, R.id.tv_practice_tests_notice));
        // The counts come from the store, one subject type at a time, so only the type "1" rows
        // show here.
        assertEquals("(1)", text(main, R.id.tv_test_collect_count));
        assertEquals("(1)", text(main, R.id.tv_wrong_test_count));
        // A fresh store has no records, so all 6 questions count as unanswered.
        assertEquals("统计：共6道题，其中做对0道题，做错0道题,未答6道题", text(main, R.id.tv_statistics));

        main.findViewById(R.id.rl_practice_tests_notice).performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        UserTermActivity terms = Robolectric.buildActivity(UserTermActivity.class, notice).setup().get();
        assertEquals("考试须知", text(terms, R.id.tv_title_bar_text_id));
        // The notice is loaded into the WebView as data, so both its content and its mime type are
        // checked on the last load.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadData().data.contains("90分及以上为合格"));
        assertEquals("text/html; charset=UTF-8", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadData().mimeType);

        // A new MainActivity shows the right-hand tab, where the type "2" rows count: one wrong,
        // none collected.
        main = tab(true);
        assertEquals("科目三考试须知", text(main, R.id.tv_practice_tests_notice));
        assertEquals("(0)", text(main, R.id.tv_test_collect_count));
        assertEquals("(1)", text(main, R.id.tv_wrong_test_count));
    }

    @Test
    public void chapterPracticeRecordsAnswersJumpsAndCollects() throws Exception {
        CollectDao dao = store();
        // The opposite records are seeded so the test can see each answer drop them.
        dao.addWrongRecord(row("101", "1"));
        dao.addRightRecord(row("102", "1"));
        MainActivity main = tab(true);   // subject three shown last: subject one keeps its own total
        main.findViewById(R.id.rl_button_left).performClick();
        main.findViewById(R.id.ll_order_practice).performClick();
        OrderPracticeActivity order = Robolectric.buildActivity(OrderPracticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // waitFor also requires a page, so the first question is on screen before it is answered.
        waitFor(order, R.id.tv_test_count, "1/6");
        assertTrue(content(order).startsWith("1、 [判断题] 驾驶机动车"));

        // right: counted, recorded (its wrong record dropped), next question
        answer(order, true);
        assertEquals("1", text(order, R.id.tv_right_order));
        assertEquals("2/6", text(order, R.id.tv_test_count));
        assertTrue(dao.hasRightRecord("101"));
        assertFalse(dao.hasWrongRecord("101"));
        // wrong: into the wrong book and the wrong record (its right record dropped), stays
        answer(order, false);
        // A wrong answer raises the wrong counter but leaves the index on 2/6.
        assertEquals("1", text(order, R.id.tv_wrong_order));
        assertEquals("2/6", text(order, R.id.tv_test_count));
        assertTrue(dao.hasWrongTest("102") && dao.hasWrongRecord("102"));
        assertFalse(dao.hasRightRecord("102"));
        // Idling lets MainActivity refresh from the store: 101 right and 102 wrong leave 4 of 6
        // unanswered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(1)", text(main, R.id.tv_wrong_test_count));
        assertEquals("统计：共6道题，其中做对1道题，做错1道题,未答4道题", text(main, R.id.tv_statistics));

        swipeLeft(order);
        waitFor(order, R.id.tv_test_count, "3/6");
        assertTrue(content(order).startsWith("3、 [单选题]"));
        // 上一题 / 下一题 move one question, as a swipe does
        order.findViewById(R.id.tv_previous_test).performClick();
        waitFor(order, R.id.tv_test_count, "2/6");
        order.findViewById(R.id.tv_next_test).performClick();
        waitFor(order, R.id.tv_test_count, "3/6");

        // the counter opens the chapter index; question 2 of chapter 2 is question 5
        order.findViewById(R.id.tv_test_count).performClick();
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_bottom_order).getVisibility());
        // One second is given for the chapter index to load and lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ExpandableListView index = (ExpandableListView) order.findViewById(R.id.list);
        assertEquals(2, index.getExpandableListAdapter().getGroupCount());
        // The test takes visible child 3 as chapter 2's grid, and performItemClick at position 1
        // picks its second question.
        MyGridView chapter2 = (MyGridView) index.getChildAt(3).findViewById(R.id.gridview);
        chapter2.performItemClick(chapter2.getChildAt(1), 1, 1);
        waitFor(order, R.id.tv_test_count, "5/6");
        assertTrue(content(order).startsWith("5、 [多选题] 以下哪些属于交通信号"));

        order.findViewById(R.id.rl_collect).performClick();
        // The store is checked before the toast, so both the record and the message are verified
        // for each toggle.
        assertTrue(dao.isCollected("105"));
        assertEquals("收藏成功", toast());
        order.findViewById(R.id.rl_collect).performClick();
        assertFalse(dao.isCollected("105"));
        assertEquals("已取消收藏", toast());

        // a pick made before leaving the multiple choice counts when it is submitted on return
        page(order).findViewById(OPTIONS[0]).performClick();
        order.findViewById(R.id.tv_next_test).performClick();
        waitFor(order, R.id.tv_test_count, "6/6");
        order.findViewById(R.id.tv_previous_test).performClick();
        waitFor(order, R.id.tv_test_count, "5/6");
        // B and C are added to the A picked before leaving; the right counter reaching 2 shows the
        // earlier pick was kept.
        page(order).findViewById(OPTIONS[1]).performClick();
        page(order).findViewById(OPTIONS[2]).performClick();
        page(order).findViewById(R.id.tv_duanxuan_commit).performClick();
        assertEquals("2", text(order, R.id.tv_right_order));
    }

    @Test
    public void chapterPracticeLoadsChaptersPastTheSixth() throws Exception {
        // five more chapters of subject one, a question each: the seventh holds question 11
        Object server = Backend.server();
        // The server's live lists, obtained by reflection, so additions are served directly.
        List<JsonObject> chapters = ReflectionHelpers.getField(server, "chapters");
        List<JsonObject> questions = ReflectionHelpers.getField(server, "questions");
        List<JsonObject> added = new ArrayList<JsonObject>();
        for (int c = 91; c <= 95; c++) {
            // Deep copies of the first chapter and question keep every other field valid; the
            // chapter ids run from 91 to 95 and the question ids from "911" to "951".
            JsonObject chapter = chapters.get(0).deepCopy(), question = questions.get(0).deepCopy();
            chapter.addProperty("chapterId", "" + c);
            question.addProperty("chapterId", "" + c);
            question.addProperty("questionId", c + "1");
            question.addProperty("questionContent", "第" + c + "章的题");
            added.add(chapter);
            added.add(question);
        }
        // Added under the server's monitor; an object with a questionId goes to questions and the
        // rest go to chapters.
        synchronized (server) {
            for (JsonObject o : added) {
                (o.has("questionId") ? questions : chapters).add(o);
            }
        }
        try {
            // Only the reset matters here; the returned store is not used.
            store();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.ll_test_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // 6 original questions plus the 5 added make 11.
                    return text(main, R.id.tv_statistics).contains("共11道题");
                }
            });
            main.findViewById(R.id.ll_order_practice).performClick();
            OrderPracticeActivity order = Robolectric.buildActivity(OrderPracticeActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            waitFor(order, R.id.tv_test_count, "1/11");
            // The next button is used step by step, with a wait at each one, because the later
            // chapters load only as they are reached.
            for (int i = 2; i <= 11; i++) {
                order.findViewById(R.id.tv_next_test).performClick();
                waitFor(order, R.id.tv_test_count, i + "/11");
            }
            assertEquals("11、 [判断题] 第95章的题", content(order));
        } finally {
            // Removed in finally so the other tests keep the original 6 questions even if an
            // assertion fails.
            synchronized (server) {
                chapters.removeAll(added);
                questions.removeAll(added);
            }
        }
    }

    @Test
    public void randomPracticePagesAnswersJumpsAndCollects() throws Exception {
        CollectDao dao = store();
        MainActivity main = tab(false);
        main.findViewById(R.id.ll_random_practice).performClick();
        RandomPracticeActivity random = Robolectric.buildActivity(RandomPracticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(random, R.id.tv_test_count, "1/6");

        answer(random, true);
        assertEquals("1", text(random, R.id.tv_right));
        assertEquals("2/6", text(random, R.id.tv_test_count));
        // Counts are asked for subject 1, the tab opened by tab(false).
        assertEquals(1, dao.getCorrectAnswerCount(1));
        answer(random, false);
        assertEquals("1", text(random, R.id.tv_wrong));
        assertEquals(1, dao.getWrongTestCount(1));
        assertEquals(1, dao.getWrongAnswerCount(1));
        random.findViewById(R.id.tv_next_test).performClick();
        waitFor(random, R.id.tv_test_count, "3/6");
        random.findViewById(R.id.tv_previous_test).performClick();
        waitFor(random, R.id.tv_test_count, "2/6");

        random.findViewById(R.id.tv_test_count).performClick();
        assertEquals(View.VISIBLE, random.findViewById(R.id.ll_bottom).getVisibility());
        GridView grid = (GridView) random.findViewById(R.id.gridview);
        // Grid position 4 is 0-based, so it opens question 5.
        grid.performItemClick(null, 4, 4);
        waitFor(random, R.id.tv_test_count, "5/6");
        assertTrue(content(random).startsWith("5、"));

        random.findViewById(R.id.rl_collect).performClick();
        assertEquals(1, dao.getCollectCount(1));
        random.findViewById(R.id.rl_collect).performClick();
        assertEquals(0, dao.getCollectCount(1));
    }

    @Test
    public void collectedQuestionsAreAnsweredAndUncollectedToNoData() throws Exception {
        CollectDao dao = store();
        // Two collected questions of subject 1, so the screen opens on 1/2.
        dao.addCollect(row("101", "1"));
        dao.addCollect(row("103", "1"));
        MainActivity main = tab(false);
        main.findViewById(R.id.ll_collection).performClick();
        CollectOrWrongActivity collected = Robolectric.buildActivity(CollectOrWrongActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(collected, R.id.tv_test_count, "1/2");
        assertEquals("1、 [判断题] 题目101", content(collected));
        collected.findViewById(R.id.tv_next_test).performClick();
        waitFor(collected, R.id.tv_test_count, "2/2");
        collected.findViewById(R.id.tv_previous_test).performClick();
        waitFor(collected, R.id.tv_test_count, "1/2");

        // A right answer records 101 and moves on to question 2 of 2.
        answer(collected, true);
        assertEquals("1", text(collected, R.id.tv_right));
        assertTrue(dao.hasRightRecord("101"));
        assertEquals("2/2", text(collected, R.id.tv_test_count));

        // In local mode, uncollecting removes the question from the list, leaving 1/1.
        collected.findViewById(R.id.rl_collect).performClick();
        assertEquals("已取消收藏", toast());
        assertFalse(dao.isCollected("103"));
        assertEquals("1/1", text(collected, R.id.tv_test_count));
        collected.findViewById(R.id.rl_collect).performClick();
        assertEquals(0, dao.getCollectCount(1));
        // Once the last question is removed, the screen shows its empty state: the no-data view,
        // 0/0 and no page.
        assertEquals(View.VISIBLE, collected.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("0/0", text(collected, R.id.tv_test_count));
        assertNull(page(collected));

        // network mode (testTag, no KeMu): un-collecting keeps the questions
        CollectOrWrongActivity network = Robolectric.buildActivity(CollectOrWrongActivity.class,
                new Intent(main, CollectOrWrongActivity.class).putExtra("testTag", "1")).setup().get();
        waitFor(network, R.id.tv_test_count, "1/6");
        // Two clicks collect and then uncollect, and the list still holds 6 questions afterwards.
        network.findViewById(R.id.rl_collect).performClick();
        network.findViewById(R.id.rl_collect).performClick();
        assertEquals("已取消收藏", toast());
        network.findViewById(R.id.tv_next_test).performClick();
        waitFor(network, R.id.tv_test_count, "2/6");
    }

    @Test
    public void wrongBookDeletesFromTheStore() throws Exception {
        CollectDao dao = store();
        dao.addWrongTest(row("201", "2"));
        dao.addWrongTest(row("204", "2"));
        MainActivity main = tab(true);
        main.findViewById(R.id.ll_wrong_test).performClick();
        CollectOrWrongActivity wrong = Robolectric.buildActivity(CollectOrWrongActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(wrong, R.id.tv_test_count, "1/2");
        // In the wrong book the rl_collect button deletes, so the delete label shows and the
        // collect icon is hidden.
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, wrong.findViewById(R.id.iv_collect).getVisibility());

        // answered right to the end, the index stays on the last question, which delete removes
        answer(wrong, true);
        answer(wrong, true);
        // After two right answers the index stays on 204, so this click deletes 204.
        wrong.findViewById(R.id.rl_collect).performClick();
        assertEquals("删除成功", toast());
        assertFalse(dao.hasWrongTest("204"));
        assertEquals("1/1", text(wrong, R.id.tv_test_count));
        assertEquals("1、 [判断题] 题目201", content(wrong));
        wrong.findViewById(R.id.rl_collect).performClick();
        assertEquals(0, dao.getWrongTestCount(2));
        assertEquals("0/0", text(wrong, R.id.tv_test_count));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.tv_no_data).getVisibility());
        assertNull(page(wrong));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(0)", text(main, R.id.tv_wrong_test_count));
        // A delete with nothing left gives the failure toast.
        wrong.findViewById(R.id.rl_collect).performClick();
        assertEquals("删除失败", toast());
    }
}
