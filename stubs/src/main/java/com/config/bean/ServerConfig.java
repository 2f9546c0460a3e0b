/*
 * Stand-in for the Qt analytics SDK's server config, which no registry serves: the session report
 * URL, the second session URL (getSessionKey) and the failure-message URL (getCookie). Empty until
 * AppConfig fills it, and then nothing is posted.
 */
package com.config.bean;

public class ServerConfig {
    private String reportUrl = "";
    private String sessionKey = "";
    private String cookie = "";

    public ServerConfig() {
    }

    public ServerConfig(String reportUrl, String sessionKey, String cookie) {
        this.reportUrl = reportUrl;
        this.sessionKey = sessionKey;
        this.cookie = cookie;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getCookie() {
        return cookie;
    }
}
