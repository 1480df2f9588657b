package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.views.MyHorizontalListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The driving-test tab and its question pages, as the tests work them. */
class Pages {

    static final int[] OPTIONS = {R.id.rl_select_a, R.id.rl_select_b, R.id.rl_select_c, R.id.rl_select_d};

    /** The local store of this test's application, empty. */
    static CollectDao store() {
        ReflectionHelpers.setStaticField(CollectDao.class, "instance", null);
        return CollectDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A true/false question as the screens store it (answers as AnswerJsonConverter JSON). */
    static CollectAndWrongTestData row(String id, String type) {
        CollectAndWrongTestData row = new CollectAndWrongTestData();
        row.questionId = id;
        row.type = type;
        row.questionContent = "题目" + id;
        row.answerCount = "1";
        row.imageWidth = row.imageHeight = "0";
        row.answers = "{\"answers\":[{\"choice\":\"A\",\"answerId\":\"" + id + "1\",\"answerContent\":\"正确\"},"
                + "{\"choice\":\"B\",\"answerId\":\"" + id + "2\",\"answerContent\":\"错误\"}]}";
        row.isCorrect = "{\"isCorrect\":[{\"choice\":\"A\",\"answerId\":\"" + id + "1\"}]}";
        return row;
    }

    /** MainActivity on its driving-test tab (subject one, or subject two after the right tab), loaded. */
    static MainActivity tab(boolean subjectTwo) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_test_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (subjectTwo) {
            main.findViewById(R.id.rl_button_right).performClick();
        }
        final String total = subjectTwo ? "共5道题" : "共6道题";
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.tv_statistics).contains(total);
            }
        });
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    static View page(Activity activity) {
        return ((MyHorizontalListView) activity.findViewById(R.id.hlvSimpleList)).getSelectedView();
    }

    static void waitFor(final Activity activity, final int id, final String value) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return text(activity, id).equals(value) && page(activity) != null;
            }
        });
    }

    /** Swipes the current page's question text to the left (next question). */
    static void swipeLeft(Activity activity) {
        View text = page(activity).findViewById(R.id.linearLayout);
        long t = android.os.SystemClock.uptimeMillis();
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 10, 0));
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 200, 10, 0));
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 50, 10, 0));
    }

    /** The latest toast, once the posted ones are shown. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The correct letters the page shows, e.g. "ABC". */
    static String correct(Activity activity) {
        return ((TextView) page(activity).findViewById(R.id.tv_right_answer)).getText().toString();
    }

    /** Answers the question on the current page, right or wrong, and lets the page move on. */
    static void answer(Activity activity, boolean right) {
        View page = page(activity);
        String letters = correct(activity);
        if (letters.length() > 1) {
            for (char c : (right ? letters : "AD").toCharArray()) {
                page.findViewById(OPTIONS[c - 'A']).performClick();
            }
            page.findViewById(R.id.tv_duanxuan_commit).performClick();
        } else {
            char c = right ? letters.charAt(0) : letters.charAt(0) == 'A' ? 'B' : 'A';
            page.findViewById(OPTIONS[c - 'A']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
