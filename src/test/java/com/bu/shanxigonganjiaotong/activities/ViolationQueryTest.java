package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.STCUtilities.DateFormatUtils;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineData;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.MainHeaderView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Job 5: the violation query from the home header icon, engine binding and the query's answer. */
@RunWith(RobolectricTestRunner.class)
public class ViolationQueryTest {

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    @After
    public void logOut() {
        UserSession.getInstance().clearLogin();   // the session is static: leave none to the next test
    }

    private MainActivity main;

    /** Taps the header's violation-query icon and returns the screen it opens. */
    private Intent violationIcon() throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);   // a later tap, not a repeated one
        GridView grid = (GridView) main.findViewById(R.id.gv_view);
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.iv_pic).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void bind(BindEngineActivity screen, String engine) {
        ((EditText) screen.findViewById(R.id.edit_input)).setText(engine);
        screen.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void noPlateLeadsToThePlateScreen() throws Exception {
        logIn("15806060005");
        Intent plate = violationIcon();
        assertEquals(ChangNickNameActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals("carNumTag", plate.getStringExtra("carNumTag"));
    }

    @Test
    public void bindTheEngineThenQueryViolations() throws Exception {
        logIn("13900000002");
        BindEngineActivity bind = open(violationIcon(), BindEngineActivity.class);
        bind(bind, "");
        toast("号码不能为空");
        bind(bind, "cd567");
        toast("号码位数不正确");
        bind(bind, "zz9999");
        idleUntil(bind::isFinishing);
        BindEngineWaitingActivity waiting = open(shadowOf(bind).getNextStartedActivity(), BindEngineWaitingActivity.class);
        assertEquals("ZZ9999", ((TextView) waiting.findViewById(R.id.tv_bind_engin)).getText().toString());

        BindEngineFaileActivity rejected = open(violationIcon(), BindEngineFaileActivity.class);
        rejected.findViewById(R.id.tv_sure_again3).performClick();
        assertTrue(rejected.isFinishing());
        bind = open(shadowOf(rejected).getNextStartedActivity(), BindEngineActivity.class);
        bind(bind, "cd5678");
        idleUntil(bind::isFinishing);
        open(shadowOf(bind).getNextStartedActivity(), BindEngineWaitingActivity.class);

        BindEngineSuccessActivity bound = open(violationIcon(), BindEngineSuccessActivity.class);
        assertEquals("CD5678", ((TextView) bound.findViewById(R.id.tv_bind_engin)).getText().toString());
        bound.findViewById(R.id.tv_sure_check2).performClick();
        idleUntil(bound::isFinishing);
        open(shadowOf(bound).getNextStartedActivity(), QueryEngineWaitingActivity.class);

        Intent answer = violationIcon();
        QueryEngineSuccessActivity done = open(answer, QueryEngineSuccessActivity.class);
        assertEquals("暂无违章记录", ((TextView) done.findViewById(R.id.tv_answer)).getText().toString());
        assertEquals(DateFormatUtils.formatDate(Long.parseLong(answer.getStringExtra("answer_at")) * 1000),
                ((TextView) done.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void statusPicksTheScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainHeaderView header = new MainHeaderView(host);
        String[] statuses = {"0", "1", "3", "9"};
        Class<?>[] screens = {BindEngineActivity.class, BindEngineWaitingActivity.class, BindEngineFaileActivity.class, null};
        for (int i = 0; i < statuses.length; i++) {
            ObtainEngineData data = new ObtainEngineData();
            data.status = statuses[i];
            ArrayList<ObtainEngineData> list = new ArrayList<>();
            list.add(data);
            ReflectionHelpers.callInstanceMethod(header, "handleEngineStatus",
                    ReflectionHelpers.ClassParameter.from(ArrayList.class, list));
            Intent started = shadowOf(host).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(started);
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }
}
