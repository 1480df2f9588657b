/*
 * Builds a two-tab traffic screen. createView inflates the layout and binds its views, places a
 * live-traffic map above a city road list, and wires the tab buttons, which swap the content and
 * recolor the tab labels. The fragment also feeds the map's my-location layer: activate starts a
 * high-accuracy location client, onLocationChanged passes good fixes to the map's listener, and
 * deactivate and onDestroyView stop the client. The map view is built in code, so its onCreate,
 * onResume, onPause and onDestroy calls are made here by hand.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.views.CitywayTrafficView;
import com.bu.shanxigonganjiaotong.views.HighwayListView;

/**
 * Two tabs share m_llContent: the left shows the map with live traffic and the my-location layer
 * above the city road list, the right shows a highway list. The fragment is also the map's location source.
 */
public class TrafficFragment extends BaseFragment implements AMapLocationListener, LocationSource {

    /**
     * Created once in createView and reused each time the left tab is shown again, so its paused
     * or resumed state follows the tab clicks.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Stays null until activate first runs, and goes back to null in deactivate.
     */
    private AMapLocationClient locationClient;
    /**
     * Non-null only between activate and deactivate; while it is null, onLocationChanged drops
     * every fix.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClientOption locationOption;
    public CitywayTrafficView trafficView;
    @Bind(R.id.iv_navigation_left)
    ImageView m_ivNavigationLeft;
    @Bind(R.id.iv_navigation_right)
    ImageView m_ivNavigationRight;
    @Bind(R.id.tv_button_left)
    TextView m_tv_button_left;
    @Bind(R.id.tv_button_right)
    TextView m_tv_button_right;
    @Bind(R.id.ll_content)
    LinearLayout m_llContent;
    @Bind(R.id.rl_button_left)
    RelativeLayout m_rlButtonLeft;
    @Bind(R.id.rl_button_right)
    RelativeLayout m_rlButtonRight;
    /**
     * A fresh instance replaces this one on every tap of the right tab.
     */
    private HighwayListView highwayListView;

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.fragment_layout_traffic, null);
        ButterKnife.bind(this, rootView);
        // The city road list is built once for a fixed city name and reused across tab switches.
        trafficView = new CitywayTrafficView(context, "太原");
        // The left tab starts selected, so its label gets the highlight color when the view is
        // created.
        m_tv_button_left.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        // The map and the city road list below it share the content area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        mapView = new MapView(context);
        // onCreate is called before getMap, with the saved state the base fragment holds.
        mapView.onCreate(savedState);
        aMap = mapView.getMap();
        // Turns on the map's live traffic layer.
        aMap.setTrafficEnabled(true);
        setupMyLocation();
        m_llContent.addView(mapView, params);
        // Each child has height 0 and weight 1, so the two split the container's height evenly: a
        // 1000px container gives the map 500px and the list 500px.
        m_llContent.addView(trafficView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setButtonListeners();
        return rootView;
    }

    private void setButtonListeners() {
        m_rlButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("lt", "leftbtn");
                // Resumes the map that the right tab paused.
                mapView.onResume();
                m_ivNavigationLeft.setVisibility(View.VISIBLE);
                m_ivNavigationRight.setVisibility(View.GONE);
                m_tv_button_left.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
                m_tv_button_right.setTextColor(Color.parseColor("#ffffff"));
                // The container is emptied first because a view that still has a parent cannot be
                // added again.
                m_llContent.removeAllViews();
                // Location updates restart when the map tab is shown again, and the map view
                // and the city road list go back into the emptied container.
                locationClient.startLocation();
                m_llContent.addView(mapView);
                m_llContent.addView(trafficView);
            }
        });
        m_rlButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("lt", "right");
                // Pauses the map while it is off screen; tapping the left tab resumes it.
                mapView.onPause();
                m_ivNavigationLeft.setVisibility(View.GONE);
                m_ivNavigationRight.setVisibility(View.VISIBLE);
                m_tv_button_right.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
                m_tv_button_left.setTextColor(Color.parseColor("#ffffff"));
                highwayListView = new HighwayListView(context);
                m_llContent.removeAllViews();
                m_llContent.addView(highwayListView);
            }
        });
    }

    /**
     * Styles the my-location circle with a 1px black outline and a blue fill at alpha 100 of 255.
     * This fragment is registered as the location source before the layer is enabled, because
     * enabling the layer is what leads the map to call activate.
     */
    private void setupMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Left empty; all setup happens in createView.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onDestroyView() {
        // Views are unbound first. The null check covers a client that was never created or was
        // already cleared by deactivate; the map view is destroyed last.
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        mapView.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the fields again against the view that the base class returns.
        ButterKnife.bind(this,view);

        return view;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix reaches the map only while a listener is active and only when its error code is 0.
        // Any other code is logged with its error text and the fix is dropped.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);
            } else {
                Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // When a client already exists, only the listener is replaced. The client is built, set to
        // high-accuracy mode, given this fragment as its listener and started just once, until
        // deactivate clears it.
        this.locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The listener is cleared first so no late fix reaches the map. The client is then
        // stopped, destroyed and dropped, so the next activate creates a fresh one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
}
