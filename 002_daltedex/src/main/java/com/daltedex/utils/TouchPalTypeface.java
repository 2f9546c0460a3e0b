/*
 * Loads five icon and text typefaces from the app's assets into public static fields and hands two
 * of them to TypefaceHelper. Each loaded Typeface is cached in a table keyed by its relative path.
 * initialize must run before the fields hold loaded fonts. deinitialize empties the cache and sets
 * every field and the helper to null, so code that reads the fields afterwards sees null until
 * initialize is called again.
 */
package com.daltedex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.utils.debug.TLog;

import java.util.Hashtable;

public class TouchPalTypeface {
    private static final String FONTS_DIR_NAME = "CTassets/base";

    private static final String PATH_ICONCC = "fonts/voip.ttf";
    private static final String PATH_ICON_TOUCHPAL_1 = "fonts/dialer_icon1.ttf";
    private static final String PATH_ICON_TOUCHPAL_2 = "fonts/dialer_icon2.ttf";
    private static final String PATH_ICON_TOUCHPAL_3 = "fonts/dialer_icon3.ttf";
    private static final String PATH_TOUCHLIFE = "fonts/touchlife.ttf";

    public static Typeface ICONCC = Typeface.DEFAULT_BOLD;
    public static Typeface ICON_TOUCHPAL_1 = Typeface.DEFAULT_BOLD;
    public static Typeface ICON_TOUCHPAL_2 = Typeface.DEFAULT_BOLD;
    public static Typeface ICON_TOUCHPAL_3 = Typeface.DEFAULT_BOLD;
    public static Typeface TOUCHLIFE = Typeface.DEFAULT_BOLD;


    /**
     * Cache from relative font path to loaded typeface. It exists only between initialize and
     * deinitialize, and getTypeface dereferences it without a null check.
     */
    private static Hashtable<String, Typeface> sFontTable;

    public static void deinitialize() {
        if (sFontTable != null){
            sFontTable.clear();
            sFontTable = null;
        }

        ICONCC = null;
        ICON_TOUCHPAL_1 = null;
        ICON_TOUCHPAL_2 = null;
        ICON_TOUCHPAL_3 = null;
        TOUCHLIFE = null;
        TypefaceHelper.set(null, null);
    }

    /**
     * Replaces any previous cache with an empty one, so each call reloads all five fonts from
     * assets. A font that fails to load leaves its field at Typeface.DEFAULT_BOLD.
     */
    public static void initialize(Context context) {
        sFontTable = new Hashtable<String, Typeface>();

        ICONCC = getTypeface(context, PATH_ICONCC, Typeface.DEFAULT_BOLD);
        ICON_TOUCHPAL_1 = getTypeface(context, PATH_ICON_TOUCHPAL_1, Typeface.DEFAULT_BOLD);
        ICON_TOUCHPAL_2 = getTypeface(context, PATH_ICON_TOUCHPAL_2, Typeface.DEFAULT_BOLD);
        ICON_TOUCHPAL_3 = getTypeface(context, PATH_ICON_TOUCHPAL_3, Typeface.DEFAULT_BOLD);
        TOUCHLIFE = getTypeface(context, PATH_TOUCHLIFE, Typeface.DEFAULT_BOLD);
        TypefaceHelper.set(ICONCC, TOUCHLIFE);
        if (TLog.DBG) {
            if (null != ICONCC
                    && null != ICON_TOUCHPAL_1 && null != ICON_TOUCHPAL_2 && null != ICON_TOUCHPAL_3 && null != TOUCHLIFE) {
                Log.d("TouchPalTypeface", "setupTypeface success");
            } else {
                Log.d("TouchPalTypeface", "setupTypeface fail");
            }
        }
    }

    private static Typeface getTypeface(Context context, String ttfFilepath, Typeface defTf) {
        String key = ttfFilepath;
        Typeface typeface = sFontTable.get(key);
        if (typeface != null) {
            return typeface;
        }

        if (!TextUtils.isEmpty(ttfFilepath)) {
            // Asset paths are joined under the base directory, so fonts/voip.ttf becomes
            // CTassets/base/fonts/voip.ttf.
            String absfilePath = FONTS_DIR_NAME + "/" + ttfFilepath;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), absfilePath);
                sFontTable.put(key, typeface);
                TLog.w(TouchPalTypeface.class, "ttf filePath:" + absfilePath);
            } catch (Exception ex) {
                TLog.w(TouchPalTypeface.class, "Font not found:" + absfilePath);
                ex.printStackTrace();
            }
        }
        if (typeface != null) {
            return typeface;
        }
        return defTf;
    }


}
