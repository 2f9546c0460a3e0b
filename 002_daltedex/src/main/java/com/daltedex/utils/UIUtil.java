/*
 * Shared UI helpers for activities. initTopBar sets up the action bar either as a standard titled
 * bar or, when the ENABLE_ACTIONBAR preference is off, as a custom title bar whose layout and
 * child views come from ResUtil by resource name. showToast reuses a single static Toast and
 * throttles repeats of the same text. showChooseAvatarDialog stores the chosen avatar and task
 * progress in PrefUtil and records a usage event, and showNotiDialog reports button presses to a
 * DialogCallback. The six-argument initTopBar keeps the menu view in a static field, which
 * setMenuVisiblity toggles later.
 */
package com.daltedex.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class UIUtil {
    /**
     * Single toast reused across calls; it is created on the first showToast and afterwards only
     * gets new text and is shown again.
     */
    protected static Toast toast = null;
    /**
     * Time of the previous showToast call, used to throttle repeats of the same message.
     */
    private static long sToastOneTime = 0;
    private static long sToastTwoTime = 0;
    private static String sToastOldMsg;
    public static void initTopBar(Activity activity, String titleName, View.OnClickListener clickListener) {
        android.app.ActionBar actionBar = null;
        actionBar = activity.getActionBar();
        // True shows the platform title with an up arrow; false switches to a custom view built
        // from the title bar layout. The activity must have an action bar, because actionBar is
        // used without a null check.
        final boolean enable_actionbar = PrefUtil.getKeyBoolean("ENABLE_ACTIONBAR");
        if (enable_actionbar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(titleName);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            int titlebarLayout = -1;
            // The OEM_NAME preference selects an alternate title bar layout; any other value,
            // including a missing one, uses the default layout.
            if ("feixun".equals(PrefUtil.getKeyString("OEM_NAME"))) {
                titlebarLayout = ResUtil.getLayoutId(activity, "daltedex_comp_titlebar_feixun");
            } else {
                titlebarLayout = ResUtil.getLayoutId(activity, "daltedex_comp_titlebar");
            }
            int backId = ResUtil.getTypeId(activity, "titlebar_back");
            int titleId = ResUtil.getTypeId(activity, "titlebar_text");
            // The custom view must be set before getCustomView and the findViewById calls, which
            // look up the back button and the title inside that layout.
            actionBar.setCustomView(titlebarLayout);
            View view = actionBar.getCustomView();
            View backView = view.findViewById(backId);
            TextView titleView = (TextView) view.findViewById(titleId);
            titleView.setText(titleName);
            backView.setOnClickListener(clickListener);
        }
    }

    /**
     * Menu container from the most recent six-argument initTopBar call that used the custom title
     * bar. It is null before any such call, and the other overload does not reset it.
     */
    static public View menuView = null;

    /*
     * 初始化头部ActionBar的公用函数
     */
    public static void initTopBar(Activity activity, String titleName,
                                  View.OnClickListener backClickListener, String menuTextName,
                                  String menuIconResName, View.OnClickListener menuClickListener) {
        android.app.ActionBar actionBar = null;
        actionBar = activity.getActionBar();
        final boolean enable_actionbar = PrefUtil.getKeyBoolean("ENABLE_ACTIONBAR");
        if (enable_actionbar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(titleName);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            int titlebarLayout = -1;
            titlebarLayout = ResUtil.getLayoutId(activity, "daltedex_comp_titlebar");
            int backId = ResUtil.getTypeId(activity, "titlebar_back");
            int titleId = ResUtil.getTypeId(activity, "titlebar_text");
            // Ids of the menu container and its icon and text children in the custom title bar
            // layout.
            int menuId = ResUtil.getTypeId(activity, "titlebar_menu");
            int menuIconId = ResUtil.getTypeId(activity, "titlebar_menu_icon");
            int menuTextId = ResUtil.getTypeId(activity, "titlebar_menu_text");

            actionBar.setCustomView(titlebarLayout);
            View view = actionBar.getCustomView();

            // Back btn
            View backView = view.findViewById(backId);
            TextView titleView = (TextView) view.findViewById(titleId);
            titleView.setText(titleName);
            backView.setOnClickListener(backClickListener);
            // Menu custom view
            menuView = view.findViewById(menuId);
            TextView menuTextView = (TextView) menuView.findViewById(menuTextId);
            ImageView menuIconView = (ImageView) menuView.findViewById(menuIconId);

            // Set menu view
            if (menuIconResName != null) {
                final int iconDrawableId = ResUtil.getDrawableId(activity, menuIconResName);
                if (iconDrawableId > 0) {
                    Drawable menuIcon = activity.getResources().getDrawable(iconDrawableId);
                    menuIconView.setImageDrawable(menuIcon);
                    menuTextView.setVisibility(View.GONE);
                }
            }
            if (menuTextName != null) {
                menuTextView.setText(menuTextName);
                menuTextView.setVisibility(View.VISIBLE);
                menuIconView.setVisibility(View.GONE);
            }

            // The click listener sits on the whole menu container, so taps on either the icon or
            // the text reach it.
            menuView.setOnClickListener(menuClickListener);
        }
    }

    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }


    /**
     * The first call creates and shows the toast, and later calls with new text update and show it
     * at once. Repeated text is shown again only when more than time milliseconds have passed
     * since the previous call, not since the last display. With time 2000, calls at 0 and 1500
     * show it once and a call at 3600 shows it again, but calls every 1500 ms after the first
     * never show it again.
     */
    public static void showToast(Context context, String s, int time) {
        if (toast == null) {
            toast = Toast.makeText(context, s, time);
            toast.show();
            sToastOldMsg = s;
            sToastTwoTime = System.currentTimeMillis();
        } else {
            sToastTwoTime = System.currentTimeMillis();
            // s must be non-null here, because equals is called on it.
            if (s.equals(sToastOldMsg)) {
                if (sToastTwoTime - sToastOneTime > time) {
                    toast.show();
                }
            } else {
                sToastOldMsg = s;
                toast.setText(s);
                toast.show();
            }
        }

        // Updated on every call, whether or not the toast was shown, which is why the interval is
        // measured from the last call.
        sToastOneTime = sToastTwoTime;
    }

    public static void hideActionBar(Activity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    public static void showChooseAvatarDialog(final Context ctx, final ImageView avatar,
                                              final View root, final TextView back) {
        // Builds a dialog without a title from the avatar layout. The four avatar views share one
        // listener, which tells them apart by view id.
        final Dialog dialog = new Dialog(ctx);
        // 去掉系统的Title栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int layoutId = ResUtil.getLayoutId(ctx, "daltedex_dialog_avatar");
        final View contentView = LayoutInflater.from(ctx).inflate(layoutId, null, false);
        dialog.setContentView(contentView);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                int imgId = -1;
                int bgId = -1;
                // Each choice stores its AVATAR_ID (0 to 3, in the order man, woman, man2, woman2)
                // and picks the matching image and background; the OEM_NAME preference selects an
                // alternate set of backgrounds. The listener is set only on these four views, so
                // one branch always applies.
                if (id == ResUtil.getTypeId(ctx, "avatar_man")) {
                    PrefUtil.setKey("AVATAR_ID", 0);
                    imgId = ResUtil.getDrawableId(ctx, "daltedex_header_man");
                    if ("feixun".equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_man_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_man_bg");
                    }
                } else if (id == ResUtil.getTypeId(ctx, "avatar_woman")) {
                    PrefUtil.setKey("AVATAR_ID", 1);
                    imgId = ResUtil.getDrawableId(ctx, "daltedex_header_woman");
                    if ("feixun".equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_woman_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_woman_bg");
                    }
                } else if (id == ResUtil.getTypeId(ctx, "avatar_man2")) {
                    PrefUtil.setKey("AVATAR_ID", 2);
                    imgId = ResUtil.getDrawableId(ctx, "daltedex_header_man2");
                    if ("feixun".equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_man_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_man_bg");
                    }
                } else if (id == ResUtil.getTypeId(ctx, "avatar_woman2")) {
                    PrefUtil.setKey("AVATAR_ID", 3);
                    imgId = ResUtil.getDrawableId(ctx, "daltedex_header_woman2");
                    if ("feixun".equals(PrefUtil.getKeyString("OEM_NAME"))) {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_woman_bg_feixun");
                    } else {
                        bgId = ResUtil.getDrawableId(ctx, "daltedex_header_woman_bg");
                    }
                }
                avatar.setImageResource(imgId);
                root.setBackgroundResource(bgId);
                // back is optional; when it is given, its text turns white so it stays readable on
                // the new background.
                if (back != null) {
                    back.setTextColor(ctx.getResources().getColor(ResUtil.getColorId(ctx,
                            "daltedex_TextColorWhite")));
                }

                // task_done_list holds a JSON array of completed task ids. 101 is appended only if
                // it is missing, so repeated picks keep a single entry. A stored value that cannot
                // be parsed stays unchanged, because the exception skips the save.
                String list = PrefUtil.getKeyString("task_done_list");
                // Task id of choosing an avatar
                int AVATAR_EVENT_ID = 101;
                boolean taskFirstDone = true;
                if (TextUtils.isEmpty(list)) {
                    try {
                        JSONArray taskarr = new JSONArray();
                        taskarr.put(AVATAR_EVENT_ID);
                        PrefUtil.setKey("task_done_list", taskarr.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONArray taskarr = new JSONArray(list);
                        int length = taskarr.length();
                        for (int i = 0; i < length; ++i) {
                            if ((Integer) taskarr.get(i) == AVATAR_EVENT_ID) {
                                taskFirstDone = false;
                                break;
                            }
                        }
                        if (taskFirstDone)
                            taskarr.put(AVATAR_EVENT_ID);
                        PrefUtil.setKey("task_done_list", taskarr.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", "action_choose_avatar");
                // The usage event carries the avatar id just stored, read back from preferences.
                map.put("avatar_id", PrefUtil.getKeyInt("AVATAR_ID"));
                UsageUtil.getIns().record("phone_service_usage",
                        "path_touchlife_usage", map);

                // The dialog is dismissed last, after preferences, views and usage have been
                // updated.
                dialog.dismiss();
            }
        };

        View avatarFg1 = contentView.findViewById(ResUtil.getTypeId(ctx, "avatar_man"));
        avatarFg1.setOnClickListener(clickListener);
        avatarFg1.setTag(1);
        View avatarFg2 = contentView.findViewById(ResUtil.getTypeId(ctx, "avatar_woman"));
        avatarFg2.setOnClickListener(clickListener);
        avatarFg2.setTag(2);
        View avatarFg3 = contentView.findViewById(ResUtil.getTypeId(ctx, "avatar_man2"));
        avatarFg3.setOnClickListener(clickListener);
        avatarFg3.setTag(3);
        View avatarFg4 = contentView.findViewById(ResUtil.getTypeId(ctx, "avatar_woman2"));
        avatarFg4.setOnClickListener(clickListener);
        avatarFg4.setTag(4);

        dialog.show();
    }

    public static void setMenuVisiblity(boolean visible) {
        if (menuView != null) {
            if (visible)
                menuView.setVisibility(View.VISIBLE);
            else
                menuView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a notification dialog with a message, an optional never-notify checkbox and two
     * buttons. The buttons only forward to callback and do not dismiss the dialog, so the caller
     * must close the returned dialog. With a null callback, both buttons do nothing.
     */
    public static AlertDialog showNotiDialog(final Context context, String mainText,
                    final boolean showNeverNoti, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater lf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lf.inflate(ResUtil.getLayoutId(context, "daltedex_dialog_notify"), null);
        builder.setView(view);
        TextView mainTextView = (TextView) view.findViewById(ResUtil.getTypeId(context,
                        "dialog_message"));
        mainTextView.setText(mainText);
        final CheckBox checkBox = (CheckBox) view.findViewById(ResUtil.getTypeId(context,
                        "dialog_neverNotify"));

        // When the checkbox is hidden, neverNotiAction is never called, not even on the positive
        // button.
        if (!showNeverNoti) {
            checkBox.setVisibility(View.GONE);
        }

        view.findViewById(ResUtil.getTypeId(context, "btn_negative")).setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    callback.negativeAction();
                                }
                            }
                        });

        view.findViewById(ResUtil.getTypeId(context, "btn_positive")).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    callback.positiveAction();

                                    // The checkbox state is reported only for the positive button,
                                    // after positiveAction; the negative button does not report
                                    // it.
                                    if (showNeverNoti) {
                                        callback.neverNotiAction(checkBox.isChecked());
                                    }
                                }
                            }
                        });
        return builder.show();
    }


    /**
     * Receives showNotiDialog button presses; neverNotiAction gets whether the checkbox was ticked
     * when the positive button was pressed.
     */
    public interface DialogCallback {

        public void positiveAction();

        public void negativeAction();

        public void neverNotiAction(boolean neverNoti);
    }

}
