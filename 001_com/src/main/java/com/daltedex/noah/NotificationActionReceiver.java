/*
 * Maps notification intents to toast operations on the initialised PhoneassistClient, keyed by the
 * toast id in the EXTRA_TOAST_ID extra. Delete and close are handled the same way: the pending
 * notification is cancelled, then the toast is closed. A click only reports the toast as clicked.
 */
package com.daltedex.noah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationActionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // This check runs before the intent is read, so nothing at all happens while the client is not
    // set up.
    if (!PhoneassistClient.isInitialized()) return;

    final String action = intent.getAction();
    String toastId      = intent.getStringExtra("com.daltedex.sdk.presentation.EXTRA_TOAST_ID");

    if ("com.daltedex.sdk.presentation.ACTION_DELETE_NOTIFICATION".equals(action)) {
      PhoneassistClient.getInstance().cancelShowNotification(toastId);
      PhoneassistClient.getInstance().closeToast(toastId);
    } else if ("com.daltedex.sdk.presentation.ACTION_CLICK_NOTIFICATION".equals(action)) {
      PhoneassistClient.getInstance().clickToast(toastId);
    } else if ("com.daltedex.sdk.presentation.ACTION_CLOSE_NOTIFICATION".equals(action)){
      PhoneassistClient.getInstance().cancelShowNotification(toastId);
      PhoneassistClient.getInstance().closeToast(toastId);
    }
  }
}
