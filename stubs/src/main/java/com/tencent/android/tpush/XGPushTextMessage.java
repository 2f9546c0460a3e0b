/*
 * Stand-in for the XG push SDK's text (in-app) message (com.tencent.android.tpush, not served by
 * any registry here).
 */
package com.tencent.android.tpush;

/** A message the push service delivered to the app without showing it. */
public class XGPushTextMessage {
    private final String title;
    private final String content;

    public XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
