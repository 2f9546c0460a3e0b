/*
 * No-op implementation of WebHost: every setter and action does nothing, and every query returns a
 * neutral value (0 error code, null title and activity, false for loading and back navigation).
 * getErrorCode and canGoBack are final, so subclasses can override the rest but those two always
 * report DEFAULT_VALUE and false.
 */
package com.daltedex.webview;

import android.app.Activity;

/**
 * Empty default implementation of {@link WebHost}.
 */
public class DefaultWebHost implements WebHost {

    @Override
    public void setTheme(int theme) {

    }

    @Override
    public final int getErrorCode() {
        return DEFAULT_VALUE;
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void reload() {

    }


    @Override
    public void setProgress(int i) {

    }

    @Override
    public void setVisibility(int visibility) {

    }

    @Override
    public String getTitle2() {
        return null;
    }

    @Override
    public void setTitle2(String title2) {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void stopLoading() {

    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public void loadUrlInHost(String url) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void onPageStart() {

    }
}
