/*
 * Holds the fields of a token bind or unbind request and turns them into a URL and a JSON body for
 * the registration worker. Subclasses fill in the fields and override onRequestResult, which does
 * nothing here. getUrl returns null without a bind type or user token. getBody returns null
 * without a platform, third-party token or access id. In either case the worker skips the request.
 */
package com.daltedex.noah.presentation.pigeon;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PigeonRequest {

    public static final String TYPE_BIND = "bind";
    public static final String TYPE_UNBIND = "unbind";

    protected String bindType;
    protected String thirdpartyToken;
    protected String userToken;
    protected String accessId;
    protected String platform;
    protected String serverUrl;
    private static final String UPLOAD_TOKEN_SERVER_URL = "http://push.server.example";
    public static final String MODULE_NAME = "/statistic/upload_token";
    private static final String PLATFORM = "platform";
    private static final String THIRDPARTY_TOKEN = "thirdparty_token";
    private static final String ACCESS_ID = "access_id";

    protected String getUrl() {
        if (TextUtils.isEmpty(bindType) || TextUtils.isEmpty(userToken)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // A null or empty serverUrl falls back to the built-in address; server S, type bind and
        // token T give "S/statistic/upload_token?type=bind&auth_token=T".
        if (!TextUtils.isEmpty(serverUrl)) {
            builder.append(serverUrl);
        } else {
            builder.append(UPLOAD_TOKEN_SERVER_URL);
        }
        builder.append(MODULE_NAME);
        builder.append("?");
        builder.append("type");
        builder.append("=");
        builder.append(bindType);
        builder.append("&");
        builder.append("auth_token");
        builder.append("=");
        builder.append(userToken);
        return builder.toString();
    }

    protected String getBody() {
        if (TextUtils.isEmpty(platform) ||
                TextUtils.isEmpty(thirdpartyToken) ||
                TextUtils.isEmpty(accessId)) {
            return null;
        }
        try {
            String result;
            // The body is a JSON object with platform, thirdparty_token and access_id keys.
            JSONObject json = new JSONObject();
            json.put(PLATFORM, platform);
            json.put(THIRDPARTY_TOKEN, thirdpartyToken);
            json.put(ACCESS_ID, accessId);
            result = json.toString();
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, which the worker treats like a missing body.
        return null;
    }

    protected void onRequestResult(Boolean result) {}
}
