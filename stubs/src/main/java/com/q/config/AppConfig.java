/*
 * Stand-in for the Qt analytics SDK's config loader, which no registry serves: the report URLs are
 * paths on the server that the system property "qt.server" names (e.g. http://127.0.0.1:8080).
 */
package com.q.config;

import android.content.Context;
import android.text.TextUtils;

import com.config.bean.ServerConfig;

public final class AppConfig {
    public static ServerConfig loadConfig(Context context) {
        String server = System.getProperty("qt.server");
        if (TextUtils.isEmpty(server)) {
            return new ServerConfig();
        }
        return new ServerConfig(server + "/qt/session", server + "/qt/session2", server + "/qt/failmsg");
    }
}
