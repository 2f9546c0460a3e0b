package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String got;

    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(app, "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        fix("31.23", "121.47", "Shanghai");
    }

    @After
    public void tearDown() {
        for (String k : new String[] {"latitude", "longitude", "addr", "city", "country"}) {
            System.clearProperty("geo." + k);
        }
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private void fix(String lat, String lng, String city) {
        System.setProperty("geo.latitude", lat);
        System.setProperty("geo.longitude", lng);
        System.setProperty("geo.addr", "1 Bund Road");
        System.setProperty("geo.city", city);
        System.setProperty("geo.country", "CN");
    }

    private void locate() {
        got = null;
        LocateManager.getInstance().requestLocation(app, new LocateManager.LocationCallback() {
            @Override
            public void onLocated(String city, String address, double latitude, double longitude) {
                got = city + "|" + address + "|" + latitude + "|" + longitude;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixReachesTheCallbackAndIsReusedWithinTheHour() {
        locate();
        assertEquals("Shanghai|1 Bund Road|31.23|121.47", got);
        assertEquals("Shanghai", LocateManager.getCity());
        assertEquals("31.23", LocateManager.getLatitude());

        fix("39.9", "116.4", "Beijing");
        locate();
        assertEquals("Shanghai|1 Bund Road|31.23|121.47", got);

        PrefUtil.setKey("last_success_locate_time", System.currentTimeMillis() - 60 * 60 * 1000);
        locate();
        assertEquals("Beijing|1 Bund Road|39.9|116.4", got);
    }

    @Test
    public void noFixWithoutLocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate();
        assertNull(got);
        assertEquals("", LocateManager.getCity());
    }
}
