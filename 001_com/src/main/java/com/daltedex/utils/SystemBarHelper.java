/*
 * Tints the area behind translucent system bars by adding plain Views to an activity's decor view:
 * one strip for the status bar and one for the navigation bar. The constructor works out which
 * bars are translucent from theme attributes and window flags (API 19 and up). It then measures
 * bar sizes through the nested SystemBarConfig, drops the navigation strip when the device has
 * none, and creates the views. Each setter touches a view only when its bar is enabled, because
 * otherwise that view is never created. A static block reads the qemu.hw.mainkeys system property
 * by reflection, which SystemBarConfig uses to override its navigation bar check.
 */
package com.daltedex.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public final class SystemBarHelper {

    /**
     * ARGB color given to both strips when they are created.
     */
    public static final int DEFAULT_TINT_COLOR = 0x99000000;

    /**
     * Null below API 19 or when reading the property fails; hasNavigationBar treats "1" as no
     * navigation bar and "0" as one present, and ignores any other value.
     */
    private static String qemuMainKeysProp = null;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // SystemProperties is not in the public SDK, so its get(String) is reached through
                // reflection; any Throwable leaves the value null.
                @SuppressWarnings("rawtypes") final Class c = Class.forName("android.os.SystemProperties");
                @SuppressWarnings("unchecked") final Method get = c.getDeclaredMethod("get", String.class);

                get.setAccessible(true);
                qemuMainKeysProp = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (final Throwable e) {
                qemuMainKeysProp = null;
            }
        }
    }

    /**
     * Bar sizes measured once when the helper is built and never refreshed afterwards.
     */
    private final SystemBarConfig config;
    private boolean statusBarEnabled;
    private boolean navBarEnabled;
    private View statusBarView;
    private View navBarView;
    /**
     * Last requested visibility, kept even when the bar is disabled and no view exists.
     */
    private boolean statusBarVisible = false;
    private boolean navBarVisible = false;

    @TargetApi(19)
    private SystemBarHelper(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();

        // Below API 19 both flags stay false, so no view is created and every setter does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation});
            try {
                // Indexes 0 and 1 follow the order of the attribute array above; a true value in
                // either the theme or the window's current flags enables the bar.
                statusBarEnabled = a.getBoolean(0, false);
                navBarEnabled = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }

            WindowManager.LayoutParams winParams = win.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if ((winParams.flags & bits) != 0) {
                statusBarEnabled = true;
            }
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            if ((winParams.flags & bits) != 0) {
                navBarEnabled = true;
            }
        }

        // config receives the enabled flags before the navigation flag may be cleared below.
        config = new SystemBarConfig(activity, statusBarEnabled, navBarEnabled);

        // This must happen before createStatusBarView runs, because that method reads
        // navBarEnabled to decide whether to leave a right margin for the navigation strip.
        if (!config.hasNavBar()) {
            navBarEnabled = false;
        }

        if (statusBarEnabled) {
            createStatusBarView(activity, decorView);
        }

        if (navBarEnabled) {
            createNavBarView(activity, decorView);
        }
    }

    private void setNavBarVisible(boolean navBarVisible) {
        this.navBarVisible = navBarVisible;
        if (navBarEnabled) {
            // GONE rather than INVISIBLE, so a hidden strip takes no layout space.
            navBarView.setVisibility(navBarVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setBarBackgroundColor(int color) {
        if (statusBarEnabled) {
            statusBarView.setBackgroundColor(color);
        }

        if (navBarEnabled) {
            navBarView.setBackgroundColor(color);
        }
    }

    private void setBarBackgroundResource(int resId) {
        if (statusBarEnabled) {
            statusBarView.setBackgroundResource(resId);
        }

        if (navBarEnabled) {
            navBarView.setBackgroundResource(resId);
        }
    }

    private void setBarBackgroundDrawable(Drawable drawable) {
        if (statusBarEnabled) {
            statusBarView.setBackgroundDrawable(drawable);
        }

        if (navBarEnabled) {
            navBarView.setBackgroundDrawable(drawable);
        }
    }

    private void setBarAlpha(float alpha) {
        // View.setAlpha exists from API 11, so older devices keep the strips fully opaque.
        if (statusBarEnabled && Build.VERSION.SDK_INT >= 11) {
            statusBarView.setAlpha(alpha);
        }

        if (navBarEnabled && Build.VERSION.SDK_INT >= 11) {
            navBarView.setAlpha(alpha);
        }
    }

    private void setStatusBarColor(int color) {
        if (statusBarEnabled) {
            statusBarView.setBackgroundColor(color);
        }
    }

    private void setStatusBarResource(int resId) {
        if (statusBarEnabled) {
            statusBarView.setBackgroundResource(resId);
        }
    }

    private void setStatusBarDrawable(Drawable drawable) {
        if (statusBarEnabled) {
            statusBarView.setBackgroundDrawable(drawable);
        }
    }

    @TargetApi(11)
    private void setStatusBarAlpha(float alpha) {
        if (statusBarEnabled && Build.VERSION.SDK_INT >= 11) {
            statusBarView.setAlpha(alpha);
        }
    }

    private void setNavBarColor(int color) {
        if (navBarEnabled) {
            navBarView.setBackgroundColor(color);
        }
    }

    private void setNavBarResource(int resId) {
        if (navBarEnabled) {
            navBarView.setBackgroundResource(resId);
        }
    }

    private void setNavBarDrawable(Drawable drawable) {
        if (navBarEnabled) {
            navBarView.setBackgroundDrawable(drawable);
        }
    }

    @TargetApi(11)
    private void setNavBarAlpha(float alpha) {
        if (navBarEnabled && Build.VERSION.SDK_INT >= 11) {
            navBarView.setAlpha(alpha);
        }
    }

    private SystemBarConfig getConfig() {
        return config;
    }

    private boolean isStatusBarVisible() {
        return statusBarVisible;
    }

    private void setStatusBarVisible(boolean statusBarVisible) {
        this.statusBarVisible = statusBarVisible;
        if (statusBarEnabled) {
            statusBarView.setVisibility(statusBarVisible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isNavBarVisible() {
        return navBarVisible;
    }

    /**
     * Adds a full-width strip at the top, as tall as the system status bar. When the navigation
     * strip sits on the right (isTablet false), a right margin of the navigation bar width keeps
     * the two strips from overlapping. It starts GONE with the default tint until
     * setStatusBarVisible(true).
     */
    private void createStatusBarView(Context context, ViewGroup decorView) {
        statusBarView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                config.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        if (navBarEnabled && !config.isTablet()) {
            params.rightMargin = config.getNavBarWidth();
        }
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(DEFAULT_TINT_COLOR);
        statusBarView.setVisibility(View.GONE);
        decorView.addView(statusBarView);
    }

    private void createNavBarView(Context context, ViewGroup decorView) {
        navBarView = new View(context);
        FrameLayout.LayoutParams params;
        // isTablet decides placement: true gives a full-width bottom strip of navBarHeight, false
        // a full-height right strip of navBarWidth. For example, a 360dp-wide phone in landscape
        // is not a tablet here, so its strip goes on the right.
        if (config.isTablet()) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.getNavBarHeight());
            params.gravity = Gravity.BOTTOM;

        } else {
            params = new FrameLayout.LayoutParams(config.getNavBarWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }
        navBarView.setLayoutParams(params);
        navBarView.setBackgroundColor(DEFAULT_TINT_COLOR);

        navBarView.setVisibility(View.GONE);
        decorView.addView(navBarView);
    }

    /**
     * Pixel sizes of the system bars, computed once from the platform's own dimen and bool
     * resources looked up by name; any resource that cannot be found yields 0.
     */
    public static final class SystemBarConfig {

        private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";

        private static final String NAV_BAR_HEIGHT_RES = "navigation_bar_height";

        private static final String NAV_BAR_HEIGHT_LANDSCAPE_RES = "navigation_bar_height_landscape";

        private static final String NAV_BAR_WIDTH_RES = "navigation_bar_width";

        private static final String SHOW_NAV_BAR_RES = "config_showNavigationBar";

        private final int statusBarHeight;
        private final int actionBarHeight;
        private final boolean hasNavBar;
        private final int navBarHeight;
        private final int navBarWidth;
        private final boolean portrait;
        private final float smallestWidthDp;
        private final boolean statusBarEnabled;
        private final boolean navBarEnabled;

        /**
         * Orientation is read first because computeNavBarHeight chooses its resource from
         * portrait; hasNavBar is derived from the navigation bar height alone.
         */
        private SystemBarConfig(Activity activity, boolean statusBarEnabled, boolean navBarEnabled) {
            Resources res = activity.getResources();
            portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = getSmallestWidth(activity);
            statusBarHeight = getResDimen(res, STATUS_BAR_HEIGHT_RES);
            actionBarHeight = computeActionBarHeight(activity);
            navBarHeight = computeNavBarHeight(activity);
            navBarWidth = computeNavBarWidth(activity);
            hasNavBar = this.navBarHeight > 0;
            this.statusBarEnabled = statusBarEnabled;
            this.navBarEnabled = navBarEnabled;
        }

        @TargetApi(14)
        private static int computeActionBarHeight(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= 14) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                // Resolves the theme's actionBarSize and converts that complex dimension to pixels
                // with the display metrics; the result stays 0 below API 14.
                result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            return result;
        }

        @TargetApi(14)
        private int computeNavBarHeight(Context context) {
            Resources res = context.getResources();
            int result = 0;
            if (Build.VERSION.SDK_INT >= 14) {
                if (hasNavigationBar(context)) {
                    String key;
                    // Portrait and landscape navigation bar heights come from separate resources.
                    if (portrait) {
                        key = NAV_BAR_HEIGHT_RES;
                    } else {
                        key = NAV_BAR_HEIGHT_LANDSCAPE_RES;
                    }
                    return getResDimen(res, key);
                }
            }
            return result;
        }

        @TargetApi(14)
        private int computeNavBarWidth(Context context) {
            Resources res = context.getResources();
            int result = 0;
            if (Build.VERSION.SDK_INT >= 14) {
                if (hasNavigationBar(context)) {
                    return getResDimen(res, NAV_BAR_WIDTH_RES);
                }
            }
            return result;
        }

        @TargetApi(14)
        private static boolean hasNavigationBar(Context context) {
            Resources res = context.getResources();
            // The framework's config_showNavigationBar bool is used when present, and the emulator
            // property then overrides it either way.
            int resourceId = res.getIdentifier(SHOW_NAV_BAR_RES, "bool", "android");
            if (resourceId != 0) {
                boolean hasNav = res.getBoolean(resourceId);
                if ("1".equals(qemuMainKeysProp)) {
                    hasNav = false;
                } else if ("0".equals(qemuMainKeysProp)) {
                    hasNav = true;
                }
                return hasNav;
            } else { // fallback
                // Without that resource, a device lacking a permanent menu key is assumed to draw
                // a navigation bar.
                return !ViewConfiguration.get(context).hasPermanentMenuKey();
            }
        }

        private static int getResDimen(Resources res, String resName) {
            int result = 0;
            int resourceId = res.getIdentifier(resName, "dimen", "android");
            // getIdentifier returns 0 for an unknown name, which leaves the result at 0.
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
            return result;
        }

        @SuppressLint("NewApi")
        private static float getSmallestWidth(Activity act) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics (API 16) includes the system bar areas; older levels fall back to
            // getMetrics.
            if (Build.VERSION.SDK_INT >= 16) {
                act.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            // Converts pixels to dp and keeps the shorter side: 1080x1920 px at density 3 gives
            // 360x640 dp, so the method returns 360.
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        public boolean isTablet() {
            // True at 600dp or more and also in any portrait orientation, so on a phone only
            // landscape counts as not a tablet; this flag places the navigation strip at the
            // bottom or on the right.
            return (smallestWidthDp >= 600 || portrait);
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        private int getActionBarHeight() {
            return actionBarHeight;
        }

        public boolean hasNavBar() {
            return hasNavBar;
        }

        public int getNavBarHeight() {
            return navBarHeight;
        }

        public int getNavBarWidth() {
            return navBarWidth;
        }

        private int getTopInset(boolean includeActionBar) {
            // Status bar height when that bar is enabled, plus the action bar height when asked;
            // for example, 72 px and 168 px give 240.
            return (statusBarEnabled ? statusBarHeight : 0) + (includeActionBar ? actionBarHeight : 0);
        }

        private int getBottomInset() {
            // Bottom and right insets are exclusive: isTablet puts the navigation bar's size in
            // exactly one of them, or in neither when the bar is not enabled.
            return navBarEnabled && isTablet() ? navBarHeight : 0;
        }

        private int getRightInset() {
            return navBarEnabled && !isTablet() ? navBarWidth : 0;
        }
    }
}
