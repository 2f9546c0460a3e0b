/*
 * Holds shared string constants for phone service usage keys; the private constructor prevents
 * instantiation.
 */
package com.daltedex.webview;

public final class PhoneServiceUsage
{
    public static final String EMPTY_STRING = "";
    public static final String PHONE_SERVICE_USAGE_KEY = "phone_service_usage";
    public static final String PHONE_SERVICE_USAGE_TRACKING_KEY = "phone_service_usage_tracking";

    private PhoneServiceUsage()
    {
    }
}
