package com.daltedex.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch ticks = new CountDownLatch(2);

    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(app, "core_pref", Context.MODE_PRIVATE);
        TimerUtil.addObserver(new ITimerObserver() {
            @Override
            public void execute() {
                ticks.countDown();
            }
        });
        TimerUtil.addObserver(new TimerCallback() {
            @Override
            public void onAlarm() {
                ticks.countDown();
            }
        });
        TimerUtil.initialize(app, PrefUtil.getKeyLong("CHECK_INTERVAL"));
    }

    @After
    public void tearDown() {
        TimerUtil.deinitialize();
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private Intent fire() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void firedAlarmRunsEveryObserverInTheTimerService() throws Exception {
        Intent service = fire();
        assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1);
        assertTrue(ticks.await(5, TimeUnit.SECONDS));
        assertTrue(PrefUtil.getKeyLong("LAST_SUCCESS_LOOP") > 0);
    }

    @Test
    public void alarmWithinTheCheckIntervalDoesNothing() throws Exception {
        PrefUtil.setKey("LAST_SUCCESS_LOOP", System.currentTimeMillis());
        assertNull(fire());
    }
}
