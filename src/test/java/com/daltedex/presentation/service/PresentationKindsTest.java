package com.daltedex.presentation.service;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.Engine;
import com.daltedex.presentation.service.feature.PresentFeature;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.ToolbarAdsToast;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules' kinds (src/test/resources/presentation/kinds) through the engine the SDK starts. */
@RunWith(RobolectricTestRunner.class)
public class PresentationKindsTest {
    private Engine engine;
    private PresentHistoryManager history;

    @Before
    public void setUp() throws Exception {
        engine = new Engine("kinds");
        history = new PresentHistoryManager(engine.ctx);
        history.setFeatureSettingLong("once", PresentHistoryManager.SHOWN_COUNT, 1);
    }

    @After
    public void tearDown() {
        engine.close();
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) engine.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private String shownTitle() {
        return shadowOf(notifications().get(0)).getContentTitle().toString();
    }

    /** The engine's next check (as after each run of its data channel). */
    private void check() {
        PresentationSystem.getInstance().broadcast();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the notification's dismiss (or click) hands NotificationActionReceiver. */
    private void notificationAction(String action, String id) {
        engine.ctx.sendBroadcast(new Intent(action).setClass(engine.ctx, com.daltedex.noah.NotificationActionReceiver.class)
                .putExtra("com.daltedex.sdk.presentation.EXTRA_TOAST_ID", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAToastWhoseFeatureHoldsOutsideItsQuietDaysIsShown() throws Exception {
        history.setFeatureSettingLong("interval", PresentHistoryManager.LAST_CLICK_TIMESTAMP, System.currentTimeMillis());
        engine.startSdk();
        engine.awaitRules("daily");
        // passed over: installed app, date window, self version, prompt times, no keyword, interval
        // clicked already, sensitive app not installed; the lower-priority "show" is shown
        await(() -> notifications().size() == 1);
        assertEquals("Get the app", shownTitle());
        PresentFeature keyword = PresentationSystem.getInstance().getFeature("keyword");
        assertTrue(keyword.match("cheap sushi"));
        assertFalse(keyword.match("noodles"));

        // quiet days: after a dismiss nothing of the status-bar kind comes for a day
        PresentationSystem.getInstance().getHistoryManager().setStatusQuietDay(1);
        notificationAction("com.daltedex.sdk.presentation.ACTION_DELETE_NOTIFICATION", "show_statusbarToast");
        assertTrue(notifications().isEmpty());
        check();
        assertTrue(notifications().isEmpty());
        PresentationSystem.getInstance().getHistoryManager().setStatusQuietDay(0);
        check();
        assertEquals("Get the app", shownTitle());
    }

    @Test
    public void historyRecordsShownClickedClosedAndTheFeaturesReadIt() throws Exception {
        history.setFeatureSettingLong("interval", PresentHistoryManager.LAST_CLICK_TIMESTAMP, System.currentTimeMillis());
        engine.startSdk();
        engine.awaitRules("daily");
        await(() -> notifications().size() == 1);
        PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();
        assertEquals(1, phm.getFeatureSettingLong("show", PresentHistoryManager.SHOWN_COUNT));
        notificationAction("com.daltedex.sdk.presentation.ACTION_CLICK_NOTIFICATION", "show_statusbarToast");
        assertEquals(1, phm.getFeatureSettingLong("show", PresentHistoryManager.CLICKED_COUNT));
        assertTrue(phm.getFeatureSettingLong("show", PresentHistoryManager.LAST_CLICK_TIMESTAMP) > 0);
        notificationAction("com.daltedex.sdk.presentation.ACTION_DELETE_NOTIFICATION", "show_statusbarToast");
        assertEquals(1, phm.getFeatureSettingLong("show", PresentHistoryManager.CLOSED_COUNT));

        // interval: its last click was in this interval; once it is not, it is shown (higher priority)
        phm.setFeatureSettingLong("interval", PresentHistoryManager.LAST_CLICK_TIMESTAMP, 0);
        check();
        assertEquals("interval", shownTitle());

        // periodic: the daily dummy ran at the day's time point and not again until the next one
        assertEquals("daily", PrefUtil.getKeyString("PROMO_SEEN"));
        PrefUtil.setKey("PROMO_SEEN", "");
        check();
        assertEquals("", PrefUtil.getKeyString("PROMO_SEEN"));
        phm.setFeatureSettingLong("daily", PresentHistoryManager.LAST_SHOW_TIMESTAMP, System.currentTimeMillis() - 86400000L);
        check();
        assertEquals("daily", PrefUtil.getKeyString("PROMO_SEEN"));
    }

    @Test
    public void toastsSurviveParcellingWithTheirKindsFields() throws Exception {
        engine.startSdk();
        engine.awaitRules("daily");
        String[] kinds = {"toolbarAdsToast", "skinToolBarToast", "fullscreenToast", "extensionStaticToast",
                "backgroundImageToast", "startupToast", "statusbarToast"};
        for (String kind : kinds) {
            PresentToast toast = PresentationSystem.getInstance().getToast("later_" + kind);
            assertNotNull(kind, toast);
            byte[] sent = marshall(toast);
            Parcel in = Parcel.obtain();
            in.unmarshall(sent, 0, sent.length);
            in.setDataPosition(0);
            PresentToast copy = in.readParcelable(PresentToast.class.getClassLoader());
            in.recycle();
            assertSame(toast.getClass(), copy.getClass());
            assertEquals(toast.getId(), copy.getId());
            assertArrayEquals(kind, sent, marshall(copy));
        }
        ToolbarAdsToast ads = (ToolbarAdsToast) PresentationSystem.getInstance().getToast("later_toolbarAdsToast");
        Parcel p = Parcel.obtain();
        p.writeParcelable(ads, 0);
        p.setDataPosition(0);
        ToolbarAdsToast copy = p.readParcelable(ToolbarAdsToast.class.getClassLoader());
        p.recycle();
        assertEquals(3, copy.getMaxShowTime());
        assertEquals(2, copy.getShowIndex());
        assertEquals(ads.getStartTime(), copy.getStartTime());
    }

    private static byte[] marshall(Parcelable p) {
        Parcel out = Parcel.obtain();
        out.writeParcelable(p, 0);
        byte[] b = out.marshall();
        out.recycle();
        return b;
    }
}
