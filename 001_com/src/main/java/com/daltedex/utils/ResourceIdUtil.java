/*
 * Resolves resource ids from a resource name and type string, with static helpers for the common
 * types. Every helper delegates to getResourceId, which asks Resources.getIdentifier to search the
 * context's package name. getStringText adds a getString on the resolved id. findResourceField
 * takes a separate reflective route through the nested classes of the package's R class.
 */
package com.daltedex.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks up resource ids by name instead of through the R class.
 */
@SuppressWarnings("WeakerAccess")
public final class ResourceIdUtil {

    /**
     * These values are the resource type names passed as defType to getIdentifier.
     */
    public static final String typeString = "string";
    public static final String typeId = "id";
    public static final String typeColor = "color";
    public static final String typeDrawable = "drawable";
    public static final String typeLayout = "layout";
    public static final String typeDimen = "dimen";
    public static final String typeStyle = "style";
    public static final String typeRaw = "raw";
    public static final String typeAnim = "anim";
    public static final String typeArray = "array";


    private ResourceIdUtil()
    {}

    /**
     * getIdentifier returns 0 when no resource has that name and type in the context's package.
     */
    public static int getResourceId(Context context, String resIdName, String resType)
    {
        return context.getResources().getIdentifier(resIdName, resType, context.getPackageName());
    }

    public static int getStringId(Context context, String resIdName)
    {
        return getResourceId(context, resIdName, typeString);
    }

    public static int getIdResId(Context context, String resIdName)
    {
        return getResourceId(context, resIdName, typeId);
    }

    public static int getColorId(Context context, String resIdName)
    {
        return getResourceId(context, resIdName, typeColor);
    }

    public static int getDrawableId(Context context, String resIdName)
    {
        return getResourceId(context, resIdName, typeDrawable);
    }

    public static int getLayoutId(Context context, String resIdName)
    {
        return getResourceId(context, resIdName, typeLayout);
    }

    public static int getDimenId(Context context, String resIdName)
    {
        return getResourceId(context, resIdName, typeDimen);
    }

    public static int getStyleId(Context context, String resIdName) {
        return getResourceId(context, resIdName, typeStyle);
    }

    private static int getRawId(Context context, String resIdName) {
        return getResourceId(context, resIdName, typeRaw);
    }

    private static int getAnimId(Context context, String resIdName) {
        return getResourceId(context, resIdName, typeAnim);

    }

    public static String getStringText(Context context, String resIdName)
    {
        // If the name is unknown the id is 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(getResourceId(context, resIdName, typeString));
    }

    /**
     * Loads "<packageName>.R" and scans its nested classes for one whose simple name equals
     * resType, then returns the static field named resIdName. The result is null when the class,
     * the type or the field is not found, or when reflection throws. It also returns null when R
     * lives in a package other than the context's package name.
     */
    private static Object findResourceField(Context context, String resIdName, String resType) {
        String name =  context.getPackageName() + ".R";
        try {
            Class<?> rClass = Class.forName(name);
            Class<?>[] classes = rClass.getClasses();
            for (int i = 0; i < classes.length; i++) {
                Class<?> clazz = classes[i];
                String typeName = clazz.getSimpleName();
                if (typeName.equals(resType)) {
                    Field[] fields = clazz.getFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        if (fieldName.equals(resIdName)) {
                            // The null receiver works because R fields are static; the value comes
                            // back boxed as an Object.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
