// Stand-in for the Baidu location client under the obfuscated name the app uses (d = LocationClient):
// d(Context); b(b) registers the listener; a(g) sets the options; b() starts a one-shot fix (the
// SDK's default without a scan span). The fix is handed on to android.location.LocationManager
// (the newest last-known fix, else the first update from GPS, if the options open it, or network);
// when the options ask for an address ("all") Geocoder builds it on a background thread; the
// listener's onReceiveLocation is then called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class d {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private b listener;
    private g option = new g();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                onFix(location);
            }
        }
    };

    public d(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void b(b listener) {
        this.listener = listener;
    }

    public void a(g option) {
        this.option = option;
    }

    public void b() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        List<String> existing = locationManager.getAllProviders();
        if (option.openGps && existing.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                onFix(last);
                return;
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 1000, 0, androidListener, Looper.getMainLooper());
                started = true;
            }
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission", e);
        }
        if (!started) {
            deliver(new a_2(now(), 62, 0, 0, 0, null));
        }
    }

    private void onFix(final Location location) {
        locationManager.removeUpdates(androidListener);
        started = false;
        final boolean wantAddress = "all".equals(option.addrType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = wantAddress ? lookUpAddress(location) : null;
                deliver(new a_2(now(), address != null ? 161 : 61, location.getLatitude(), location.getLongitude(),
                        location.getAccuracy(), address));
            }
        }, "LocationClient").start();
    }

    /** City first ("太原市小店区..."), as the callers take the text before "市" as the city. */
    private String lookUpAddress(Location location) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{a.getLocality(), a.getSubLocality(), a.getThoroughfare()}) {
                if (part != null) {
                    sb.append(part);
                }
            }
            if (sb.length() == 0 && a.getMaxAddressLineIndex() >= 0) {
                sb.append(a.getAddressLine(0));
            }
            return sb.length() == 0 ? null : sb.toString();
        } catch (Exception e) {
            Log.w("LocationClient", "geocoding failed", e);
            return null;
        }
    }

    private void deliver(final a_2 location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
