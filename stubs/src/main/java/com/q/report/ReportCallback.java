/*
 * Stand-in for the Qt analytics SDK's post callback, which no registry serves.
 */
package com.q.report;

import org.json.JSONObject;

public interface ReportCallback {
    void onSuccess(String response, JSONObject res);

    void onFailure(String response);
}
