package com.daltedex.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The 001 callers' names for the fonts that TouchPalTypeface loads: voipTypeface = ICONCC,
 * touchlifeTypeface and iconTypeface = TOUCHLIFE. TouchPalTypeface sets these fields whenever it
 * loads or drops its fonts, so both names reach the same loaded Typeface objects.
 */
public class TypefaceHelper
{
    public static Typeface voipTypeface = Typeface.DEFAULT_BOLD;
    public static Typeface touchlifeTypeface = Typeface.DEFAULT_BOLD;
    public static Typeface iconTypeface = Typeface.DEFAULT_BOLD;

    public static void reset()
    {
        TouchPalTypeface.deinitialize();
    }

    public static void init(final Context context)
    {
        TouchPalTypeface.initialize(context);
    }

    static void set(Typeface voip, Typeface touchlife)
    {
        voipTypeface = voip;
        touchlifeTypeface = touchlife;
        iconTypeface = touchlife;
    }
}
