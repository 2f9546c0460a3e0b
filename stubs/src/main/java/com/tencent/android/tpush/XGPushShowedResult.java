/*
 * Stand-in for the XG push SDK's notification-showed result (com.tencent.android.tpush, not
 * served by any registry here).
 */
package com.tencent.android.tpush;

/** A notification of the push service that was shown to the user. */
public class XGPushShowedResult {
    private final long msgId;
    private final String title;
    private final String content;

    public XGPushShowedResult(long msgId, String title, String content) {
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
