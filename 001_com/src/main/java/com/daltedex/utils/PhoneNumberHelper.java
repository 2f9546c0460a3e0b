/*
 * Static helpers that normalize, classify and format phone numbers, built around the +86 country
 * code. Formatting goes through the platform PhoneNumberUtils. It prefers the two-argument
 * formatNumber, which the static block looks up once by reflection, and falls back to the
 * one-argument form. Classification matches whole strings against regular expressions, and the
 * prefix helpers strip "+86", and in some helpers a bare "86", before comparing. Region lookups
 * build a new PhoneNumberInfo on each call and read its number type or its call type, depending on
 * whether its area code starts with "+86". The only shared state is the cached Method.
 */
package com.daltedex.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.daltedex.smartdialer.model.PhoneNumberInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public final class PhoneNumberHelper {

    /**
     * Set once by the static block. It stays null when the lookup fails, and then
     * formatNumberWithReflection goes straight to the one-argument fallback.
     */
    private static Method formatNumberMethod;

    static {
        try {
            formatNumberMethod = PhoneNumberUtils.class.getMethod("formatNumber", String.class, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries PhoneNumberUtils.formatNumber(number, countryIso) through the cached Method and
     * swallows reflection failures.
     */
    private static String formatNumberWithReflection(String phoneNumber, String defaultCountryIso) {
        String res = null;
        try {
            if (formatNumberMethod != null)
                res = (String) formatNumberMethod.invoke(new PhoneNumberUtils(), phoneNumber, defaultCountryIso);
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        // A null here covers a missing method, a swallowed exception and a null result, so the
        // country-agnostic formatter is the single fallback path.
        if (res == null) {
            res = PhoneNumberUtils.formatNumber(phoneNumber);
        }
        return res;
    }

    public static String formatNumber(String number) {
        // The default region is the SIM's country ISO, read with the context held by the Venus
        // instance.
        String res = formatNumberWithReflection(number, TelephonyUtil.getSimCountryIso(Venus.getInstance().getContext()));
        return res;
    }

    private static boolean isMobileNumber(String number) {
        // Accepts exactly 11 digits that begin with 1: "13800000000" matches, while
        // "+8613800000000" fails because neither the plus nor the 86 is allowed.
        Pattern mobilePatten = Pattern.compile("^[1][0-9][0-9]{9}$");
        Matcher matcher = mobilePatten.matcher(number);
        return matcher.matches();
    }

    /**
     * Null becomes "" on both sides, so two nulls compare equal. Any value starting with "86"
     * loses those two digits, whether or not they are a country code: "+8613800000000" equals
     * "13800000000".
     */
    private static boolean isSameNumber(String old, String newNum) {
        old = old == null ? "" : old;
        newNum = newNum == null ? "" : newNum;
        if(old.startsWith("+86")) {
            old = old.substring(3);
        } else if(old.startsWith("86")) {
            old = old.substring(2);
        }

        if(newNum.startsWith("+86")) {
            newNum = newNum.substring(3);
        } else if (newNum.startsWith("86")) {
            newNum = newNum.substring(2);
        }
        return old.equals(newNum);
    }

    /**
     * Spaces are removed before the prefix test, so "+86 138 0000 0000" becomes "13800000000";
     * null yields "".
     */
    private static String removeCountryCode(String phoneNumber) {
        phoneNumber = phoneNumber == null ? "" : phoneNumber;
        phoneNumber = phoneNumber.replace(" ", "");
        if(phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        } else if (phoneNumber.startsWith("86")) {
            phoneNumber = phoneNumber.substring(2);
        }

        return phoneNumber;
    }

    private static String filterDialable(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return phoneNumber;
        int len = phoneNumber.length();
        char[] a = phoneNumber.toCharArray();
        // The output buffer is as long as the input because the kept count can never exceed it.
        char[] res = new char[len];
        int validCount = 0;
        for (int i = 0; i < len; i++) {
            char c = a[i];
            if (isDialableChar(c)) {
                res[validCount++] = c;
            }
        }

        try {
            // The result holds only the first validCount chars of the buffer.
            phoneNumber = new String(res, 0, validCount);
        } catch (OutOfMemoryError e) {
            // keep the original number
        }
        return phoneNumber;
    }

    private static boolean isDialableChar(char c) {
        // Only lowercase letters pass, so "ABC" is dropped entirely while "abc" is kept.
        if (('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || c == '+' || c == '*' || c == '#' || c == ',' || c == ';') {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isPhoneNumber(String number){
        if (TextUtils.isEmpty(number)){
            return false;
        }

        // The first branch is an 11-digit mobile number with an optional +86. The second is an
        // optional "+86" or "0" plus area code (10 or 2–4 digits starting 2–9), then a 7–8 digit
        // local number not starting with 0. For example, "01012345678" is "0", "10" and
        // "12345678".
        String patternStr = "^((\\+86)?1[34578])\\d{9}$|^((\\+86|0)(10|[2-9]\\d{1,2}))?[1-9]\\d{6,7}$";

        return number.matches(patternStr);
    }

    private static boolean isMobile(String number){
        if (TextUtils.isEmpty(number)){
            return false;
        }
        String cCall = "^((\\+86)?1[34578])\\d{9}$";
        return number.matches(cCall);
    }

    private static boolean isLandline(String number){
        if (TextUtils.isEmpty(number)){
            return false;
        }
        String zCall = "^((\\+86|0)(10|[2-9]\\d{1,2}))?[1-9]\\d{6,7}$";
        return number.matches(zCall);
    }

    /**
     * Keeps digits, '*', '#' and '+': "(010) 1234-5678" becomes "01012345678".
     */
    private static String extractDialDigits(String number){
        if (TextUtils.isEmpty(number)){
            return null;
        }
        char[] buf = new char[number.length()];
        char[] numCharAry = number.toCharArray();
        int distance = 0;
        for(int i = 0; i != numCharAry.length; i++){
            char c = numCharAry[i];
            if ((c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+'){
                buf[distance] = c;
                distance++;
            }
        }
        // Returns null rather than "" when no character survives, matching the null returned for
        // empty input.
        if (distance > 0) {
            return String.copyValueOf(buf, 0, distance);
        }
        return null;
    }

    private static boolean isVirtualNumber(String number){
        if (TextUtils.isEmpty(number)){
            return false;
        }
        // Matches 11-digit numbers starting with 17, with an optional +86 prefix.
        String patternStr = "^(\\+86)?17\\d{9}$";
        return number.matches(patternStr);
    }

    private static boolean isForeignNumber(String number){
        // Any '+' prefix other than "+86" counts as foreign, so "+1..." is true and "+86..." and
        // unprefixed numbers are false.
        if (!TextUtils.isEmpty(number) && number.startsWith("+")
                && !number.startsWith("+86")){
            return true;
        }
        return false;
    }

    // 号码归属地为新疆或西藏时返回 true
    private static boolean isRegionRestricted(String phoneNumber){
        // The info object is built before the length check, but for numbers shorter than two
        // characters location stays null and the method returns false.
        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(phoneNumber, true);
        String location = null;
        if (phoneNumber != null && phoneNumber.length() >= 2) {
            String areaCode = phoneNumberInfo.getAreaCode();
            if (areaCode != null && areaCode.startsWith("+86")) {
                location = phoneNumberInfo.getNumberType();
            } else {
                location = phoneNumberInfo.getCallType();
            }
        }
        // True only when a location was found and it starts with one of the two region names.
        return !(location == null || (!location.startsWith("新疆") && !location.startsWith("西藏")));
    }

    /**
     * Uses the same number-type/call-type choice as isRegionRestricted and returns the raw
     * location, or null for short or null input.
     */
    private static String getLocation(String phoneNumber) {
        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(phoneNumber, true);
        String location = null;
        if (phoneNumber != null && phoneNumber.length() >= 2) {
            String areaCode = phoneNumberInfo.getAreaCode();
            if (areaCode != null && areaCode.startsWith("+86")) {
                location = phoneNumberInfo.getNumberType();
            } else {
                location = phoneNumberInfo.getCallType();
            }
        }
        return location;
    }

    private static boolean hasDomesticPrefix(String phoneNumber){
        if(TextUtils.isEmpty(phoneNumber)){
            return false;
        }

        // A leading "0" is treated as a domestic trunk prefix, so "01012345678" is true.
        if(phoneNumber.startsWith("0")) {
            return true;
        }

        if(phoneNumber.startsWith("+86")) {
            return true;
        }

        return false;
    }

    public static String stripChinaCode(String phoneNumber){
        if(phoneNumber == null) return null;

        // The spaced form is tested first; otherwise "+86 138..." would match "+86" and keep a
        // leading space.
        if(phoneNumber.startsWith("+86 ")){
            return phoneNumber.substring(4);
        }else if(phoneNumber.startsWith("+86")){
            return phoneNumber.substring(3);
        }else{
            return phoneNumber;
        }
    }

    /**
     * Returns the PhoneNumberInfo area code rather than a formatted string, and null for null
     * input.
     */
    public static String getFormattedNumber(String number) {
        if (number != null) {
            PhoneNumberInfo info = new PhoneNumberInfo(number, true);
            return info.getAreaCode();
        }

        return number;
    }

    public static boolean isChinaNumber(String number) {
        if(number != null && number.startsWith("+86")) {
            return true;
        }
        return false;
    }

    private static boolean hasPlus86Prefix(String number) {
        // Same test as isChinaNumber.
        if(number != null && number.startsWith("+86")) {
            return true;
        }
        return false;
    }

    public static String getNumberWithCNPrefix(String number) {
        // Prepends unconditionally: "13800000000" gives "+8613800000000", and a number that
        // already has "+86" gets a second one.
        return "+86" + number;
    }

}
