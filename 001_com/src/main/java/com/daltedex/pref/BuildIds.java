/*
 * Holds three fixed build identifier strings as compile-time constants.
 */
package com.daltedex.pref;

public final class BuildIds {
    public static final String BUILD_CODE = "55304";
    public static final String BUILD_TIME = "20170705163046";
    public static final String BUILD_STAMP = "1499243446653";
}
