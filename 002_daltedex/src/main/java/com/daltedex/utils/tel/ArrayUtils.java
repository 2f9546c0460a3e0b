/*
 * Joins list or array elements into one string with a delimiter. Null elements are written as
 * "null", and Class elements by their full name instead of their toString form.
 */
package com.daltedex.utils.tel;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

    private static final String DEFAULT_TO_STRING_IF_NULL = "null";

    public static String join(List<Object> list, String delimiter) {
        // A null or empty list gives an empty string. Otherwise the first element seeds the
        // buffer, so the delimiter goes only between elements; for example, [1, null] with ", "
        // gives "1, null".
        if (list == null || list.size() <= 0) return "";
        String result = toString(list.get(0));
        StringBuffer buf = new StringBuffer(result);
        for (int i = 1; i < list.size(); ++i) {
            buf.append(delimiter).append(toString(list.get(i)));
        }
        return buf.toString();
    }

    public static String join(Object[] objects, String delimiter) {
        if (objects == null) return "";
        return join(Arrays.asList(objects), delimiter);
    }

    private static String toString(Object object) {
        if (object == null) return DEFAULT_TO_STRING_IF_NULL;
        if (object instanceof Class) return ((Class) object).getName();
        return object.toString();
    }

    // cannot be instantiated
    private ArrayUtils() { }
}
