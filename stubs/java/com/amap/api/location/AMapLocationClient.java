// Stand-in for the location SDK's client: hands on to android.location.LocationManager.
// startLocation requests updates (every 2 s) from the GPS and network providers that exist (the
// app's mode, Hight_Accuracy, uses both), on the main looper, and first delivers the newest last-known fix.
// Fixes reach the listener on the main thread; a missing permission or provider arrives as an
// AMapLocation with error code 12 or 13.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final long INTERVAL_MS = 2000;

    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Stores nothing: the only mode there is uses every provider. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        List<String> existing = locationManager.getAllProviders();
        if (existing.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            post(new AMapLocation("none", 13, "no location provider"));
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                // The 2 s interval is fixed here whatever the options say, whereas the SDK takes
                // its interval from the option object.
                locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, androidListener, Looper.getMainLooper());
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            started = true;
            if (last != null) {
                post(new AMapLocation(last));
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(androidListener);
            post(new AMapLocation("none", 12, "no location permission: " + e.getMessage()));
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(androidListener);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void post(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
