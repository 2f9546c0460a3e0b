package com.daltedex.presentation.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.noah.ararat.AbsAraratAssist;
import com.daltedex.noah.ararat.DataChannel;
import com.daltedex.noah.presentation.ararat.PresentationAraratData;
import com.daltedex.noah.presentation.ararat.PresentationConfAraratData;
import com.daltedex.noah.presentation.pigeon.PigeonDelivery;
import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.sdk.IDownloadHandler;
import com.daltedex.presentation.sdk.IMessageDriverRemote;
import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.feature.PresentFeature;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.PresentToastFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The presentation engine: keeps the rules fetched over the ararat data channel, decides which
 * toasts may show, runs their actions on clicks and host events, and tells the host (broadcasts
 * that ActionCallbackReceiver handles) when it has something to show. One per process; the
 * host's driver, info and message driver are called directly (one process).
 */
public class PresentationSystem extends AbsAraratAssist {

    private static final String TAG = "PresentationSystem";

    public static boolean DUMPINFO = false;

    /** Host callbacks (ActionCallbackReceiver). */
    public static final String ACTION_NEED_TOKEN = "com.daltedex.presentation.action.NEED_TOKEN";
    public static final String ACTION_CHECK_STATUS_TOAST = "com.daltedex.presentation.action.CHECK_STATUS_TOAST";
    public static final String ACTION_CHECK_DUMMY_TOAST = "com.daltedex.presentation.action.CHECK_DUMMY_TOAST";
    public static final String ACTION_CHECK_SHORTCUT_TOAST = "com.daltedex.presentation.action.CHECK_DESKTOP_SHORTCUT_TOAST";

    private static final String TAG_STATUSBAR = "statusbarToast";
    private static final String TAG_DUMMY = "dummyToast";
    private static final String TAG_SHORTCUT = "desktopShortcutToast";
    /** The kinds this host shows, with the callback that asks it to. */
    private static final String[][] HOST_KINDS = {
            {TAG_STATUSBAR, ACTION_CHECK_STATUS_TOAST},
            {TAG_DUMMY, ACTION_CHECK_DUMMY_TOAST},
            {TAG_SHORTCUT, ACTION_CHECK_SHORTCUT_TOAST}};

    private static final long DEFAULT_CHECK_INTERVAL = 3600 * 1000L;

    private static volatile PresentationSystem sInstance;

    private final Context mContext;
    private final IActionDriver mActionDriver;
    private final INativeAppInfo mNativeAppInfo;
    private final IMessageDriverRemote mMessageDriver;
    private final PresentHistoryManager mHistoryManager;
    private final PigeonDelivery mPigeonDelivery = new PigeonDelivery();
    private final PresentStatisticUploader mStatisticUploader;
    private final Set<String> mShownIds = new CopyOnWriteArraySet<String>();
    /** Toasts another toast's action asked to show now (showToast), ahead of the rules' checks. */
    private final Set<String> mForcedIds = new CopyOnWriteArraySet<String>();

    private HandlerThread mThread;
    private Handler mHandler;
    private PresentationAraratData mPresentationData;
    private volatile PresentConfigParser mParser;
    private volatile String mCurrentConfig = "";
    private volatile String mToken;
    private volatile int mCleanType;
    private volatile boolean mWorking;

    private final Runnable mPeriodicRun = new Runnable() {
        @Override
        public void run() {
            DataChannel.getInstance().runDataChannel();
            mHandler.postDelayed(this, getCheckInterval());
        }
    };

    private final Runnable mForcedRun = new Runnable() {
        @Override
        public void run() {
            DataChannel.getInstance().runDataChannel(mPresentationData);
        }
    };

    private PresentationSystem(Context context, IActionDriver driver, INativeAppInfo info,
                               IMessageDriverRemote messageDriver) {
        mContext = context.getApplicationContext();
        mActionDriver = driver;
        mNativeAppInfo = info;
        mMessageDriver = messageDriver;
        mHistoryManager = new PresentHistoryManager(mContext);
        mStatisticUploader = new PresentStatisticUploader();
    }

    /** Builds the engine once; later calls keep the first one. */
    public static synchronized PresentationSystem initialize(Context context, IActionDriver driver,
                                                             INativeAppInfo info, IMessageDriverRemote messageDriver) {
        if (sInstance == null) {
            sInstance = new PresentationSystem(context, driver, info, messageDriver);
        }
        return sInstance;
    }

    public static PresentationSystem getInstance() {
        return sInstance;
    }

    // ---- life ----

