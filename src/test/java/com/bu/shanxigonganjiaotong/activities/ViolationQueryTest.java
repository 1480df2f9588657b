/*
 * Robolectric tests walk the violation query flow behind MainActivity's header icon, logging in as
 * different accounts. violationIcon lazily builds one MainActivity per test instance, taps icon 4
 * on it and hands back the next started activity as the expected class. Which screen opens changes
 * with the account and with how far the test has got. bind types an engine number and confirms.
 * The second test goes through the bind, waiting, failed, success and query screens in turn, each
 * reached by tapping the icon again.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.next;
import static com.bu.shanxigonganjiaotong.activities.Pages.tapIcon;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.STCUtilities.DateFormatUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the violation query from the home header icon, engine binding and the query's answer. */
@RunWith(RobolectricTestRunner.class)
public class ViolationQueryTest {

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /**
     * Kept across calls within one test so every tap starts from the same main screen; each test
     * instance starts with null.
     */
    private MainActivity main;

    /** Taps the header's violation-query icon and starts the screen it opens. */
    private <T extends Activity> T violationIcon(Class<T> expected) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        tapIcon(main, 4);
        return next(main, expected);
    }

    /**
     * Sets the engine field and confirms. Results show up as toasts, or as the screen finishing
     * when the number is accepted.
     */
    private static void bind(BindEngineActivity screen, String engine) {
        ((EditText) screen.findViewById(R.id.edit_input)).setText(engine);
        screen.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void noPlateLeadsToThePlateScreen() throws Exception {
        logIn("15806060005");
        ChangNickNameActivity plate = violationIcon(ChangNickNameActivity.class);
        assertEquals("carNumTag", plate.getIntent().getStringExtra("carNumTag"));
    }

    @Test
    public void bindTheEngineThenQueryViolations() throws Exception {
        logIn("13900000002");
        BindEngineActivity bind = violationIcon(BindEngineActivity.class);
        // Empty and five-character entries are refused with different toasts. The six-character
        // entry is accepted, and the waiting screen shows it upper-cased.
        bind(bind, "");
        toast("号码不能为空");
        bind(bind, "cd567");
        toast("号码位数不正确");
        bind(bind, "zz9999");
        // Waits for the bind screen to finish before reading which activity it started.
        idleUntil(bind::isFinishing);
        BindEngineWaitingActivity waiting = next(bind, BindEngineWaitingActivity.class);
        assertEquals("ZZ9999", ((TextView) waiting.findViewById(R.id.tv_bind_engin)).getText().toString());

        // The same account tapping the icon again lands on the failed screen; its retry button
        // finishes that screen and starts a new bind screen.
        BindEngineFaileActivity rejected = violationIcon(BindEngineFaileActivity.class);
        rejected.findViewById(R.id.tv_sure_again3).performClick();
        assertTrue(rejected.isFinishing());
        bind = next(rejected, BindEngineActivity.class);
        bind(bind, "cd5678");
        idleUntil(bind::isFinishing);
        next(bind, BindEngineWaitingActivity.class);

        BindEngineSuccessActivity bound = violationIcon(BindEngineSuccessActivity.class);
        assertEquals("CD5678", ((TextView) bound.findViewById(R.id.tv_bind_engin)).getText().toString());
        // Checking from the success screen finishes it and leads to the query waiting screen.
        bound.findViewById(R.id.tv_sure_check2).performClick();
        idleUntil(bound::isFinishing);
        next(bound, QueryEngineWaitingActivity.class);

        QueryEngineSuccessActivity done = violationIcon(QueryEngineSuccessActivity.class);
        assertEquals("暂无违章记录", ((TextView) done.findViewById(R.id.tv_answer)).getText().toString());
        // answer_at holds seconds; multiplying by 1000 gives the milliseconds that formatDate
        // takes, so 1000 becomes 1000000.
        assertEquals(DateFormatUtils.formatDate(Long.parseLong(done.getIntent().getStringExtra("answer_at")) * 1000),
                ((TextView) done.findViewById(R.id.tv_time)).getText().toString());
    }
}
