/*
 * Robolectric tests drive MainActivity's traffic tab and the screens it opens, and check the
 * views, extras and toasts that result. A class-level shadow replaces Geocoder, so every instance
 * answers reverse lookups with the one Address kept in a static field. The @Before method grants
 * location permissions, plants a last known network location and resets that Address. A test can
 * null the Address to take the no-address path. trafficTab() builds the activity and switches
 * tabs, and the Pages and Backend helpers wait for rows, read cell text and post comments.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.count;
import static com.bu.shanxigonganjiaotong.activities.Pages.longPress;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.pullUp;
import static com.bu.shanxigonganjiaotong.activities.Pages.rows;
import static com.bu.shanxigonganjiaotong.activities.Pages.send;
import static com.bu.shanxigonganjiaotong.activities.Pages.sendRefused;
import static com.bu.shanxigonganjiaotong.activities.Pages.text;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.views.CitywayTrafficView;
import com.bu.shanxigonganjiaotong.views.HeaderGridView;
import com.bu.shanxigonganjiaotong.views.HighwayListView;
import com.bu.shanxigonganjiaotong.views.MapHeaderView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The traffic tab: live map, highways by detachment, the located city's roads and the city picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.CityGeocoder.class)
public class TrafficTest {

    /** Each Geocoder gets its own ShadowGeocoder, and the location client builds its own: this one answers for all. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Shared by every shadowed Geocoder; when it is null, getFromLocation returns an empty
         * list, which the default-city test relies on. locate() sets it again before each test, so
         * nulling it in one test does not carry into the next.
         */
        static Address address;

        /**
         * Under this shadow, Geocoder.isPresent() always answers true, so a caller that checks it
         * first goes on to look up addresses.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max: every lookup yields either the single shared Address or
         * nothing.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    /**
     * One Location per test instance; locate() fills in its coordinates and stamps it with the
     * current time as its fix time.
     */
    private final Location here = new Location(LocationManager.NETWORK_PROVIDER);

    /**
     * Called once for the class, before any test builds an activity that talks to the backend.
     */
    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /**
     * Everything here must be in place before trafficTab() builds the activity. The tests then
     * expect the city label to show the locality without its last character: 西安市 is shown as 西安.
     */
    @Before
    public void locate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        here.setLatitude(34.22);
        here.setLongitude(108.95);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Registered under the network provider, the same provider the Location was created with.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        CityGeocoder.address = new Address(Locale.CHINA);
        CityGeocoder.address.setLocality("西安市");
        CityGeocoder.address.setSubLocality("雁塔区");
    }

    /**
     * Builds MainActivity through its whole setup lifecycle and taps the traffic tab button. It
     * then drains the main looper so the tab's views and any posted work are in place before a
     * test reads them.
     */
    private MainActivity trafficTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_traffic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Depth-first, pre-order search: returns root itself if it matches, otherwise the first match
     * among its children in index order, or null when nothing matches. It is used where a view is
     * found by class rather than by id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void leftButtonShowsTheLiveMap() throws Exception {
        MainActivity main = trafficTab();
        ViewGroup content = (ViewGroup) main.findViewById(R.id.ll_content);
        // The map instance is kept so its identity can be compared after switching away and back.
        final MapView map = (MapView) content.getChildAt(0);

        main.findViewById(R.id.rl_button_right).performClick();
        assertTrue(content.getChildAt(0) instanceof HighwayListView);
        main.findViewById(R.id.rl_button_left).performClick();
        // Identity, not just type: switching back must reattach the same MapView rather than build
        // a new one, with the city road view as the second child.
        assertEquals(map, content.getChildAt(0));
        assertTrue(content.getChildAt(1) instanceof CitywayTrafficView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_navigation_left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_navigation_right).getVisibility());
    }

    @Test
    public void eachDetachmentLoadsItsHighwaysAndOneOpensItsRoad() throws Exception {
        MainActivity main = trafficTab();
        main.findViewById(R.id.rl_button_right).performClick();
        ViewGroup content = (ViewGroup) main.findViewById(R.id.ll_content);
        final HeaderGridView grid = (HeaderGridView) content.findViewById(R.id.lv_listView);
        shadowOf(Looper.getMainLooper()).idle();
        // The header is found by class inside the grid, since it sits in the grid's header row.
        MapHeaderView header = find(grid, MapHeaderView.class);
        assertNotNull(header);

        // Clicking the first button selects the first detachment and hides that button. Each row
        // of expected holds a detachment's title followed by its highways.
        header.findViewById(R.id.rl_btn1).performClick();
        assertEquals(View.GONE, header.btnOne.getVisibility());
        String[][] expected = {{"山西高速交警二支队", "G5京昆高速"}, {"山西高速交警一支队", "G30连霍高速", "G65包茂高速"},
                {"山西高速交警四支队", "G40沪陕高速"}, {"山西高速交警三支队", "G70福银高速"}};
        // Index 0 is already selected by the rl_btn1 click above, so it has no zone to click; the
        // other three are chosen by their overlay views.
        View[] zones = {null, header.overlayTwo, header.overlayThree, header.overlayFour};
        for (int team = 0; team < 4; team++) {
            if (zones[team] != null) zones[team].performClick();
            final String first = expected[team][1];
            // The first getNumColumns() items of the grid are the header row, so highway rows
            // start at index cells. For example, with 2 columns the first highway is item 2, and
            // two highways make count 4.
            final int cells = grid.getNumColumns();
            // Checking the first highway's name, not just the row count, tells the new
            // detachment's rows apart from the ones loaded for the previous detachment.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return count(grid) > cells && first.equals(text(grid, cells, R.id.tv_name_left));
                }
            });
            assertEquals(expected[team][0], header.titleTextView.getText().toString());
            // Highways listed equals the total count minus the header cells: the second entry
            // expects 2, the others 1.
            assertEquals(expected[team].length - 1, count(grid) - cells);
        }
        // The second zone again, whose list has two highways, so its second highway (G65) sits at
        // position cells + 1.
        header.overlayTwo.performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count(grid) - grid.getNumColumns() == 2;
            }
        });
        // getView builds a fresh row for that position. Clicking its button starts
        // RoadConditionActivity with the highway's name, its detachment id and its highway id as
        // string extras.
        grid.getAdapter().getView(grid.getNumColumns() + 1, null, grid).findViewById(R.id.ll_main_btn).performClick();
        Intent road = shadowOf(main).getNextStartedActivity();
        assertEquals(RoadConditionActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("G65包茂高速", road.getStringExtra("name"));
        assertEquals("1", road.getStringExtra("trafficTeamId"));
        assertEquals("2", road.getStringExtra("highSpeedId"));
    }

    @Test
    public void theLocatedCityListsItsRoadsAndThePickedCityReloadsThem() throws Exception {
        MainActivity main = trafficTab();
        final CitywayTrafficView city = find(main.findViewById(R.id.ll_content), CitywayTrafficView.class);
        // The road list has no fixed place in the content, so it is found by class.
        assertNotNull("the city road list is on the traffic tab", city);
        final AdapterView<?> list = (AdapterView<?>) city.findViewById(R.id.refresh_list_view);
        rows(list, 3);
        TextView cityName = (TextView) city.findViewById(R.id.tv_cityName);
        assertEquals("西安", cityName.getText().toString());
        assertEquals("二环南路", text(list, 0, R.id.tv_address_name));

        // Tapping the position area starts the picker for a result. The intent carries the tag and
        // the current city as the default, and the request code is checked so the reply can be
        // routed back.
        city.findViewById(R.id.ll_position).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8, pick.requestCode);
        assertEquals("Citytag", pick.intent.getStringExtra("Tag"));
        assertEquals("西安", pick.intent.getStringExtra("defaultName"));

        // job 49: the picker lists the cities, refuses a confirm without a choice, returns the chosen one
        final SelectProvinceOrCityActivity picker = Robolectric.buildActivity(SelectProvinceOrCityActivity.class, pick.intent).setup().get();
        final AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.refresh_list_view);
        rows(cities, 3);
        // Confirming before any choice raises a toast and leaves the picker open.
        picker.findViewById(R.id.rl_next_button).performClick();
        assertEquals("你还没有选则哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // No view is passed, so the picker must work from position 1 alone; that selects the
        // second listed city.
        cities.performItemClick(null, 1, 1);
        picker.findViewById(R.id.rl_next_button).performClick();
        assertTrue(picker.isFinishing());
        // Result code 0, the same code that is handed back to main below together with the result
        // intent.
        assertEquals(0, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("宝鸡", chosen.getStringExtra("ProvincdOrCity"));

        // Delivering the result under the original intent lets main match it to the request
        // started above. The label then changes and the list reloads for the chosen city.
        shadowOf(main).receiveResult(pick.intent, 0, chosen);
        rows(list, 1);
        assertEquals("宝鸡", cityName.getText().toString());
        assertEquals("经二路", text(list, 0, R.id.tv_address_name));
    }

    @Test
    public void withoutAnAddressTheDefaultCityListsItsRoads() throws Exception {
        // This must happen before trafficTab(): with no Address, the city view falls back to its
        // default city.
        CityGeocoder.address = null;
        CitywayTrafficView city = find(trafficTab().findViewById(R.id.ll_content), CitywayTrafficView.class);
        AdapterView<?> list = (AdapterView<?>) city.findViewById(R.id.refresh_list_view);
        rows(list, 1);
        assertEquals("太原", ((TextView) city.findViewById(R.id.tv_cityName)).getText().toString());
        assertEquals("迎泽大街", text(list, 0, R.id.tv_address_name));
    }

    @Test
    public void searchByKeywordOpensARoadThatTakesComments() throws Exception {
        MainActivity main = trafficTab();
        CitywayTrafficView city = find(main.findViewById(R.id.ll_content), CitywayTrafficView.class);
        rows((AdapterView<?>) city.findViewById(R.id.refresh_list_view), 3);
        // The search button passes the currently shown city to SearchActivity as the cityName
        // extra.
        city.findViewById(R.id.rl_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("西安", intent.getStringExtra("cityName"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.refresh_list_view);
        search.findViewById(R.id.tv_search).performClick();
        // The toast is posted, so the looper is drained before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_input_text)).setText(" 长安 ");
        search.findViewById(R.id.tv_search).performClick();
        rows(results, 1);
        assertEquals("长安路", text(results, 0, R.id.tv_address_name));
        // Item 0 opens the details screen with that road's id as a string extra.
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("2", detail.getStringExtra("citySpeedInfoId"));

        logIn("13800000001");
        // The details screen is built after logIn, so it starts with that session already set.
        CitywayTrafficDetailsActivity road = Robolectric.buildActivity(CitywayTrafficDetailsActivity.class, detail).setup().get();
        final AdapterView<?> list = (AdapterView<?>) road.findViewById(R.id.refresh_list_view);
        // Row 0 is the road's own entry and comments start at row 1, which is why later expected
        // counts add 1.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == 1 && "长安路缓行".equals(text(list, 0, R.id.tv_name));
            }
        });
        send(road.getWindow().getDecorView(), "路口有交警指挥");
        assertEquals("张三", text(list, 1, R.id.tv_user_name));

        // reporting a comment leaves the box posting a plain comment
        longPress(list, 1);
        popup().getContentView().findViewById(R.id.btn_reason_ma).performClick();
        send(road.getWindow().getDecorView(), "已举报");
        // getView builds row 1 afresh from the adapter's data, so the check does not depend on a
        // stale child view.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_hui_fu_user_name).getVisibility());

        // with 21 comments, pull-up, a post (reloading the first page) and pull-up again reach all 22
        for (int i = 1; i <= 19; i++) {
            send(road.getWindow().getDecorView(), "第" + i + "条");
        }
        View layout = road.findViewById(R.id.refresh_layout);
        pullUp((ListView) list, layout);
        // The first page held 20 comments; pull-up appends the 21st, giving 1 road row + 21.
        rows(list, 1 + 21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(road.getWindow().getDecorView(), "第20条");
        // Posting reloads only the first page, so the list drops back to 1 + 20 even though 22
        // comments now exist.
        rows(list, 1 + 20);
        pullUp((ListView) list, layout);
        // The next pull-up has to fetch page two from its start, reaching 1 + 22.
        rows(list, 1 + 22);
        sendRefused(road.getWindow().getDecorView(), "还堵吗");
    }

    @Test
    public void aNewSearchPagesFromItsStartAndDropsTheOlderMatches() throws Exception {
        // Reads the backend object's cityRoads list by reflection and appends to it inside a block
        // locked on that object. The additions therefore do not interleave with other code holding
        // the same lock.
        List<JsonObject> roads = ReflectionHelpers.getField(Backend.server(), "cityRoads");
        synchronized (Backend.server()) {
            for (int i = 1; i <= 21; i++) {   // 21 roads in a city of their own: two pages of 20
                JsonObject road = new JsonObject();
                road.addProperty("citySpeedInfoId", "d" + i);
                road.addProperty("cityName", "大同");
                road.addProperty("placeName", "大同路" + i);
                // Times fall as i grows: i = 1 gives 1734999999 and i = 21 gives 1734999979.
                road.addProperty("time", "" + (1735000000 - i));
                roads.add(road);
            }
        }
        // SearchActivity is started directly with only a cityName extra, without going through the
        // traffic tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("cityName", "大同");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView results = (ListView) search.findViewById(R.id.refresh_list_view);
        View layout = search.findViewById(R.id.refresh_layout);
        EditText keyword = (EditText) search.findViewById(R.id.et_input_text);
        keyword.setText("大同路");
        search.findViewById(R.id.tv_search).performClick();
        // One search shows a first page of 20; pull-up then adds the single match left over.
        rows(results, 20);
        pullUp(results, layout);
        rows(results, 21);

        // searching again lists the first page, and pull-up then reaches the 21st match again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same keyword again must restart from page one. If the page position carried over,
        // the list would not return to 20, or the pull-up would not reach 21.
        search.findViewById(R.id.tv_search).performClick();
        rows(results, 20);
        pullUp(results, layout);
        rows(results, 21);

        // a search with no match leaves none of the earlier matches listed
        keyword.setText("无此路");
        search.findViewById(R.id.tv_search).performClick();
        // The no-match toast names the keyword that was searched.
        toast("没有找到与无此路的匹配路况");
        // Zero rows: the earlier 21 matches are cleared, not kept.
        assertEquals(0, count(results));
    }
}
