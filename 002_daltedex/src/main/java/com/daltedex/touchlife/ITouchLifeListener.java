/*
 * Callbacks for delivering messages, supplying a token, and logging in.
 */
package com.daltedex.touchlife;

public interface ITouchLifeListener {
    void onMessageReceived(ITouchLifeMessage message);
    String getEToken();
    void login(String account, String password);
}
