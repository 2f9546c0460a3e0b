package com.daltedex.noah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.daltedex.presentation.sdk.IMessageDriverRemote;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.ShortcutActionHandler;
import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.ShortcutUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host side of the presentation engine ("noah"): one client per process, holding the
 * context and the host's callback. It builds the PresentationManager with the host's action
 * driver, app info and message driver, starts and stops the engine's work, shows the toasts the
 * engine offers (status-bar notification, dummy toast, desktop shortcut) and reports the user's
 * clicks and closes and the host's events (downloads, installs, pages, packages) to the engine.
 */
public final class PhoneassistClient {
    /** What the host does for the engine: take its messages and open yellow-page pages. */
    public interface INoahCallback {
        void onMessageReceived(String message);

        boolean launchYP(Context context, String url, String title, String from);
    }

    public static boolean DEBUG_MODE = false;

    static final String ACTION_CLICK_NOTIFICATION = "com.daltedex.sdk.presentation.ACTION_CLICK_NOTIFICATION";
    static final String ACTION_DELETE_NOTIFICATION = "com.daltedex.sdk.presentation.ACTION_DELETE_NOTIFICATION";
    static final String EXTRA_TOAST_ID = "com.daltedex.sdk.presentation.EXTRA_TOAST_ID";
    static final String EXTRA_PRESENT_ID = "present_id";

    private static final String NOTIFICATION_CHANNEL = "noah_presentation";
    private static final int NOTIFICATION_ID = 0x6e6f6168;

    /** Meta-data names of the push ids in the host's manifest (XG's own name for its access id). */
    static final String META_XG_ACCESS_ID = "XG_V2_ACCESS_ID";
    static final String META_GCM_SENDER_ID = "GCM_SENDER_ID";
    static final String META_GOOGLE_APP_ID = "GOOGLE_APP_ID";

    private static PhoneassistClient sInstance;

    private final Context mContext;
    private final INoahCallback mCallback;
    /** Desktop shortcuts made for toasts: toast id to shortcut name. */
    private final Map<String, String> mShortcuts = new ConcurrentHashMap<String, String>();

