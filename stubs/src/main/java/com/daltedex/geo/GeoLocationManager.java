/*
 * Stand-in for the location SDK's manager (com.daltedex.geo), which no registry serves. Its
 * components (1 and 2, each a network positioning service) are replaced by the platform: the fix
 * comes from LocationManager (network provider, plus GPS when enabled) and the address, city and
 * country from Geocoder. A known fix within the cache time is used; otherwise one fresh fix is
 * awaited until the timeout, and the listener then gets null.
 */
package com.daltedex.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GeoLocationManager {
    public interface ILocationChangeListener {
        void onLocationChanged(AbsGeoLocationItem item);
    }

    private static final String TAG = "GeoLocationManager";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Integer> mComponents = new HashSet<Integer>();
    private boolean mCacheEnable;
    private int mCacheTime;
    private boolean mGpsEnable;

    public GeoLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setCacheEnable(boolean enable, int cacheTimeMs) {
        mCacheEnable = enable;
        mCacheTime = cacheTimeMs;
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public void enableComponent(int component) {
        enableComponent(component, null);
    }

    /** The API key of a network service has no use with the platform providers. */
    public void enableComponent(int component, String apiKey) {
        mComponents.add(component);
    }

    public void disableComponent(int component) {
        mComponents.remove(component);
    }

    public boolean isLocationServiceAvailable() {
        LocationManager lm = locationManager();
        if (lm == null || mComponents.isEmpty()) {
            return false;
        }
        for (String provider : providers()) {
            if (lm.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    public void requestLatestLocation(final boolean needAddress, int timeoutMs,
            final ILocationChangeListener listener) {
        final LocationManager lm = locationManager();
        if (listener == null || lm == null || mComponents.isEmpty()) {
            return;
        }
        Location cached = lastKnownLocation(lm);
        if (cached != null && mCacheEnable
                && System.currentTimeMillis() - cached.getTime() < mCacheTime) {
            deliver(cached, needAddress, listener);
            return;
        }
        final LocationListener once = new LocationListener() {
            private boolean mDone;

            @Override
            public void onLocationChanged(Location location) {
                if (!mDone) {
                    mDone = true;
                    lm.removeUpdates(this);
                    mHandler.removeCallbacksAndMessages(null);
                    deliver(location, needAddress, listener);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : providers()) {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, 0, 0, once, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission");
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lm.removeUpdates(once);
                listener.onLocationChanged(null);
            }
        }, timeoutMs);
    }

    private void deliver(final Location location, boolean needAddress,
            final ILocationChangeListener listener) {
        String addr = null;
        String city = null;
        String countryCode = null;
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    addr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    city = a.getLocality();
                    countryCode = a.getCountryCode();
                }
            } catch (Exception e) {
                Log.e(TAG, "geocoder: " + e);
            }
        }
        final AbsGeoLocationItem item = new AbsGeoLocationItem(location.getLatitude(),
                location.getLongitude(), addr, city, countryCode, location.getProvider()) { };
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(item);
            }
        });
    }

    private Location lastKnownLocation(LocationManager lm) {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                Log.e(TAG, "no location permission");
            }
        }
        return best;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (mGpsEnable) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }
}
