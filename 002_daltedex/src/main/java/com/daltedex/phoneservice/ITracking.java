/*
 * Defines tracking action codes and a single method returning a tracking id. The codes pair up by
 * screen: each odd value marks a show and the next even value the matching click, for example 3
 * for outgoing call show and 4 for its click, up to 17 and 18 for popups.
 */
package com.daltedex.phoneservice;

public interface ITracking {
    /* 来电秀显示 */
    public static final int ACTION_INCOMING_CALL_SHOW  = 1;
    /* 来电秀点击 */
    public static final int ACTION_INCOMING_CALL_CLICK = 2;
    /* 去电秀显示 */
    public static final int ACTION_OUTGOING_CALL_SHOW  = 3;
    /* 去电秀点击 */
    public static final int ACTION_OUTGOING_CALL_CLICK = 4;
    /* 通话记录来电显示 */
    public static final int ACTION_INCOMING_CALLLOG_SHOW  = 5;
    /* 通话记录来电点击 */
    public static final int ACTION_INCOMING_CALLLOG_CLICK = 6;
    /* 通话记录去电显示 */
    public static final int ACTION_OUTGOING_CALLLOG_SHOW  = 7;
    /* 通话记录去电点击 */
    public static final int ACTION_OUTGOING_CALLLOG_CLICK = 8;
    /* 来电结束显示 */
    public static final int ACTION_FINISH_INCALL_SHOW  = 9;
    /* 来电结束点击 */
    public static final int ACTION_FINISH_INCALL_CLICK = 10;
    /* 去电结束显示 */
    public static final int ACTION_FINISH_OUTCALL_SHOW  = 11;
    /* 去电结束点击 */
    public static final int ACTION_FINISH_OUTCALL_CLICK = 12;
    /* 详情显示 */
    public static final int ACTION_DETAIL_SHOW  = 13;
    /* 详情点击 */
    public static final int ACTION_DETAIL_CLICK = 14;
    /* 通知显示 */
    public static final int ACTION_NOTIFICATION_SHOW  = 15;
    /* 通知点击 */
    public static final int ACTION_NOTIFICATION_CLICK = 16;
    /* 弹窗显示 */
    public static final int ACTION_POPUP_SHOW  = 17;
    /* 弹窗点击 */
    public static final int ACTION_POPUP_CLICK = 18;
    
    /**
     * Each implementer supplies its own tracking id; the interface sets no format for it.
     */
    public String getTrackingId();
}