    private PhoneassistClient(Context context, INoahCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * A second call keeps the first client. Puts the shipped rules conf (asset CTassets/base/tp_config)
     * in place when it is not there yet, checks the integration (PhoneassistCheck throws on a
     * missing tp_config or manifest entry), builds the PresentationManager and registers the
     * download handlers.
     */
    public static synchronized void initialize(Context context, INoahCallback callback) {
        if (sInstance == null && context != null) {
            Context app = context.getApplicationContext();
            File base = com.daltedex.utils.FileUtil.getInternalDir(app, "CTassets/base");
            if (!new File(base, "tp_config").exists()) {
                com.daltedex.utils.FileUtil.copyAssetsData(app.getAssets(), "tp_config", "CTassets/base", base.getAbsolutePath());
            }
            PhoneassistCheck.check(app);
            sInstance = new PhoneassistClient(app, callback);
            PresentationManager.initialize(app, new PhoneassistActionDriver(app), new PhoneassistNativeAppInfo(),
                    sInstance.new MessageDriver());
            PhoneassistDownloadHandler.registerDownloadHandler();
            XStilDownloadHandler.registerDownloadHandler();
            SecureXStilDownloadHandler.registerDownloadHandler();
        }
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /** Null before initialize. */
    public static synchronized PhoneassistClient getInstance() {
        return sInstance;
    }

    /** Starts the engine's service (PresentationService). */
    public void startWork() {
        PresentationManager.startWork();
    }

    public void stopWork() {
        PresentationManager.stopWork();
    }

    public void deinitialize() {
        synchronized (PhoneassistClient.class) {
            if (sInstance == this) {
                PhoneassistDownloadHandler.unregisterDownloadHandler();
                XStilDownloadHandler.unregisterDownloadHandler();
                SecureXStilDownloadHandler.unregisterDownloadHandler();
                PresentationManager.deinitialize();
                sInstance = null;
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public INoahCallback getNoahCallback() {
        return mCallback;
    }

    /** The rules conf the host ships: internal CTassets/base/tp_config (PhoneassistCheck requires it). */
    public String getTpConfigPath() {
        return new File(com.daltedex.utils.FileUtil.getInternalDir(mContext, "CTassets/base"), "tp_config").getAbsolutePath();
    }

    public void updateAuthToken(String token) {
        PresentationManager.updateAuthToken(token);
    }

    // ---- the toasts this host shows ----

    /** Shows the engine's status-bar toast as a notification; its click and dismiss come back to NotificationActionReceiver. */
    public void showStatusbarToast() {
        PresentToast toast = PresentationManager.getShowableToast("statusbarToast");
        if (toast == null) {
            return;
        }
        String id = toast.getId();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(ResUtil.getDrawableId(mContext, "noah_statusbar_icon"))
                .setContentTitle(toast.getDisplay())
                .setContentText(toast.getDescription())
                .setAutoCancel(toast.clickClean)
                .setOngoing(!toast.isAllowClean())
                .setContentIntent(notificationIntent(ACTION_CLICK_NOTIFICATION, id))
                .setDeleteIntent(notificationIntent(ACTION_DELETE_NOTIFICATION, id));
        nm.notify(id, NOTIFICATION_ID, builder.build());
        PresentationManager.shown(id);
    }

    private PendingIntent notificationIntent(String action, String id) {
        Intent intent = new Intent(action);
        intent.setClass(mContext, NotificationActionReceiver.class);
        intent.putExtra(EXTRA_TOAST_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(mContext, (action + id).hashCode(), intent, flags);
    }

    /** A dummy toast has no screen: showing it runs its action at once. */
    public void performDummyToast() {
        PresentToast toast = PresentationManager.getShowableToast("dummyToast");
        if (toast == null) {
            return;
        }
        PresentationManager.shown(toast.getId());
        PresentationManager.clicked(toast.getId());
    }

    /** Puts the engine's desktop-shortcut toast on the launcher; its click opens ShortcutActionHandler. */
    public void showShortcutToast() {
        PresentToast toast = PresentationManager.getShowableToast("desktopShortcutToast");
        if (toast == null || TextUtils.isEmpty(toast.getDisplay())) {
            return;
        }
        String id = toast.getId();
        ShortcutUtil.createShortcut(mContext, shortcutIntent(id), toast.getDisplay(),
                Intent.ShortcutIconResource.fromContext(mContext, ResUtil.getDrawableId(mContext, "daltedex_shortcut_icon")));
        mShortcuts.put(id, toast.getDisplay());
        PresentationManager.shown(id);
    }

    private Intent shortcutIntent(String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(mContext, ShortcutActionHandler.class);
        intent.putExtra(EXTRA_PRESENT_ID, id);
        return intent;
    }

    /** Takes toast id's desktop shortcut away, if this host made one. */
    public void delShortcutToast(String id) {
        String name = mShortcuts.remove(id);
        if (name != null) {
            ShortcutUtil.deleteShortcut(mContext, shortcutIntent(id), name);
        }
    }

    public void cancelShowNotification(String id) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id, NOTIFICATION_ID);
    }

    /** Toast id was closed (dismissed, or closed by its action or the engine). */
    public void closeToast(String id) {
        PresentationManager.closed(id);
    }

    public void clickToast(String id) {
        PresentationManager.clicked(id);
    }

    /** The user said yes to the confirm dialog of toast id. */
    public void actionConfirmed(String id) {
        PresentationManager.actionConfirmed(id);
    }

    // ---- host events the engine's actions wait for ----

    public void onPackageAdded(String packageName) {
        PresentationManager.actionPerformed(PresentAction.ACTION_PACKAGE_ADDED, "ADDED", packageName);
    }

    /** The host finished downloading a file that a page asked for. */
    public void downloadFinished(String url, String path) {
        PresentationManager.actionPerformed(PresentAction.ACTION_DOWNLOAD_FINISHED, "FINISH", url, path);
    }

    /** The host started installing a downloaded package. */
    public void installStarted(String path) {
        PresentationManager.actionPerformed(PresentAction.ACTION_INSTALL_STARTED, "STARTED", path);
    }

    /** A page started loading in the host's web view. */
    public void webPageOpened(String url) {
        PresentationManager.actionPerformed(PresentAction.ACTION_WEB_PAGE_OPENED, "OPENED", url);
    }

    /** A page finished loading in the host's web view. */
    public void webPageLoaded(String url) {
        PresentationManager.actionPerformed(PresentAction.ACTION_WEB_PAGE_LOADED, "LOADED", url);
    }

    // ---- push messages ----

    /**
     * The engine's push side asks the host for its push ids (manifest meta-data) and hands it the
     * messages of the services it takes (the host's own package), passed on to INoahCallback.
     */
    private final class MessageDriver extends IMessageDriverRemote.Stub {
        private String meta(String name) {
            try {
                ApplicationInfo ai = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle data = ai.metaData;
                Object value = data == null ? null : data.get(name);
                return value == null ? null : String.valueOf(value);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public String getDefaultSenderId() {
            return meta(META_GCM_SENDER_ID);
        }

        @Override
        public String getGoogleAppId() {
            return meta(META_GOOGLE_APP_ID);
        }

        @Override
        public String getAccessId() {
            return meta(META_XG_ACCESS_ID);
        }

        @Override
        public List registerServiceIds() {
            List<String> ids = new ArrayList<String>();
            ids.add(mContext.getPackageName());
            return ids;
        }

        @Override
        public void onMessageReceived(String serviceId, String messageId, String data) {
            if (mCallback != null) {
                mCallback.onMessageReceived(data);
            }
        }
    }
}
