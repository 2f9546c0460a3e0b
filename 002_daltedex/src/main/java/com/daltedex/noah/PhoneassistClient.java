package com.daltedex.noah;

import android.content.Context;

/**
 * The host side of the presentation engine ("noah"): one client per process, holding the
 * context and the host's callback. The engine itself (presentation.sdk.PresentationManager and
 * the presentation service) is not in the build yet; until it is, starting and stopping the work,
 * the auth token and the download, install and page reports below reach no engine.
 */
public final class PhoneassistClient {
    /** What the host does for the engine: take its messages and open yellow-page pages. */
    public interface INoahCallback {
        void onMessageReceived(String message);

        boolean launchYP(Context context, String url, String title, String from);
    }

    private static PhoneassistClient sInstance;

    private final Context mContext;
    private final INoahCallback mCallback;

    private PhoneassistClient(Context context, INoahCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /** A second call keeps the first client. */
    public static synchronized void initialize(Context context, INoahCallback callback) {
        if (sInstance == null && context != null) {
            sInstance = new PhoneassistClient(context.getApplicationContext(), callback);
        }
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /** Null before initialize. */
    public static synchronized PhoneassistClient getInstance() {
        return sInstance;
    }

    public void startWork() {
    }

    public void stopWork() {
    }

    public void deinitialize() {
        synchronized (PhoneassistClient.class) {
            if (sInstance == this) {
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

    public void updateAuthToken(String token) {
    }

    /** The host finished downloading a file that a page asked for. */
    public void downloadFinished(String url, String path) {
    }

    /** The host started installing a downloaded package. */
    public void installStarted(String path) {
    }

    /** A page started loading in the host's web view. */
    public void webPageOpened(String url) {
    }

    /** A page finished loading in the host's web view. */
    public void webPageLoaded(String url) {
    }
}
