// Stand-in for the 2D map SDK's MapView: a placeholder for the map renderer (a light-green panel
// with "地图" in the middle). onDestroy switches the my-location layer off, as the SDK does.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xdc, 0xf0, 0xd2));
        TextView label = new TextView(context);
        label.setText("地图");
        label.setTextSize(20);
        label.setTextColor(Color.rgb(0x2e, 0x6b, 0x2e));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Empty here, as are onResume and onPause; the SDK's MapView creates and drives its map
     * renderer through these calls.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
