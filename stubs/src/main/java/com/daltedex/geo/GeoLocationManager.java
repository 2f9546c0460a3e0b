/*
 * Stand-in for the location SDK's manager (com.daltedex.geo), which no registry serves. Its
 * network positioning components (1 and 2) are replaced by settings: the fix is read from the
 * system properties geo.latitude, geo.longitude, geo.addr, geo.city and geo.country, and handed
 * to the listener on the main thread. With no latitude or longitude set, no service is available
 * and the listener gets null once the timeout has passed.
 */
package com.daltedex.geo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class GeoLocationManager {
    public interface ILocationChangeListener {
        void onLocationChanged(AbsGeoLocationItem item);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Integer> mComponents = new HashSet<Integer>();

    public GeoLocationManager(Context context) {
    }

    /** Each fix is read anew from the settings, so there is nothing to cache. */
    public void setCacheEnable(boolean enable, int cacheTimeMs) {
    }

    public void setGpsEnable(boolean enable) {
    }

    public void enableComponent(int component) {
        enableComponent(component, null);
    }

    /** The API key of a network service has no use here. */
    public void enableComponent(int component, String apiKey) {
        mComponents.add(component);
    }

    public void disableComponent(int component) {
        mComponents.remove(component);
    }

    public boolean isLocationServiceAvailable() {
        return !mComponents.isEmpty() && System.getProperty("geo.latitude") != null
                && System.getProperty("geo.longitude") != null;
    }

    public void requestLatestLocation(boolean latest, int timeoutMs,
            final ILocationChangeListener listener) {
        if (listener == null || mComponents.isEmpty()) {
            return;
        }
        AbsGeoLocationItem fix = null;
        if (isLocationServiceAvailable()) {
            fix = new AbsGeoLocationItem(Double.valueOf(System.getProperty("geo.latitude")),
                    Double.valueOf(System.getProperty("geo.longitude")),
                    System.getProperty("geo.addr"), System.getProperty("geo.city"),
                    System.getProperty("geo.country"), "settings") { };
        }
        final AbsGeoLocationItem item = fix;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(item);
            }
        }, item != null ? 0 : timeoutMs);
    }
}
