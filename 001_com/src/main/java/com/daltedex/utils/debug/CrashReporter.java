/*
 * Installs a process-wide handler for uncaught exceptions. When both thread and throwable are
 * present, it turns the throwable and its cause chain into text, records it with device and build
 * details through UsageUtil under "path_crash_collect", then passes the exception on to the
 * default handler that existed before.
 */
package com.daltedex.utils.debug;

import android.os.Build;
import android.util.Log;

import com.daltedex.usage.UsageUtil;

import java.util.HashMap;
import java.util.Map;

public final class CrashReporter
        implements Thread.UncaughtExceptionHandler
{
  private static final String TAG = "TExceptionHandler";

  /**
   * Read when the instance is constructed, which install does before setting the new handler, so
   * this holds the previous default handler and not this one.
   */
  private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

  public static void install() {
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
  }

  /**
   * Each throwable in the cause chain adds its toString line, one line per non-null stack frame,
   * and a blank separator line.
   */
  private static String formatThrowable(Throwable t) {
    StringBuffer buf = new StringBuffer();
    do {
      buf.append(t.toString()).append("\n");
      for (StackTraceElement elem : t.getStackTrace()) {
        if (elem == null)
          continue;
        buf.append(elem.toString()).append("\n");
      }
      buf.append("\n");
    }
    while ((t = t.getCause()) != null);
    return buf.toString();
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable exception) {
    Log.e("TExceptionHandler", "uncaughtException");
    if ((thread != null) && (exception != null)) {
      String stackTrace = formatThrowable(exception);
      if (DebugLog.DBG) {
        Log.e("TExceptionHandler", "exception_type: " + exception.getClass().getName());
        Log.e("TExceptionHandler", "exception_message: " + stackTrace);
      }
      Map data = new HashMap();
      data.put("exception_type", "UncaughtException");
      data.put("build_version", "55304");
      data.put("build_number", "20170705163046");
      data.put("manufacture", Build.MANUFACTURER);
      data.put("model", Build.MODEL);
      data.put("android_version", Build.VERSION.RELEASE);
      data.put("exception_name", exception.getClass().getName());
      data.put("exception_message", stackTrace);
      UsageUtil.getIns().record("path_crash_collect", data);
    }
    // Passing the exception on afterwards keeps the usual crash behaviour, and it happens even
    // when thread or exception is null.
    if (this.defaultHandler != null)
      this.defaultHandler.uncaughtException(thread, exception);
  }
}
