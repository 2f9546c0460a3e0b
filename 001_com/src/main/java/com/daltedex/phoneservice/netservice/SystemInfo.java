/*
 * Holds a system name and tag, set through the constructor or merged from a JSON object in which
 * system_name and system_tag, when present, replace the stored values while absent keys leave them
 * as they were.
 */
package com.daltedex.phoneservice.netservice;

import android.text.TextUtils;

import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemInfo {
    private String systemName;
    private String systemTag;

    public SystemInfo(String systemName, String systemTag) {
        this.systemName = systemName;
        this.systemTag = systemTag;
    }

    public SystemInfo() {
    }

    public final String getSystemName() {
        return systemName;
    }

    public final String getSystemTag() {
        return systemTag;
    }

    public final void updateFromJson(JSONObject obj) {
        try {
            if (obj.has("system_name")) {
                systemName = obj.getString("system_name");
            }
            if (obj.has("system_tag")) {
                systemTag = obj.getString("system_tag");
            }
        } catch (JSONException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Empty or null fields are left out, so with both unset the result is an empty string, and
        // a name without a tag ends with a trailing comma and space.
        if (!TextUtils.isEmpty(systemName)) {
            builder.append("system_name = " + systemName + ", ");
        }
        if (!TextUtils.isEmpty(systemTag)) {
            builder.append("system_tag = " + systemTag);
        }
        return builder.toString();
    }
}
