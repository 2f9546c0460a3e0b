/*
 * Reacts to package-install broadcasts by passing the installed package's name to
 * PhoneassistClient.onPackageAdded; removals are only logged.
 */
package com.daltedex.noah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PackageActionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      Log.e("PackageActionReceiver", "ACTION_PACKAGE_ADDED");
      Uri uri = intent.getData();
      // For package broadcasts the data Uri has the form package:<name>, so the scheme-specific
      // part is the bare package name.
      String packageName = uri.getSchemeSpecificPart();

      if (PhoneassistClient.isInitialized())
        PhoneassistClient.getInstance().onPackageAdded(packageName);
    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
      Log.e("PackageActionReceiver", "ACTION_PACKAGE_REMOVED");
    }
  }
}
