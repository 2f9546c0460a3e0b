/*
 * Message contract for type, action and attachment codes; the constants list each code's values,
 * and interface fields are implicitly public static final.
 */
package com.daltedex.touchlife;

public interface ITouchLifeMessage {
    static int MESSAGE_TYPE_TAG = 1;
    static int MESSAGE_TYPE_NUM = 2;
    static int MESSAGE_TYPE_TEXT = 3;
    static int MESSAGE_ACTION_CLICK = 1;
    static int MESSAGE_ACTION_READ = 2;
    static int MESSAGE_ATTACHED_SERVICE = 1;
    static int MESSAGE_ATTACHED_ACCOUNT = 2;

    int getType();
    int getAction();
    int getAttached();
}
