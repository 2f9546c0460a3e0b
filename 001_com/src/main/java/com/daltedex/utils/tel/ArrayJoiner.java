/*
 * Joins array items into one string with a delimiter, writing null as "null" and Class objects by
 * their full name; for example [1, null, String.class] with ", " gives "1, null,
 * java.lang.String".
 */
package com.daltedex.utils.tel;

import java.util.Arrays;
import java.util.List;

public final class ArrayJoiner
{
  private static final String NULL_TEXT = "null";

  private static String toText(Object item)
  {
    return item == null ? "null" : (item instanceof Class) ? ((Class)item).getName() : item.toString();
  }

  private static String joinList(List items, String deli)
  {
    // Null or empty input yields an empty string, never a lone delimiter.
    if ((items == null) || (items.size() <= 0)) return "";

    String first = toText(items.get(0));
    StringBuffer sb = new StringBuffer(first);
    for (int i = 1; i < items.size(); i++) {
      sb.append(deli).append(toText(items.get(i)));
    }
    return sb.toString();
  }

  public static String joinArray(Object[] items, String deli) {
    if (items == null) return "";
    return joinList(Arrays.asList(items), deli);
  }

  private ArrayJoiner() {
  }
}
