/*
 * Keeps login state in preferences under two fixed keys, a phone number and a secret. Being logged
 * in means only that a non-empty phone number is stored; eraseLoginKeys deletes both keys.
 */
package com.daltedex.utils;

import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;

public class LoginUtil {
    /**
     * These are preference key names, not stored values; the setters overwrite them and
     * eraseLoginKeys removes them.
     */
    public static final String SECRET = "daltedex_secret_login";
    public static final String PHONE_NUMBER = "daltedex_phone_number_login";

    public static boolean needLogin(String baseurl) {
        return true;
    }

    public static boolean isLogged() {
        final String phoneNumber = PrefUtil.getKeyString(LoginUtil.PHONE_NUMBER);
        return !TextUtils.isEmpty(phoneNumber);
    }

    public static String getSecret() {
        return PrefUtil.getKeyString(SECRET);
    }

    public static void setSecret(String secret) {
        PrefUtil.setKey(SECRET, secret);
    }

    public static String getPhoneNumber() {
        return PrefUtil.getKeyString(PHONE_NUMBER);
    }

    public static void setPhoneNumber(String phoneNumber) {
        PrefUtil.setKey(PHONE_NUMBER, phoneNumber);
    }

    public static void eraseLoginKeys() {
        PrefUtil.deleteKey(SECRET);
        PrefUtil.deleteKey(PHONE_NUMBER);
    }
}
