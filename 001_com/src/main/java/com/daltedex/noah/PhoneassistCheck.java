/*
 * Validates the host app's setup at startup and throws on the first problem found. check() first
 * requires a non-empty tp_config under the internal CTassets/base directory. It then passes each
 * class name in the three tables to ManifestChecker with a numeric component type. Because checks
 * stop at the first exception, a missing config hides any manifest errors behind it.
 */
package com.daltedex.noah;

import android.content.Context;

import com.daltedex.utils.FileUtil;
import com.daltedex.utils.ManifestChecker;

import java.io.File;

/**
 * 此类用于检查手机助手的配置，确保配置正确。
 * 对于不正确的配置抛出异常，以强制集成者进行检查。
 * check()为检查的入口。
 * 检查 tp_config 文件，以及 manifest.xml 下配置的 Activity、Receiver、Service。
 */
@SuppressWarnings("unused")
public final class PhoneassistCheck {
  private static final String TAG = "PhoneassistCheck";

  private static String[] sManifestInfo = {
      "com.daltedex.presentation.service.ShortcutActionHandler"
  };

  /**
   * Lists every receiver the SDK expects in the host manifest, including this package's three
   * receivers that forward SDK, notification and package broadcasts.
   */
  private static String[] sReceiverInfo = {
      "com.daltedex.presentation.service.PresentationServiceReceiver",
      "com.daltedex.noah.ActionCallbackReceiver",
      "com.daltedex.noah.NotificationActionReceiver",
      "com.daltedex.noah.PackageActionReceiver",
  };

  private static String[] sServiceInfo = {
      "com.daltedex.presentation.service.PresentationService",
  };

  private PhoneassistCheck() {
  }

  public static void check(Context context) {
    checkTpConfig(context);
    checkActivitiesClass(context);
    checkReceiverClass(context);
    checkServiceClass(context);
  }

  private static void checkTpConfig(Context context) {
    File cacheDir = FileUtil.getInternalDir(context, "CTassets/base");
    File file = new File(cacheDir, "tp_config");
    // A zero-length file counts as missing, so an empty tp_config fails the same way as an absent
    // one, with an IllegalArgumentException naming the file.
    if (!file.exists() || file.length() <= 0) throw new IllegalArgumentException("file miss: tp_config");
  }

  // component type 1: activity
  private static void checkActivitiesClass(Context ctx) {
    for (int i = 0; i < sManifestInfo.length; i++) {
      String entry = sManifestInfo[i];
      ManifestChecker.checkManifestEntry(ctx, 1, entry);
    }
  }

  // component type 2: receiver
  private static void checkReceiverClass(Context ctx) {
    for (int i = 0; i < sReceiverInfo.length; i++) {
      String entry = sReceiverInfo[i];
      ManifestChecker.checkManifestEntry(ctx, 2, entry);
    }
  }

  // component type 0: service
  private static void checkServiceClass(Context ctx) {
    for (int i = 0; i < sServiceInfo.length; i++) {
      String entry = sServiceInfo[i];
      ManifestChecker.checkManifestEntry(ctx, 0, entry);
    }
  }
}