    /**
     * Joins the data channel (the rules conf and the rules), starts the push registration, asks
     * the host for its token and runs the channel now and on its schedule (the first run's
     * callback reads the stored rules in).
     */
    public synchronized void startWork() {
        if (mWorking) {
            return;
        }
        mWorking = true;
        mThread = new HandlerThread("presentation");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        DataChannel.initialize(this);
        mPresentationData = new PresentationAraratData();
        DataChannel.getInstance().register(new PresentationConfAraratData());
        DataChannel.getInstance().register(mPresentationData);
        PigeonRegistration.initialize();
        if (TextUtils.isEmpty(mToken)) {
            sendToHost(ACTION_NEED_TOKEN);
        }
        mHandler.post(mPeriodicRun);
        Log.i(TAG, "presentation engine working");
    }

    /** Stops the schedule; the rules and history stay. */
    public synchronized void stopWork() {
        if (!mWorking) {
            return;
        }
        mWorking = false;
        mHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        Log.i(TAG, "presentation engine stopped");
    }

    public boolean isWorking() {
        return mWorking;
    }

    // ---- AbsAraratAssist ----

    @Override
    protected String getToken() {
        return mToken;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    protected boolean enableDebug() {
        return DUMPINFO;
    }

    /** The host's auth token: the data channel's token and the push bind requests' user token. */
    public void updateAuthToken(String token) {
        boolean changed = !TextUtils.equals(token, mToken);
        mToken = token;
        mHistoryManager.setLocalUserToken(token);
        if (mWorking && !TextUtils.isEmpty(token)) {
            DataChannel.getInstance().runDataChannel();
            // the GCM token is bound to the user's token, so it is registered once that is known
            if (changed && getGCMServiceOn()) {
                mContext.startService(new Intent(mContext, RegistrationIntentService.class));
            }
        }
    }

    // ---- settings read from the host ----

    /**
     * The server of the data channel (when its conf assigns domain_name) and of the push token
     * uploads: the host's debug server (ENABLE_DEBUG_SERVER, TEST_SERVER, TEST_SERVER_PORT), or
     * null for the conf's own.
     */
    public static String getServer() {
        PresentationSystem ps = sInstance;
        if (ps == null || ps.mNativeAppInfo == null) {
            return null;
        }
        try {
            INativeAppInfo info = ps.mNativeAppInfo;
            String host = info.getStringSetting("TEST_SERVER");
            if (!info.getBoolSetting("ENABLE_DEBUG_SERVER") || TextUtils.isEmpty(host)) {
                return null;
            }
            int port = info.getIntSetting("TEST_SERVER_PORT");
            return "http://" + host + (port > 0 ? ":" + port : "");
        } catch (RemoteException e) {
            return null;
        }
    }

    /** GCM is on when the host gives a sender id. */
    public static boolean getGCMServiceOn() {
        PresentationSystem ps = sInstance;
        return ps != null && ps.getDefaultSenderId() != null;
    }

    /** XG push is on when the host's ENABLE_XINGE_PUSH setting is and it gives an access id. */
    public static boolean getXingeServiceOn() {
        PresentationSystem ps = sInstance;
        if (ps == null || ps.mNativeAppInfo == null || ps.getAccessId() == null) {
            return false;
        }
        try {
            return ps.mNativeAppInfo.getBoolSetting("ENABLE_XINGE_PUSH");
        } catch (RemoteException e) {
            return false;
        }
    }

    private long getCheckInterval() {
        long interval = 0;
        if (mNativeAppInfo != null) {
            try {
                interval = mNativeAppInfo.getUpdateCheckInterval();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return interval > 0 ? interval : DEFAULT_CHECK_INTERVAL;
    }

    // ---- what the rest of the engine calls ----

    public PresentHistoryManager getHistoryManager() {
        return mHistoryManager;
    }

    public IActionDriver getActionDriver() {
        return mActionDriver;
    }

    public INativeAppInfo getNativeAppInfo() {
        return mNativeAppInfo;
    }

    public IMessageDriverRemote getMessageDriver() {
        return mMessageDriver;
    }

    public PigeonDelivery getPigeonDelivery() {
        return mPigeonDelivery;
    }

    public PresentStatisticUploader getPresentStatisticUploader() {
        return mStatisticUploader;
    }

    public String getDefaultSenderId() {
        try {
            return mMessageDriver == null ? null : mMessageDriver.getDefaultSenderId();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getAccessId() {
        try {
            return mMessageDriver == null ? null : mMessageDriver.getAccessId();
        } catch (RemoteException e) {
            return null;
        }
    }

    /** The service ids the host takes push messages for; empty when it names none. */
    public Collection<String> getRegisterServiceIds() {
        List<String> ids = new ArrayList<String>();
        try {
            List<?> list = mMessageDriver == null ? null : mMessageDriver.registerServiceIds();
            if (list != null) {
                for (Object o : list) {
                    ids.add(String.valueOf(o));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public PackageInfo getPackageInfo(String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The rules document in force ("" before any). */
    public String getCurrentConfig() {
        return mCurrentConfig;
    }

    /** Reads the stored rules (or the shipped default) into the engine, then tells the host. */
    public void loadlocalConfig() {
        loadRules();
        broadcast();
    }

    private void loadRules() {
        if (mPresentationData == null) {
            return;
        }
        String xml = mPresentationData.getCurrentResult();
        try {
            PresentConfigParser parser = new PresentConfigParser().parseString(xml);
            if (parser != null) {
                mParser = parser;
                mCurrentConfig = xml;
                mShownIds.retainAll(idsOf(parser.getToasts()));
                mForcedIds.retainAll(idsOf(parser.getToasts()));
                if (DUMPINFO) {
                    for (PresentToast t : parser.getToasts()) {
                        t.dump();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "rules not loaded: " + e);
        }
    }

    /**
     * Tells the host which kinds it has something to show (ActionCallbackReceiver). The data
     * channel calls it after each run; the first one reads the stored rules in.
     */
    public void broadcast() {
        if (mParser == null) {
            loadRules();
        }
        for (String[] kind : HOST_KINDS) {
            if (findToast(kind[0], false) != null) {
                sendToHost(kind[1]);
            }
        }
    }

    private void sendToHost(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /** A forced fetch of the rules after delayMs. */
    public void forceUpdate(long delayMs) {
        if (mHandler == null || mPresentationData == null) {
            return;
        }
        mHandler.removeCallbacks(mForcedRun);
        mHandler.postDelayed(mForcedRun, delayMs);
    }

    // ---- toasts ----

    private PresentConfigParser parser() {
        return mParser;
    }

    public boolean isToastExists(String id) {
        PresentConfigParser p = parser();
        return p != null && id != null && p.getToast(id) != null;
    }

    /** The feature fid of the rules in force, or null. */
    public PresentFeature getFeature(String fid) {
        PresentConfigParser p = parser();
        return p == null || fid == null ? null : p.getFeature(fid);
    }

    /** The host's download handler registered under id (PresentationManager), or null. */
    public IDownloadHandler getDownloadHandler(String id) {
        return PresentationManager.getDownloadHandler(id);
    }

    /**
     * Shows toast now, as its kind is shown here (status bar, desktop shortcut, dummy), without
     * its feature's and quiet days' checks; the host's canToastShow still applies. False for a
     * kind this host does not show or a toast the host refuses.
     */
    public boolean showToast(PresentToast toast) {
        String callback = null;
        for (String[] kind : HOST_KINDS) {
            if (PresentToastFactory.tagMatched(kind[0], toast)) {
                callback = kind[1];
            }
        }
        if (callback == null || !isToastExists(toast.getId())) {
            return false;
        }
        if (mNativeAppInfo != null) {
            try {
                if (!mNativeAppInfo.canToastShow(toast.getId(), toast.getCondition())) {
                    toast.onToastForbidden();
                    return false;
                }
            } catch (RemoteException e) {
                return false;
            }
        }
        mForcedIds.add(toast.getId());
        sendToHost(callback);
        return true;
    }

    public PresentToast getToast(String id) {
        PresentConfigParser p = parser();
        return p == null || id == null ? null : p.getToast(id);
    }

    /**
     * The toast of kind tagName (a rules element name, PresentToastFactory.tagMatched) that may
     * show now and is not showing already: highest feature priority first, then showIndex; null
     * when none. Toasts the host refuses (canToastShow) hear onToastForbidden.
     */
    public PresentToast getShowableToast(String tagName) {
        return findToast(tagName, true);
    }

    private PresentToast findToast(String tagName, boolean tellForbidden) {
        final PresentConfigParser p = parser();
        if (p == null) {
            return null;
        }
        List<PresentToast> candidates = new ArrayList<PresentToast>();
        for (PresentToast t : p.getToasts()) {
            if (mForcedIds.contains(t.getId()) && PresentToastFactory.tagMatched(tagName, t)) {
                return t;
            }
        }
        for (PresentToast t : p.getToasts()) {
            if (PresentToastFactory.tagMatched(tagName, t) && !mShownIds.contains(t.getId())) {
                candidates.add(t);
            }
        }
        Collections.sort(candidates, new Comparator<PresentToast>() {
            @Override
            public int compare(PresentToast a, PresentToast b) {
                int pa = priorityOf(p, a), pb = priorityOf(p, b);
                if (pa != pb) {
                    return pb - pa;
                }
                return a.getShowIndex() - b.getShowIndex();
            }
        });
        long now = SystemFacade.currentTimeMillis();
        for (PresentToast t : candidates) {
            if (canShow(p, t, now, tellForbidden)) {
                return t;
            }
        }
        return null;
    }

    private static int priorityOf(PresentConfigParser p, PresentToast t) {
        PresentFeature f = t.getFeatureId() == null ? null : p.getFeature(t.getFeatureId());
        return f == null ? 0 : f.getPriority();
    }

    private boolean canShow(PresentConfigParser p, PresentToast t, long now, boolean tellForbidden) {
        if (!t.canShow(now)) {
            return false;
        }
        if (t.getFeatureId() != null) {
            PresentFeature f = p.getFeature(t.getFeatureId());
            if (f == null || !f.match(null)) {
                return false;
            }
        }
        if (PresentToastFactory.needQuiet(t.getClass())) {
            return false;
        }
        PresentAction action = t.getAction();
        if (action != null && !action.meetCondition()) {
            return false;
        }
        if (mNativeAppInfo != null) {
            try {
                if (!mNativeAppInfo.canToastShow(t.getId(), t.getCondition())) {
                    if (tellForbidden) {
                        t.onToastForbidden();
                    }
                    return false;
                }
            } catch (RemoteException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host showed toast id. A toast that stays on screen is not offered again until it is
     * closed; a dummy toast (performed at once) may come again when its feature holds again.
     */
    public void toastShown(String id) {
        PresentToast t = getToast(id);
        mForcedIds.remove(id);
        if (t == null) {
            return;
        }
        if (PresentToastFactory.tagMatched(TAG_DUMMY, t) || mShownIds.add(id)) {
            t.onToastShown();
        }
    }

    /** The host's click on toast id (confirmed: the user said yes to its confirm dialog): runs its action. */
    public void toastClicked(String id, boolean confirmed) {
        PresentToast t = getToast(id);
        if (t == null) {
            return;
        }
        PresentAction action = t.getAction();
        if (action != null) {
            action.onClick(t, confirmed);
        } else {
            t.onToastClicked();
        }
    }

    /** Toast id was closed (by the user, the host or a clean): records it once. */
    public void toastClosed(String id) {
        PresentToast t = getToast(id);
        int cleanType = mCleanType;
        mCleanType = 0;
        if (t != null && mShownIds.remove(id)) {
            if (DUMPINFO) {
                Log.d(TAG, "closed " + id + " cleanType=" + cleanType);
            }
            t.onToastCleared();
        }
    }

    /** Why the next close happens (PresentAction.CLEAN_TYPE_CLICK: closed by its click). */
    public void setCleanType(int type) {
        mCleanType = type;
    }

    /** An action could not run on click: the toast is taken away. */
    public void clickException(PresentToast toast) {
        Log.w(TAG, "action failed for " + toast.getId());
        closeThroughHost(toast.getId());
    }

    /**
     * A host event (PresentAction.ACTION_* with its args) reaches every toast's action; a toast
     * whose action meets it with its cleanAcknowledge type is done and closed.
     */
    public void actionPerformed(int type, String result, String... args) {
        PresentConfigParser p = parser();
        if (p == null) {
            return;
        }
        if (DUMPINFO) {
            Log.d(TAG, "actionPerformed " + type + " " + result);
        }
        String[] a = args == null ? new String[0] : args;
        for (PresentToast t : p.getToasts()) {
            PresentAction action = t.getAction();
            if (action != null && action.meetAction(type, a) && action.getCleanAcknowledge() == type) {
                closeThroughHost(t.getId());
            }
        }
    }

    private void closeThroughHost(String id) {
        if (mActionDriver != null) {
            try {
                mActionDriver.close(id);
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        toastClosed(id);
    }

    private static Set<String> idsOf(List<PresentToast> toasts) {
        Set<String> ids = new java.util.HashSet<String>();
        for (PresentToast t : toasts) {
            ids.add(t.getId());
        }
        return ids;
    }
}
