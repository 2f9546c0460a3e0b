package com.daltedex.presentation.sdk;

import android.content.Context;
import android.content.Intent;

import com.daltedex.presentation.service.PresentationService;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.toast.PresentToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's handle on the presentation engine (one process): holds the host's action driver,
 * app info and message driver for the engine's service, the download handlers that
 * DownloadInBackgroundAction hands files to (by processMoudle id), and passes the host's reports
 * (shown, clicked, closed, confirmed, host events, auth token) to the engine.
 */
public final class PresentationManager {

    private static Context sContext;
    private static IActionDriver sActionDriver;
    private static INativeAppInfo sNativeAppInfo;
    private static IMessageDriverRemote sMessageDriver;
    private static final Map<String, IDownloadHandler> sDownloadHandlers =
            new ConcurrentHashMap<String, IDownloadHandler>();

    private PresentationManager() {
    }

    public static synchronized void initialize(Context context, IActionDriver driver, INativeAppInfo info,
                                               IMessageDriverRemote messageDriver) {
        sContext = context.getApplicationContext();
        sActionDriver = driver;
        sNativeAppInfo = info;
        sMessageDriver = messageDriver;
    }

    public static synchronized void deinitialize() {
        stopWork();
        sContext = null;
    }

    public static IActionDriver getActionDriver() {
        return sActionDriver;
    }

    public static INativeAppInfo getNativeAppInfo() {
        return sNativeAppInfo;
    }

    public static IMessageDriverRemote getMessageDriver() {
        return sMessageDriver;
    }

    /** Starts the engine's service. */
    public static void startWork() {
        Context context = sContext;
        if (context != null) {
            Intent intent = new Intent(context, PresentationService.class);
            intent.setAction(PresentationService.ACTION_START_WORK);
            context.startService(intent);
        }
    }

    /** Stops the engine's work and its service. */
    public static void stopWork() {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.stopWork();
        }
        Context context = sContext;
        if (context != null) {
            context.stopService(new Intent(context, PresentationService.class));
        }
    }

    public static boolean isWorking() {
        PresentationSystem ps = PresentationSystem.getInstance();
        return ps != null && ps.isWorking();
    }

    public static void updateAuthToken(String token) {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.updateAuthToken(token);
        }
    }

    /** Whether the rules in force hold toast id. */
    public static boolean isToastExists(String id) {
        PresentationSystem ps = PresentationSystem.getInstance();
        return ps != null && ps.isToastExists(id);
    }

    /** The toast of kind tagName (its rules element name) that may show now, or null. */
    public static PresentToast getShowableToast(String tagName) {
        PresentationSystem ps = PresentationSystem.getInstance();
        return ps == null ? null : ps.getShowableToast(tagName);
    }

    /** The host showed toast id. */
    public static void shown(String id) {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.toastShown(id);
        }
    }

    /** The user clicked toast id: its action runs. */
    public static void clicked(String id) {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.toastClicked(id, false);
        }
    }

    /** The user said yes to toast id's confirm dialog: its action runs for real. */
    public static void actionConfirmed(String id) {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.toastClicked(id, true);
        }
    }

    /** Toast id was closed. */
    public static void closed(String id) {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.toastClosed(id);
        }
    }

    /** A host event (PresentAction.ACTION_* with its args) for the actions waiting on it. */
    public static void actionPerformed(int type, String result, String... args) {
        PresentationSystem ps = PresentationSystem.getInstance();
        if (ps != null) {
            ps.actionPerformed(type, result, args);
        }
    }

    public static void registerDownloadHandler(String id, IDownloadHandler handler) {
        sDownloadHandlers.put(id, handler);
    }

    public static void unregisterDownloadHandler(String id) {
        sDownloadHandlers.remove(id);
    }

    /** The handler registered under id (a DownloadInBackgroundAction's processMoudle), or null. */
    public static IDownloadHandler getDownloadHandler(String id) {
        return id == null ? null : sDownloadHandlers.get(id);
    }
}
