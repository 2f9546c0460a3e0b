package com.daltedex.utils;

import android.content.Context;

/**
 * The 002 names of ResourceIdUtil: resource ids looked up by name.
 */
public final class ResUtil {
    private ResUtil() {
    }

    public static int getTypeId(Context context, String name) {
        return ResourceIdUtil.getIdResId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return ResourceIdUtil.getStringId(context, name);
    }

    public static int getColorId(Context context, String name) {
        return ResourceIdUtil.getColorId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceIdUtil.getDrawableId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return ResourceIdUtil.getLayoutId(context, name);
    }

    public static String getString(Context context, String name) {
        return ResourceIdUtil.getStringText(context, name);
    }
}
