/*
 * Abstract base whose methods give default answers (no-ops, null, false or -1), apart from two
 * helpers that do real work.
 */
package com.baidu.location.h;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class k {
    public synchronized void c4() {
    }

    public synchronized void db() {
    }

    /**
     * Wraps a non-null list in a new f with 0L as its second argument; a null list yields null.
     */
    public f do_(List list) {
        f result = null;
        if (list != null) {
            f created = new f(((List) list), 0L);
            return created;
        }

        return result;
    }

    public String c5() {
        return null;
    }

    public f c6() {
        return null;
    }

    public f dc() {
        return null;
    }

    public f c2() {
        return null;
    }

    public int da() {
        return -1;
    }

    public String c7() {
        return null;
    }

    public boolean cY() {
        return false;
    }

    public boolean c3() {
        return false;
    }

    public boolean c8() {
        return false;
    }

    // case-insensitive search for "wpa" or "wep"
    public boolean D(String text) {
        boolean result = false;
        if (TextUtils.isEmpty(((CharSequence) text))) {
            return result;
        }

        // Flag 2 is Pattern.CASE_INSENSITIVE, and find() matches anywhere in the text, so
        // "WPA2-PSK" or "[WEP]" gives true; null or empty text returns false before any matching.
        Matcher matcher = Pattern.compile("wpa|wep", 2).matcher(text);
        if (matcher.find()) {
            result = true;
        }

        return result;
    }

    public boolean c0() {
        return false;
    }

    public boolean c9() {
        return false;
    }

    public boolean cZ() {
        return false;
    }

    public void c1() {
    }
}
