// Stand-in for AMap location SDK's LocationManagerProxy: takes fixes from Android's
// LocationManager (network provider, plus GPS when enabled) and their address from
// android.location.Geocoder, and hands them to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
    private boolean gpsEnable = true;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private LocationManagerProxy(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /** A negative minTime asks for one fix only. */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        final String name = LocationProviderProxy.AMapNetwork.equals(provider)
                ? LocationManager.NETWORK_PROVIDER : provider;
        if (!manager.isProviderEnabled(name)) {
            handler.post(() -> listener.onLocationChanged(new AMapLocation(new Location(name), null, 33)));
            return;
        }
        final boolean once = minTime < 0;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                if (once) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(locate(fix));
            }
        };
        listeners.put(listener, forward);
        manager.requestLocationUpdates(name, Math.max(minTime, 0), minDistance, forward, Looper.getMainLooper());
        if (gpsEnable && name.equals(LocationManager.NETWORK_PROVIDER)
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(minTime, 0), minDistance, forward, Looper.getMainLooper());
        }
        final Location last = manager.getLastKnownLocation(name);
        if (last != null) {
            handler.post(() -> {
                if (listeners.get(listener) == forward) {
                    forward.onLocationChanged(last);
                }
            });
        }
    }

    /** The one Geocoder all proxies of an application ask (a test sets its answers on its shadow). */
    public static Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    private AMapLocation locate(Location fix) {
        try {
            List<Address> found = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                return new AMapLocation(fix, found.get(0), 0);
            }
        } catch (Exception e) {
        }
        return new AMapLocation(fix, null, 32);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
