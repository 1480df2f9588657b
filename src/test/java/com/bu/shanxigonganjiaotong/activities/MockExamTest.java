/*
 * Drives the mock exam from start to review under Robolectric against the Backend server.
 * startExam opens the main screen on a subject tab, taps its practice-tests entry and builds
 * SimulatePracticeTestActivity from the intent the main screen started. Tests then answer through
 * the Pages helpers, submit, and build SimulateTestCompliteActivity, and from there
 * LookSimulateTestActivity, each from the intent the previous screen started. The exam controller
 * and the main screen are kept in fields so the teardown can pause the exam and the review test
 * can read the main screen's collected count. Question ids and the emptied paper are read from the
 * shared PracticeTestSingleton.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.OPTIONS;
import static com.bu.shanxigonganjiaotong.activities.Pages.answer;
import static com.bu.shanxigonganjiaotong.activities.Pages.correct;
import static com.bu.shanxigonganjiaotong.activities.Pages.page;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.store;
import static com.bu.shanxigonganjiaotong.activities.Pages.tab;
import static com.bu.shanxigonganjiaotong.activities.Pages.text;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static com.bu.shanxigonganjiaotong.activities.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSingleton;
import com.bu.shanxigonganjiaotong.db.CollectDao;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Jobs 20-22: the mock exam, its result and the review of the paper. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

    /**
     * Set by startExam. JUnit builds a fresh test instance for each test, so this is null unless
     * the current test started an exam.
     */
    private ActivityController<SimulatePracticeTestActivity> exam;
    /**
     * Kept after startExam so a later step can read the collected-question count the main screen
     * shows once the review changes a collection.
     */
    private MainActivity main;

    /**
     * Runs once, before any test of the class, so every exam started below can load its paper from
     * the Backend server.
     */
    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /**
     * Pauses the exam activity after each test that started one. The null check covers tests that
     * never opened an exam.
     */
    @After
    public void stopClock() {
        if (exam != null) {
            exam.pause();
        }
    }

    /**
     * store() runs first, then tab() gives the main screen for the chosen subject. The click makes
     * that screen start the exam, and the intent it started builds and sets up the exam activity.
     * The method waits until the counter shows the first question: subject two has five questions
     * and subject one has six.
     */
    private SimulatePracticeTestActivity startExam(boolean subjectTwo) throws Exception {
        store();
        main = tab(subjectTwo);
        main.findViewById(R.id.ll_practice_tests).performClick();
        exam = Robolectric.buildActivity(SimulatePracticeTestActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(exam.get(), R.id.tv_test_count, subjectTwo ? "1/5" : "1/6");
        return exam.get();
    }

    /** The review page shows its question's analysis. */
    private static boolean analysisShown(LookSimulateTestActivity review) {
        // Reads the question page Pages.page returns. The analysis only counts as shown when its
        // view is visible and its text is not empty.
        TextView analysis = (TextView) page(review).findViewById(R.id.tv_answer_detail);
        return analysis.isShown() && analysis.length() > 0;
    }

    /**
     * Asserts that the latest dialog is showing and carries exactly the given text, then returns
     * it so the caller can press one of its buttons.
     */
    private static Dialog dialog(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(content, ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        return dialog;
    }

    /** Answers the whole paper right, collects the last question by its star, submits with 15:00 left. */
    private static Intent submitAllRight(SimulatePracticeTestActivity activity, int questions) {
        // Every question is answered correctly. After the last answer the index stays on the final
        // question, so the star click below collects that one.
        for (int i = 0; i < questions; i++) {
            answer(activity, true);
        }
        activity.findViewById(R.id.iv_collect).performClick();
        assertEquals("收藏成功", toast());
        // Writing the remaining time straight into the fields makes the used time predictable. A
        // 30-minute subject-two exam with 15:00 left reports 15 minutes and 0 seconds on the
        // result screen.
        activity.minutesLeft = 15;
        activity.secondsLeft = 0;
        activity.findViewById(R.id.tv_jiaojuan).performClick();
        dialog("您要交卷吗？").findViewById(R.id.dialog_sure).performClick();
        // Submitting starts the result screen; its intent is returned for the caller to inspect or
        // build from.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mockExamOfSubjectOne() throws Exception {
        SimulatePracticeTestActivity activity = startExam(false);
        // Only the minutes are compared, so whatever the seconds show at start does not matter.
        assertTrue(text(activity, R.id.tv_time_right).startsWith("44:"));

        // Back opens the quit dialog; "continue" keeps the exam
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog("您要结束本次模拟答题吗？").findViewById(R.id.dialog_cancle).performClick();
        // After "continue" the dialog is closed and the exam is not finishing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // 下一题 / 上一题 move one question, as a swipe does
        activity.findViewById(R.id.tv_next_test).performClick();
        waitFor(activity, R.id.tv_test_count, "2/6");
        activity.findViewById(R.id.tv_previous_test).performClick();
        waitFor(activity, R.id.tv_test_count, "1/6");

        for (int i = 0; i < 6; i++) {
            // correct() gives the right answer letters. More than one letter marks a
            // multiple-choice question.
            String letters = correct(activity);
            if (letters.length() > 1) {
                // multiple choice: one pick is refused, nothing is graded
                page(activity).findViewById(OPTIONS[letters.charAt(0) - 'A']).performClick();
                page(activity).findViewById(R.id.tv_duanxuan_commit).performClick();
                assertEquals("最少选两个答案", toast());
                // The counter still shows the same question, so the refused commit did not advance
                // the exam.
                assertEquals((i + 1) + "/6", text(activity, R.id.tv_test_count));
                // The same option is clicked a second time, undoing the single pick, before
                // answer() answers the question.
                page(activity).findViewById(OPTIONS[letters.charAt(0) - 'A']).performClick();
            }
            // i < 5 answers the first five correctly and the sixth wrongly, which gives the five
            // right answers checked next.
            answer(activity, i < 5);
        }
        assertEquals("5题", text(activity, R.id.tv_right));
        // answered to the end (the last one wrong), the index stays on the last question
        activity.findViewById(R.id.rl_collect).performClick();
        assertEquals("收藏成功", toast());
        // Index 5 is the sixth and last question, the one the index rests on after the final
        // answer.
        assertTrue(CollectDao.getInstance(activity).isCollected(PracticeTestSingleton.getInstance().mPracticeDataList.get(5).questionId));
        activity.findViewById(R.id.tv_jiaojuan).performClick();
        dialog("您要交卷吗？").findViewById(R.id.dialog_sure).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimulateTestCompliteActivity.class.getName(), result.getComponent().getClassName());
        // Subject one reports testTag "1" and scores one point for each right answer: five right
        // gives a grade of 5.
        assertEquals("1", result.getStringExtra("testTag"));
        assertEquals(5, result.getIntExtra("grade", -1));
        // Submitting finishes the exam screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeUpOffersSubmitOrLeave() throws Exception {
        final SimulatePracticeTestActivity activity = startExam(true);
        assertTrue(text(activity, R.id.tv_time_right).startsWith("29:"));
        // With 0:01 left, the next tick of the exam clock reaches zero. idleUntil then runs the
        // main looper until a dialog with a content view exists.
        activity.minutesLeft = 0;
        activity.secondsLeft = 1;
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.dialog_content) != null;
            }
        });
        assertEquals("00:00", text(activity, R.id.tv_time_right));
        // 0xFFFF0000 is opaque red, the colour of the clock at 00:00.
        assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.tv_time_right)).getCurrentTextColor());
        // Choosing to leave rather than submit finishes the exam and empties the shared paper.
        dialog("您的答题时间结束,是否提交 试卷?").findViewById(R.id.dialog_cancle).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(PracticeTestSingleton.getInstance().mPracticeDataList.isEmpty());
    }

    @Test
    public void resultGradesSharesAndRetakes() throws Exception {
        Intent result = submitAllRight(startExam(true), 5);
        // Five right answers at two points each gives 10.
        assertEquals(10, result.getIntExtra("grade", -1));   // subject two counts 2 a question
        SimulateTestCompliteActivity done = Robolectric.buildActivity(SimulateTestCompliteActivity.class, result).setup().get();
        assertEquals("10", text(done, R.id.tv_grade));
        assertEquals("15", text(done, R.id.tv_minute));   // 15 of 30 minutes used
        assertEquals("0", text(done, R.id.tv_second));
        assertEquals("小马哥", text(done, R.id.tv_person_name));   // a guest's fallback name
        assertTrue(text(done, R.id.tv_chatter).startsWith("抱歉"));

        // The share button first uploads and then shows a popup, so the test waits until the popup
        // is up before reading shareUrl.
        done.findViewById(R.id.rl_next_button).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return popup() != null && popup().isShowing();
            }
        });
        // Cuts shareUrl at "Uploads/" to get the path the server stored the result picture under,
        // and asserts the server holds that file.
        String photo = done.shareUrl.substring(done.shareUrl.indexOf("Uploads/"));
        assertNotNull(Backend.server().file(photo));
        popup().getContentView().findViewById(R.id.ll_wei_xin_btn).performClick();
        // The share button starts a chooser. The wrapped send intent's text must end with a
        // newline and the share URL.
        Intent sent = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + done.shareUrl));

        done.findViewById(R.id.ll_do_again).performClick();
        Intent again = shadowOf(done).getNextStartedActivity();
        assertEquals(SimulatePracticeTestActivity.class.getName(), again.getComponent().getClassName());
        // A retake starts a new exam with testTag "2", the same subject, and the old paper is
        // cleared.
        assertEquals("2", again.getStringExtra("testTag"));
        assertTrue(PracticeTestSingleton.getInstance().mPracticeDataList.isEmpty());

        // pass mark 90
        done = Robolectric.buildActivity(SimulateTestCompliteActivity.class, result.putExtra("grade", 90)).setup().get();
        assertTrue(text(done, R.id.tv_chatter).startsWith("大侠好厉害"));
        done = Robolectric.buildActivity(SimulateTestCompliteActivity.class, result.putExtra("grade", 89)).setup().get();
        assertTrue(text(done, R.id.tv_chatter).startsWith("抱歉"));

        // Back resets the paper and leaves the result
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key finishes the result screen.
        assertTrue(done.isFinishing());
    }

    @Test
    public void reviewShowsTheAnsweredPaper() throws Exception {
        SimulatePracticeTestActivity activity = startExam(false);
        // The first question is answered right, the second wrong, and the rest are left open. That
        // gives one right, one wrong and unanswered grid cells from the third onward.
        answer(activity, true);
        answer(activity, false);
        activity.findViewById(R.id.tv_jiaojuan).performClick();
        dialog("您要交卷吗？").findViewById(R.id.dialog_sure).performClick();
        SimulateTestCompliteActivity done = Robolectric.buildActivity(SimulateTestCompliteActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        done.findViewById(R.id.ll_look_test).performClick();
        LookSimulateTestActivity review = Robolectric.buildActivity(LookSimulateTestActivity.class,
                shadowOf(done).getNextStartedActivity()).setup().get();
        waitFor(review, R.id.tv_test_count_look, "1/6");
        assertTrue(analysisShown(review));
        assertEquals("1", text(review, R.id.tv_right));
        assertEquals("1", text(review, R.id.tv_wrong));
        GridView grid = (GridView) review.findViewById(R.id.gridview);
        // Expected cell images for the first three questions: right, wrong, unanswered.
        int[] states = {R.mipmap.pic_girdview_right, R.mipmap.pic_girdview_wrong, R.mipmap.pic_girdview_no_answer};
        for (int i = 0; i < 3; i++) {
            // Asks the adapter for a fresh cell view at each position instead of reading the
            // grid's on-screen children.
            ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_gridView_background);
            assertEquals(states[i], shadowOf(cell.getDrawable()).getCreatedFromResId());
        }

        review.findViewById(R.id.tv_next_test).performClick();
        waitFor(review, R.id.tv_test_count_look, "2/6");
        // The question text begins with its number, so "2、" proves the second question is on
        // screen.
        assertTrue(((TextView) page(review).findViewById(R.id.tv_test_content)).getText().toString().startsWith("2、"));
        assertTrue(analysisShown(review));   // a wrongly answered one too
        int wrongPicks = 0;   // the option picked wrongly in the exam shows as wrong
        int[] icons = {R.id.iv_select_a, R.id.iv_select_b, R.id.iv_select_c, R.id.iv_select_d};
        int[] wrongIcons = {R.mipmap.pic_select_wrong_a, R.mipmap.pic_select_wrong_b, R.mipmap.pic_select_wrong_c, R.mipmap.pic_select_wrong_d};
        // Counts the option icons drawn with the wrong-answer image. The pick made in the exam
        // must show as at least one of them.
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) page(review).findViewById(icons[i]);
            wrongPicks += shadowOf(icon.getDrawable()).getCreatedFromResId() == wrongIcons[i] ? 1 : 0;
        }
        assertTrue(wrongPicks > 0);
        review.findViewById(R.id.tv_previous_test).performClick();
        waitFor(review, R.id.tv_test_count_look, "1/6");
        // Clicks grid cell 5, which jumps to the sixth question.
        grid.performItemClick(null, 5, 5);
        waitFor(review, R.id.tv_test_count_look, "6/6");
        review.findViewById(R.id.tv_next_test).performClick();   // stays on the last question

        // collecting and uncollecting it: the overview's count follows
        String id = PracticeTestSingleton.getInstance().mPracticeDataList.get(5).questionId;
        CollectDao dao = CollectDao.getInstance(review);
        review.findViewById(R.id.rl_collect_look).performClick();
        assertTrue(dao.isCollected(id));
        // Running the main looper lets the main screen update its collected count after the
        // review's collect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(1)", text(main, R.id.tv_test_collect_count));
        // the star follows the question moved to by button or grid cell
        ImageView star = (ImageView) review.findViewById(R.id.iv_collect_look);
        review.findViewById(R.id.tv_previous_test).performClick();
        waitFor(review, R.id.tv_test_count_look, "5/6");
        // The fifth question is not collected, so the star shows the empty image; back on the
        // sixth it shows the filled one.
        assertEquals(R.mipmap.pic_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
        review.findViewById(R.id.tv_next_test).performClick();
        waitFor(review, R.id.tv_test_count_look, "6/6");
        assertEquals(R.mipmap.pic_collect_complete, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Moving by grid cell must update the star in the same way as the buttons do.
        grid.performItemClick(null, 4, 4);
        waitFor(review, R.id.tv_test_count_look, "5/6");
        assertEquals(R.mipmap.pic_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
        grid.performItemClick(null, 5, 5);
        waitFor(review, R.id.tv_test_count_look, "6/6");
        review.findViewById(R.id.rl_collect_look).performClick();
        // Clicking the star on a collected question removes it. The main screen's count drops back
        // to (0) once the looper has run.
        assertFalse(dao.isCollected(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(0)", text(main, R.id.tv_test_collect_count));
    }
}
