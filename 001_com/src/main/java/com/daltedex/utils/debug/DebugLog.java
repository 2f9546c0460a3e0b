/*
 * Writes tagged messages to the Android log, and also to the log4j root logger when file logging
 * is on, gated by the DBG switch inherited from TLog. Each of verbose, debug, info, warn and error
 * has a plain variant, a format variant, and variants that take a class and use its simple name as
 * the tag. Every tag gets a space and sBuildNumber appended, and a null message or format becomes
 * an empty string. The level and prefix setters only forward to TLog's setLogLevel and
 * setBuildNumber.
 */
package com.daltedex.utils.debug;

import android.util.Log;

import com.daltedex.utils.SDCardUtil;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Static logging facade. Every method is a no-op unless DBG (TLog's switch) is true.
 */
public final class DebugLog extends TLog
{
  /**
   * Values for setLevel; nothing in this class compares sLevel against them, so they do not filter
   * messages here.
   */
  public static final int LEVEL_OFF = 0;
  public static final int LEVEL_BASIC = 1;
  public static final int LEVEL_FULL = 2;
  /**
   * Read by every logging method and by the static initializer; while it is false, logger stays
   * null and only the Android log is written.
   */
  private static boolean fileLogging = false;
  private static Logger logger;
  private static String logDir;

  public static boolean isEnabled()
  {
    return DBG;
  }

  public static int getLevel() {
    return sLevel;
  }

  public static void setLevel(int logLevel) {
    setLogLevel(logLevel);
  }

  /**
   * The prefix becomes sBuildNumber, which is appended to every tag; for example setPrefix("b7")
   * turns tag "Net" into "Net b7".
   */
  public static void setPrefix(String logPrefix) {
    setBuildNumber(logPrefix);
  }

  private static void verboseClass(Class cls, String msg) {
    String tag = cls.getSimpleName();
    verbose(tag, msg);
  }

  /**
   * With file logging, the log4j line is the extended tag, three spaces, then the message, for
   * example "Net b7   connected"; verbose goes to log4j at DEBUG priority.
   */
  public static void verbose(String tag, String msg) {
    if (DBG) {
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.v(tag, msg);
        logger.log(Priority.DEBUG, tag + "   " + msg);
      } else {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.v(tag, msg);
      }
    }
  }

  private static void verboseFormatClass(Class cls, String format, Object... args) {
    String tag = cls.getSimpleName();
    verboseFormat(tag, format, args);
  }

  private static void verboseFormat(String tag, String format, Object... args) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        // String.format runs once for each destination, so with file logging the args are
        // formatted twice; a format string that does not match its args throws from here.
        Log.v(tag, String.format(format, args));
        logger.log(Priority.DEBUG, tag + "   " + String.format(format, args));
      } else {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.v(tag, String.format(format, args));
      }
  }

  public static void debugClass(Class cls, String msg)
  {
    String tag = cls.getSimpleName();
    debug(tag, msg);
  }

  /**
   * Same shape as verbose but written with Log.d; the log4j priority is DEBUG here, INFO in info,
   * WARN in warn and ERROR in error.
   */
  public static void debug(String tag, String msg) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.d(tag, msg);
        logger.log(Priority.DEBUG, tag + "   " + msg);
      } else {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.d(tag, msg);
      }
  }

  public static void debugFormatClass(Class cls, String format, Object... args)
  {
    String tag = cls.getSimpleName();
    debugFormat(tag, format, args);
  }

  public static void debugFormat(String tag, String format, Object... args)
  {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.d(tag, String.format(format, args));
        logger.log(Priority.DEBUG, tag + "   " + String.format(format, args));
      } else {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.d(tag, String.format(format, args));
      }
  }

  public static void infoClass(Class cls, String msg)
  {
    String tag = cls.getSimpleName();
    info(tag, msg);
  }

  public static void info(String tag, String msg) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.i(tag, msg);
        logger.log(Priority.INFO, tag + "   " + msg);
      } else {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.i(tag, msg);
      }
  }

  private static void infoFormatClass(Class cls, String format, Object... args)
  {
    String tag = cls.getSimpleName();
    infoFormat(tag, format, args);
  }

  public static void infoFormat(String tag, String format, Object... args) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.i(tag, String.format(format, args));
        logger.log(Priority.INFO, tag + "   " + String.format(format, args));
      } else {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.i(tag, String.format(format, args));
      }
  }

  public static void warnClass(Class cls, String msg)
  {
    String tag = cls.getSimpleName();
    warn(tag, msg);
  }

  public static void warn(String tag, String msg) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.w(tag, msg);
        logger.log(Priority.WARN, tag + "   " + msg);
      } else {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.w(tag, msg);
      }
  }

  private static void warnFormatClass(Class cls, String format, Object... args)
  {
    String tag = cls.getSimpleName();
    warnFormat(tag, format, args);
  }

  private static void warnFormat(String tag, String format, Object... args) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.w(tag, String.format(format, args));
        logger.log(Priority.WARN, tag + "   " + String.format(format, args));
      } else {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.w(tag, String.format(format, args));
      }
  }

  private static void errorClass(Class cls, String msg)
  {
    String tag = cls.getSimpleName();
    error(tag, msg);
  }

  public static void error(String tag, String msg) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.e(tag, msg);
        logger.log(Priority.ERROR, tag + "   " + msg);
      } else {
        tag = tag + " " + sBuildNumber;
        msg = msg == null ? "" : msg;
        Log.e(tag, msg);
      }
  }

  private static void errorFormatClass(Class cls, String format, Object... args)
  {
    String tag = cls.getSimpleName();
    errorFormat(tag, format, args);
  }

  public static void errorFormat(String tag, String format, Object... args) {
    if (DBG)
      if (fileLogging) {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.e(tag, String.format(format, args));
        logger.log(Priority.ERROR, tag + "   " + String.format(format, args));
      } else {
        tag = tag + " " + sBuildNumber;
        format = format == null ? "" : format;
        Log.e(tag, String.format(format, args));
      }
  }

  private DebugLog() {
  }

  static {
    // Runs once when the class loads; fileLogging is false as declared, so this block configures
    // nothing unless that initial value is changed.
    if (fileLogging) {
      // Log files go in a ".log" directory obtained from SDCardUtil.getCustomDir, under the base
      // name "total".
      logDir = SDCardUtil.getCustomDir(".log").getAbsolutePath() + "/";
      logger = Logger.getRootLogger();

      LogConfigurator logConfigurator = new LogConfigurator();
      // The file rolls over at 1048576 bytes (1 MiB) and up to 10 backups are kept; each line is
      // the log4j date, two spaces, then the message.
      logConfigurator.setMaxFileSize(1048576L);
      logConfigurator.setMaxBackupSize(10);
      logConfigurator.setFileName(logDir + "total");
      logConfigurator.setFilePattern("%d  %m%n");
      // LogCat output is off here because each logging method already calls Log itself, and
      // enabling it would print every line twice.
      logConfigurator.setUseLogCatAppender(false);
      logConfigurator.setResetConfiguration(false);
      logConfigurator.setRootLevel(Level.DEBUG);

      logConfigurator.configure();
    }
  }
}
