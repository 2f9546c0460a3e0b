/*
 * Stand-in for the XG push SDK's notification-clicked result (com.tencent.android.tpush, not
 * served by any registry here).
 */
package com.tencent.android.tpush;

/** A notification of the push service that the user clicked. */
public class XGPushClickedResult {
    private final long msgId;
    private final String title;
    private final String content;

    public XGPushClickedResult(long msgId, String title, String content) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
