/*
 * Describes one token upload and builds its URL and JSON body. The fields have no setters, so they
 * are filled by subclasses or by code in this package, which may also override onRequestResult to
 * learn the outcome. getUrl and getBody return null when their required fields are empty, and
 * PigeonRegistration then skips the request.
 */
package com.daltedex.noah.presentation.pigeon;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PigeonRequest {

    private static final String UPLOAD_TOKEN_SERVER_URL = "http://api.service.example";

    private static final String PLATFORM = "platform";
    private static final String THIRDPARTY_TOKEN = "thirdparty_token";
    private static final String ACCESS_ID = "access_id";

    public static final String TYPE_BIND = "bind";
    public static final String TYPE_UNBIND = "unbind";

    public static final String MODULE_NAME = "/statistic/upload_token";

    protected String platform;
    protected String userToken;
    protected String thirdpartyToken;
    protected String bindType;
    protected String accessId;
    protected String serverUrl;

    /**
     * Does nothing here; PigeonRegistration calls it with true on success and false on any
     * failure.
     */
    protected void onRequestResult(Boolean result) {

    }

    protected String getUrl() {
        // Both the bind type and the user token are required.
        if (TextUtils.isEmpty(bindType) || TextUtils.isEmpty(userToken)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: serverUrl S, bindType "bind" and userToken T give
        // "S/statistic/upload_token?type=bind&auth_token=T"; an empty serverUrl uses the default
        // base instead.
        if (!TextUtils.isEmpty(serverUrl)) {
            sb.append(serverUrl);
        } else {
            sb.append(UPLOAD_TOKEN_SERVER_URL);
        }
        sb.append(MODULE_NAME);
        sb.append("?type=");
        sb.append(bindType);
        sb.append("&auth_token=");
        sb.append(userToken);
        return sb.toString();
    }

    protected String getBody() {
        // Produces a JSON object with platform, thirdparty_token and access_id keys, or null if
        // any of these fields is empty or building the JSON fails.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(thirdpartyToken)
                || TextUtils.isEmpty(accessId)) {
            return null;
        }
        JSONObject bodyObject;
        String body = null;
        try {
            bodyObject = new JSONObject();
            bodyObject.put(PLATFORM, platform);
            bodyObject.put(THIRDPARTY_TOKEN, thirdpartyToken);
            bodyObject.put(ACCESS_ID, accessId);
            body = bodyObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return body;
    }
}
