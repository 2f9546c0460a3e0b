package com.daltedex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.utils.debug.DebugLog;

import java.util.Hashtable;

public class TypefaceHelper
{
    private static Hashtable typefaceCache;
    private static final String VOIP_FONT_PATH = "fonts/voip.ttf";
    private static final String TOUCHLIFE_FONT_PATH = "fonts/touchlife.ttf";

    public static Typeface voipTypeface = Typeface.DEFAULT_BOLD;
    public static Typeface touchlifeTypeface = Typeface.DEFAULT_BOLD;

    private static final String ASSET_BASE = "CTassets/base";

    /**
     * Both typefaces become null here, not DEFAULT_BOLD, so readers between reset() and the next
     * init() get null. The cache is dropped too, and loadTypeface needs it.
     */
    public static void reset()
    {
        if (typefaceCache != null)
        {
            typefaceCache.clear();
            typefaceCache = null;
        }

        voipTypeface = null;
        touchlifeTypeface = null;
    }

    /**
     * Each call creates a fresh cache, so every font is read again from assets.
     */
    public static void init(final Context context)
    {
        typefaceCache = new Hashtable();

        voipTypeface = loadTypeface(context, VOIP_FONT_PATH, Typeface.DEFAULT_BOLD);
        touchlifeTypeface = loadTypeface(context, TOUCHLIFE_FONT_PATH, Typeface.DEFAULT_BOLD);

        if (DebugLog.DBG)
        {
            if (voipTypeface != null && touchlifeTypeface != null)
            {
                Log.d("TouchPalTypeface", "setupTypeface success");
            } else
            {
                Log.d("TouchPalTypeface", "setupTypeface fail");
            }
        }
    }

    /**
     * return default typeface if failed
     */
    private static Typeface loadTypeface(Context context, String filePath, Typeface defaultTypeface)
    {
        String key = filePath;

        // The cache key is the path without ASSET_BASE. A null cache (before init or after reset)
        // throws here.
        Typeface result = (Typeface) typefaceCache.get(key);
        if (result != null)
            return result;

        if (!TextUtils.isEmpty(filePath))
        {
            // For example, "fonts/voip.ttf" is loaded as "CTassets/base/fonts/voip.ttf".
            filePath = ASSET_BASE + "/" + filePath;

            try
            {
                result = Typeface.createFromAsset(context.getAssets(), filePath);
                // Only successful loads are cached, so a missing font is retried on every call and
                // still falls back to the default.
                typefaceCache.put(key, result);

                DebugLog.warnClass(TypefaceHelper.class, "ttf filePath:" + filePath);

            } catch (Exception e)
            {
                DebugLog.warnClass(TypefaceHelper.class, "Font not found:" + filePath);
                e.printStackTrace();
            }
        }

        if (result != null)
            return result;

        return defaultTypeface;
    }

}
