/*
 * Drives the app's screens under Robolectric for the tests: it builds activities, fires clicks and
 * hand-made touch sequences, and waits with Backend.idleUntil on Callables that read view, toast
 * or list state, so each helper returns only once the screen shows the expected result. The main
 * looper is shared by all of them and is idled or advanced explicitly wherever a posted callback
 * has to run first. Some helpers also reach into shared state: the UserSession token, the Backend
 * server's lists (read and edited while holding the server object's monitor) and the CollectDao
 * singleton that store() resets. The driving-test helpers all build on page(), so swipes, answers
 * and content reads always act on the selected question page.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.CollectAndWrongTestData;
import com.bu.shanxigonganjiaotong.db.CollectDao;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.MyHorizontalListView;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The screens as the tests work them: taps, gestures, toasts and lists; the driving-test tab and its question pages. */
public class Pages {

    // ---------------------------------------------------------------- any screen

    /** Checks that the activity started the expected screen (waiting for it) and starts that screen. */
    public static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        // A one-element array lets the anonymous Callable hand the captured intent back, since a
        // captured local must be final.
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes the intent off the shadow's queue, so the
                // assignment keeps it for the checks below; polling repeats until the activity has
                // actually started something.
                return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        // Comparing class names makes a wrong target fail with both names in the message.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Passing the started intent gives the new activity the same extras the app put on it.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    static PersonCenterActivity centre() {
        return Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
    }

    /** A grid icon of the home header (a tap within 1.5 s of the last is dropped: this one counts as later). */
    static void tapIcon(MainActivity main, int position) {
        // Zeroing the static by reflection is what makes the tap count as later; without it, a
        // second tapIcon in one test would be dropped silently.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.gv_view);
        // The click goes to the iv_pic view inside the cell, not the cell itself, and position
        // indexes the grid's current children.
        grid.getChildAt(position).findViewById(R.id.iv_pic).performClick();
    }

    /** The latest toast, once the posted ones are shown. */
    public static String toast() {
        // Idling first runs any posted show() call, so a toast raised from a callback is not
        // missed.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast is this text. */
    public static void toast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that is followed by
                // another never satisfies the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger drag over a pull-to-refresh layout: down (dy > 0, refresh) or up (dy < 0, load more). */
    public static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px inside the edge the finger moves away from; for example, height
        // 800 and dy -400 move the finger from 790 to 390.
        float y = dy > 0 ? 10 : layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Two MOVE steps, at half and then full distance, 10 ms apart, give the layout a
        // continuous drag before the UP at the final point.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Scrolls the list to its last row and pulls the layout up, asking for the next page. */
    static void pullUp(ListView list, View layout) {
        // Selecting the last row puts the list at its end before the upward pull, and the 100 ms
        // idle lets that selection lay out first.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(layout, -400);
    }

    /** A finger held on the row at position (header rows counted) past the long-press time, then lifted. */
    static void longPress(AdapterView<?> list, int position) {
        // setSelection brings the row on screen, and idling lays it out so that getChildAt below
        // finds it.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible position; for example, position 5 with first
        // visible 3 gives child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for twice the long-press timeout lets the pending long-press callback fire while
        // the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        // The UP uses the current uptime, because idleFor has moved the clock forward.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int count(AdapterView<?> list) {
        // Returns 0 until an adapter is set, so rows() can poll before the list loads; the
        // adapter's count includes any header rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Waits until the list holds this many rows (header rows counted). */
    static void rows(final AdapterView<?> list, final int n) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == n;
            }
        });
    }

    /** The text of a view in row position of the list (header rows counted). */
    static String text(AdapterView<?> list, int position, int id) {
        // Builds a fresh row view from the adapter with a null convertView instead of reading an
        // on-screen child, so rows that are off screen can be read too.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Sends the comment and waits until it heads the comment list (row 1, under the detail header). */
    static void send(View screen, final String text) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.refresh_list_view);
        ((EditText) screen.findViewById(R.id.et_input_text)).setText(text);
        screen.findViewById(R.id.rl_send_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count > 1 guard keeps row 1 from being read while only the detail header is
                // present.
                return count(list) > 1 && text.equals(text(list, 1, R.id.tv_hui_fu_content));
            }
        });
    }

    /** Sends a comment for a session that logged in again elsewhere: it is refused and stays in the input. */
    static void sendRefused(View screen, final String text) throws Exception {
        // The old token is saved before logging in again, because logIn returns a new one; the
        // session is then put back to the old token so the send uses it.
        String stale = UserSession.getInstance().userInfo.token;
        String fresh = Backend.logIn(UserSession.getInstance().userInfo.phone).token;
        UserSession.getInstance().userInfo.token = stale;
        final EditText input = (EditText) screen.findViewById(R.id.et_input_text);
        input.setText(text);
        screen.findViewById(R.id.rl_send_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(input.getText().toString());
            }
        });
        // The new token is installed afterwards so that the test's later requests go through.
        UserSession.getInstance().userInfo.token = fresh;
    }

    /**
     * Sends a comment; once the stand-in has stored it, and before the app reads the reply, every
     * comment on that subject (e.g. "high:1") is taken down. Waits until the list shows no comment
     * rows, then puts them back.
     */
    static void sendTakenDown(View screen, String text, String on) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.refresh_list_view);
        // This is the server's live list, obtained by reflection, so removals here are seen by the
        // server.
        List<JsonObject> all = ReflectionHelpers.getField(Backend.server(), "comments");
        List<JsonObject> taken = new ArrayList<JsonObject>();
        // Growth past this size shows that the sent comment has been stored.
        int before = all.size();
        ((EditText) screen.findViewById(R.id.et_input_text)).setText(text);
        screen.findViewById(R.id.rl_send_btn).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        // The test thread busy-polls every 20 ms while the server thread stores the comment.
        while (taken.isEmpty()) {   // the main looper waits meanwhile, so the reload comes after this
            // Every read and edit of the list here holds the server's monitor, so it does not
            // change in the middle of iteration.
            synchronized (Backend.server()) {
                if (all.size() > before) {
                    for (JsonObject c : all) {
                        // Every comment whose "on" matches is collected, older ones included, not
                        // just the new one.
                        if (c.get("on").getAsString().equals(on)) taken.add(c);
                    }
                    // Removing after the loop, not during it, avoids a
                    // ConcurrentModificationException.
                    all.removeAll(taken);
                }
            }
            // Fails the test if nothing is stored within 10 s.
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only header rows left means every comment row is gone from the list.
                return count(list) == list.getHeaderViewsCount();
            }
        });
        synchronized (Backend.server()) {
            // The comments are appended at the end, so their order in the list may differ from
            // before.
            all.addAll(taken);
        }
    }

    /**
     * The move-car tab's list once the tab has its answer: rows (or none) in the list, or the
     * bind-a-plate state. Both loads the tab makes (create and resume) ask the same unchanged list.
     */
    public static ListView moveCarList(final MainActivity main) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // rootView is null until the fragment has created its view, hence the null check
                // first.
                View root = main.moveCarFragment.rootView;
                return root != null && (((ListView) root.findViewById(R.id.refresh_list_view)).getAdapter() != null
                        || root.findViewById(R.id.ll_bind_carNum).getVisibility() == View.VISIBLE);
            }
        });
        // In the bind-plate state this list is returned even though its adapter may still be null.
        return (ListView) main.moveCarFragment.rootView.findViewById(R.id.refresh_list_view);
    }

    // ---------------------------------------------------------------- the driving-test tab

    static final int[] OPTIONS = {R.id.rl_select_a, R.id.rl_select_b, R.id.rl_select_c, R.id.rl_select_d};

    /** The local store of this test's application, empty. */
    static CollectDao store() {
        // Clearing the singleton forces getInstance to build a new CollectDao, so no instance from
        // an earlier test is reused.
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
        // Two choices, A and B, with answer ids built from the question id: for "101" they are
        // "1011" and "1012".
        row.answers = "{\"answers\":[{\"choice\":\"A\",\"answerId\":\"" + id + "1\",\"answerContent\":\"正确\"},"
                + "{\"choice\":\"B\",\"answerId\":\"" + id + "2\",\"answerContent\":\"错误\"}]}";
        // Marks only choice A as correct.
        row.isCorrect = "{\"isCorrect\":[{\"choice\":\"A\",\"answerId\":\"" + id + "1\"}]}";
        return row;
    }

    /** MainActivity on its driving-test tab (subject one, or subject two after the right tab), loaded. */
    static MainActivity tab(boolean subjectTwo) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_test_btn).performClick();
        // Idling runs the tab switch before the question total is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        // The subject first shown holds 6 questions in the server data and the right-hand subject
        // holds 5.
        total(main, "共6道题");
        if (subjectTwo) {
            main.findViewById(R.id.rl_button_right).performClick();
            total(main, "共5道题");
        }
        return main;
    }

    /** Waits until the subject shown has its question total from the server. */
    private static void total(final MainActivity main, final String total) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // contains is used because the statistics line also carries the answered and
                // unanswered counts.
                return text(main, R.id.tv_statistics).contains(total);
            }
        });
    }

    static String text(Activity activity, int id) {
        // Trims the text, unlike text(View, int).
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    static View page(Activity activity) {
        // The selected view of the horizontal list is the current question page, and it is null
        // when there is no question.
        return ((MyHorizontalListView) activity.findViewById(R.id.hlvSimpleList)).getSelectedView();
    }

    static void waitFor(final Activity activity, final int id, final String value) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the clock 400 ms so delayed page moves can run, and it also
                // requires a page to exist.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return text(activity, id).equals(value) && page(activity) != null;
            }
        });
    }

    /** Swipes the current page's question text to the left (next question). */
    static void swipeLeft(Activity activity) {
        View text = page(activity).findViewById(R.id.linearLayout);
        long t = SystemClock.uptimeMillis();
        // A leftward drag on the question text from x=300 through 200 to 50 over 40 ms.
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 10, 0));
    }

    /** The correct letters the page shows, e.g. "ABC". */
    static String correct(Activity activity) {
        return ((TextView) page(activity).findViewById(R.id.tv_right_answer)).getText().toString();
    }

    /** Answers the question on the current page, right or wrong, and lets the page move on. */
    static void answer(Activity activity, boolean right) {
        View page = page(activity);
        String letters = correct(activity);
        // More than one correct letter means a multiple choice that needs an explicit submit; the
        // wrong pick "AD" differs from every correct set except "AD" itself.
        if (letters.length() > 1) {
            for (char c : (right ? letters : "AD").toCharArray()) {
                // c - 'A' maps a letter to its OPTIONS index; for example, 'C' gives 2.
                page.findViewById(OPTIONS[c - 'A']).performClick();
            }
            page.findViewById(R.id.tv_duanxuan_commit).performClick();
        } else {
            // For a single choice the wrong pick is B when A is correct and A otherwise.
            char c = right ? letters.charAt(0) : letters.charAt(0) == 'A' ? 'B' : 'A';
            page.findViewById(OPTIONS[c - 'A']).performClick();
        }
        // Advancing 400 ms lets the page move on after a right answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
