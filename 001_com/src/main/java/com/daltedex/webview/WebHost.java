/*
 * Callback contract between a web page view and the screen hosting it, covering load progress,
 * title, loading state, back navigation, errors, messages and theme.
 */
package com.daltedex.webview;

import android.app.Activity;

public interface WebHost {

    /**
     * Error code reported by DefaultWebHost.getErrorCode.
     */
    int DEFAULT_VALUE = 0;


    void onPageStart();

    void setProgress(int newProgress);

    void setVisibility(int visibility);

    String getTitle2();

    void setTitle2(String title2);

    void hideLoading();

    boolean isLoading();

    void stopLoading();

    boolean canGoBack();

    void loadUrlInHost(String url);

    void onError(String msg);

    void showMessage(String message);

    void reload();

    int getErrorCode();

    void setTheme(int theme);

    Activity getActivity();
}
