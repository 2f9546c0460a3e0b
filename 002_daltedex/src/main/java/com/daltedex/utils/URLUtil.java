/*
 * Builds links for sharing: getShortUrl sends a long URL to a shortening service over HTTP and
 * takes the first short URL from the JSON reply, while addShareUrlParam appends an invite code,
 * fixed version and channel values and a per-target template id to a fixed share page address. The
 * two methods share no state and can be called in any order.
 */
package com.daltedex.utils;

import android.util.Log;

import com.daltedex.utils.debug.TLog;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLUtil {

    /**
     * Asks the URL-shortening service for a short form of the given link.
     *
     * @param url the long URL
     * @return the short URL, or null if the request or the response failed
     */
    public static String getShortUrl(String url) {
        // The long URL is percent-encoded so its own ? and & characters cannot split the service's
        // query string.
        String temp = "http://search.service.example/83?source=YOUR_SOURCE_ID&url_long=" + URLEncoder.encode(url);

        String response = HttpChannel2.get(temp);
        if (response == null) {
            Log.e("ContactService", "response null");
            return null;
        }
        if (TLog.DBG) TLog.e("url_debug", "http response: " + response);

        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.has("urls")) {
                Log.e("url_debug", "no result code");
                return null;
            }
            JSONArray resultUrls = jsonObject.getJSONArray("urls");
            if (resultUrls == null || resultUrls.length() <= 0) {
                Log.e("url_debug", "result Urls=null ");
                return null;
            }
            // Only the first entry of the urls array is used; any others are ignored.
            JSONObject shortobject = resultUrls.getJSONObject(0);
            if (shortobject == null ||
                    (!shortobject.has("url_short"))) {
                Log.e("url_debug", "url_short=null ");
                return null;
            }

            result = shortobject.getString("url_short");

        } catch (JSONException e) {
            // A malformed reply or a wrongly typed field ends up here; result is still null, so
            // the method returns null just as in the other failure cases.
            e.printStackTrace();
        }

        return result;
    }

    private static final String SHARE_DEFAULT_LINK = "http://oem.cdn.service.example/android/webpages/external/dec2/index.html";
    private static final String DEFAULT_SMS_TEMP_ID = "sms020";
    private static final String DEFAULT_WEIXIN_TEMP_ID = "weixin020";
    public static final String DEFAULT_WEIBO_TEMP_ID = "weibo020";
    private static final String DEFAULT_SHARE_FROM_WEIXIN = "friends";
    public static String addShareUrlParam(String type, String invitecode)
    {
        // Spaces in the channel value become %20 so it can sit in the query string as is.
        String channel = "OEM 342 B50 100".replace(" ", "%20");
        String url =SHARE_DEFAULT_LINK;
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?inviteCode=");
        stringBuilder.append(invitecode);
        stringBuilder.append("&versionCode=");
        stringBuilder.append("55621");
        stringBuilder.append("&channel=");
        stringBuilder.append(channel);
        stringBuilder.append("&tempId=");
        // A type other than weixin, sms or sina leaves tempId empty, e.g. type mail gives
        // ...&tempId=&share=friends; a null type throws NullPointerException at the first equals.
        if(type.equals("weixin"))
        {
            stringBuilder.append(DEFAULT_WEIXIN_TEMP_ID);
        }
        else if(type.equals("sms"))
        {
            stringBuilder.append(DEFAULT_SMS_TEMP_ID);
        }
        else if("sina".equals( type))
        {
            stringBuilder.append(DEFAULT_WEIBO_TEMP_ID);
        }
        stringBuilder.append("&share=");
        stringBuilder.append(DEFAULT_SHARE_FROM_WEIXIN);
        return stringBuilder.toString();
    }

}
