/*
 * Owns the single native phone-number engine: init loads the native library for the platform and
 * runs the native init command, and every operation is wrapped in a command object passed to
 * execute. execute serialises commands with one lock, lets only the init command run before the
 * engine is initialized and refuses it afterwards, and updates the static init and attribute flags
 * from the command type. Wrapper methods build a command, run it and return its getter, so a
 * refused command yields the getter's default of null, 0 or false. release runs deinit and drops
 * the singleton so init can create a new one.
 */
package com.daltedex.smartdialer.model;

import android.content.Context;

import com.daltedex.smartdialer.yellowpage.ShopDetail;
import com.daltedex.smartdialer.yellowpage.ShopSortResultItem;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;
import com.daltedex.utils.DeviceUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TEngine {

  public static final int TYPE_NONE = 0;
  public static final int TYPE_LOCAL = 1;
  public static final int TYPE_HOTLINE = 2;

  public static final int SCOPE_ALL = 1;

  public static final int FORMAT_PLAIN = 0;
  public static final int FORMAT_LOCAL = 1;
  public static final int FORMAT_INTERNATIONAL = 2;

  public static final int OPTION_SIM = 1;
  public static final int OPTION_NETWORK = 2;
  public static final int OPTION_OPERATOR = 3;

  public static final int ATTR_AREA = 5;
  public static final int ATTR_CITY = 6;
  public static final int ATTR_CARRIER = 7;
  public static final int ATTR_TYPE = 8;

  private static final int LIB_DEFAULT_FLAG = 0;
  private static final int MAX_NUMBER_LENGTH_FLAG = 2;
  private static final int MAX_SCOPE_FLAG = 3;

  /**
   * Written only inside init under the class lock but read without it, hence volatile for the
   * double-checked creation.
   */
  private static volatile TEngine sInstance = null;
  /**
   * True between a successful native init and the next deinit; read and written only inside
   * execute while mLock is held.
   */
  private static boolean sInitialized = false;
  /**
   * Set true after a yellow-page create command and false after a close command passed to execute.
   */
  private static boolean sAttrInitialized = false;
  /**
   * Reentrant so that a command running under it, such as the operator setters, can call execute
   * again on the same thread.
   */
  private ReentrantLock mLock = new ReentrantLock();
  /**
   * sNetworkOperator holds the value last passed to setSIMOperator, and sSIMOperator the one last
   * passed to setNetworkOperator.
   */
  private static String sNetworkOperator = "";
  private static String sSIMOperator = "";


  /**
   * A missing library makes loadLibrary throw UnsatisfiedLinkError, and a false native init result
   * becomes an Exception, so init reports failure and leaves sInstance null.
   */
  private TEngine() throws UnsatisfiedLinkError, Exception {
    if (DeviceUtil.getPlatform().equals("x64"))
      System.loadLibrary("smartdialer_oem_module_x64");
    else System.loadLibrary("smartdialer_oem_module");

    if (DebugLog.enabled) {
      DebugLog.error("nick", "TEngine create");
    }

    // execute is called before sInstance is set; this works because execute only uses this
    // instance's lock and the static flags.
    NativeInitCmd cmd = new NativeInitCmd();
    execute(cmd);
    if (!cmd.getResult()) {
      throw new Exception("native init failed");
    }
  }

  /**
   * Returns true when an engine already exists or was just created, and false after a load or init
   * failure, in which case a later call tries again.
   */
  public static boolean init(Context context) {
    if (sInstance == null) {
      synchronized (TEngine.class) {
        if (sInstance == null) {
          try {
            sInstance = new TEngine();
          } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
          } catch (Exception e) {
            e.printStackTrace();
            return false;
          }
        }
      }
    }
    return true;
  }

  public static TEngine getInstance() {
    return sInstance;
  }

  /**
   * Reports whether the singleton exists, not the native flag kept by execute, so a deinit command
   * run directly through execute leaves this true until release clears sInstance.
   */
  public static boolean isInitialized() {
    if (TEngine.getInstance() != null) {
      return true;
    }
    return false;
  }

  public static native void nativeRegisterClass();

  public static native boolean nativeInit();

  public static native boolean nativeDeinit();

  public static native boolean nativeInitAttr(FileInfo attrFile);

  public static native boolean nativeIsAttrInit();

  public static native boolean nativeDeinitAttr();

  public static native void
  nativeQuery(String input, boolean nearby, boolean flag, int defaultCode, ArrayList queryResult);

  public static native int createYellowPageFile(FileInfo[] dbLists, int version);

  public static native void closeYellowPageFile(int count);

  public static native void setScope(int[] scope);

  public static native YellowPageCallerIdResult nativeGetCallerIdResult(String rawNumber);

  public static native String nativeGetSMSCallerIdResult(String rawNumber);

  //TEngine Instance Operation Functions

  public static native int nativeCreate(String number, boolean option);

  public static native String nativeGetFormatted(int handle, int option);

  public static native String nativeGetAreaCode(int handle);

  public static native String nativeGetAttr(int handle, int attr);

  public static native void nativeClearCache();

  public static native long nativeCreateX64(String number, boolean option);

  public static native String nativeGetFormattedX64(long handle, int option);

  public static native String nativeGetAreaCodeX64(long handle);

  public static native String nativeGetAttrX64(long handle, int attr);

  public static native boolean nativeSetOption(boolean sim, String region, String areaCode, String operator, String extra, int flag);

  public static native String nativeGetOption(boolean sim, int index, int option);

  //SMS

  public static native boolean nativeSetRoamingStatus(boolean inRoaming, int option);

  public static native int nativeShouldBlockSMS(String msg);

  public static native boolean nativeInitSMSModel(FileInfo smsModelFile);

  /**
   * Example: before init, a query is refused and only logged while the init command runs; after
   * init, a second init is refused, so its getResult is false and the OR below keeps sInitialized
   * true.
   */
  public final void execute(NativeCommand command) {
    // The lock is taken inside the try so the finally releases it even when a command throws.
    try {
      //Make sure only one task running in native code at any time
      mLock.lock();

      /* Before initialization only the init command may run; once initialized the init command is
       * rejected, and the deinit command needs an initialized engine like all other commands. */
      boolean initRequired = !(command instanceof NativeInitCmd) && !(command instanceof NativeDeinitCmd);

      if ((!sInitialized && initRequired)
          || (sInitialized && command instanceof NativeInitCmd)
          || (!sInitialized && command instanceof NativeDeinitCmd)) {
        if (DebugLog.enabled) {
          DebugLog.error("nick", "failed cmd: " + command.getName() + " isInitialized: " + sInitialized + " tid:" + Thread.currentThread().getId());
        }
      } else {
        command.execute();
      }

      // These flags follow the command's type whether or not it was allowed to run.
      if (command instanceof NativeCreateYellowPageFileCmd) {
        sAttrInitialized = true;
      } else if (command instanceof NativeCloseYellowPageFileCmd) {
        sAttrInitialized = false;
      }

      // Combining with OR means a failed or refused init never clears an engine already marked
      // initialized; deinit clears the flag in every case.
      if (command instanceof NativeInitCmd) {
        sInitialized = sInitialized || ((NativeInitCmd) command).getResult();
      } else if (command instanceof NativeDeinitCmd) {
        sInitialized = false;
      }
    } finally {
      mLock.unlock();
    }
  }

  /**
   * Afterwards getInstance returns null and isInitialized is false until init builds a new engine,
   * which loads the library and runs native init again.
   */
  public final void release() {
    execute(new NativeDeinitCmd());
    sInstance = null;
  }

  /**
   * Results are null when the number has 30 or more characters or the engine is not initialized.
   */
  private List query(String number, int minLength, int maxLength) {
    NativeQueryCmd cmd = new NativeQueryCmd(number, true, true, minLength, maxLength);
    execute(cmd);
    return cmd.getResults();
  }

  private List queryWithFlags(String number, boolean nearby, boolean flag, int minLength, int maxLength) {
    NativeQueryCmd cmd = new NativeQueryCmd(number, true, true, minLength, maxLength);
    execute(cmd);
    return cmd.getResults();
  }

  /**
   * Returns the native result, or 0 when the engine refused the command.
   */
  public final int createYellowPageFile2(FileInfo[] dbLists, int version) {
    NativeCreateYellowPageFileCmd cmd = new NativeCreateYellowPageFileCmd(dbLists, version);
    execute(cmd);
    return cmd.getResult();
  }

  /**
   * Passing through execute also clears sAttrInitialized.
   */
  public final void closeYellowPageFile2(int count) {
    execute(new NativeCloseYellowPageFileCmd(count));
  }

  public final void setScope2(int[] scope) {
    execute(new NativeSetScopeCmd(scope));
  }

  /**
   * Null when the number is null, has 30 or more characters, or the engine is not initialized.
   */
  public final YellowPageCallerIdResult getCallerIdResult(String rawNumber) {
    NativeGetCallerIdResultCmd cmd = new NativeGetCallerIdResultCmd(rawNumber);
    execute(cmd);
    return cmd.getResult();
  }

  public final String getSMSCallerIdResult(String rawNumber) {
    NativeGetSMSCallerIdResultCmd cmd = new NativeGetSMSCallerIdResultCmd(rawNumber);
    execute(cmd);
    return cmd.getResult();
  }

  /**
   * Pairs an integer initial letter with a long shop id, as returned by
   * nativeQueryStaticShopIdList.
   */
  public static class NativeShopId {
    public NativeShopId(int initialLetter, long id) {
      this.initialLetter = initialLetter;
      this.id = id;
    }

    public int initialLetter;
    public long id;
  }

  /**
   * These native methods are called directly, not through execute, so they run without mLock and
   * without the initialization check.
   */
  native ShopDetail nativeGetShopDetail(long shopId);

  native ShopSortResultItem[] nativeSortShops(long[] shopIds, double longitude, double americanDegree);

  public native NativeShopId[] nativeQueryStaticShopIdList(int flag);

  public native long[] nativeQueryNearbyShopIdList(double longitude, double americanDegree, int scope, int CountOfShops);

  /**
   * On x64 the command fills only the long handle, so this returns 0 there; createX64 returns 0L
   * on other platforms.
   */
  public final int create(String number, boolean option) {
    NativeCreateCmd cmd = new NativeCreateCmd(number, option);
    execute(cmd);
    return cmd.getHandle();
  }

  public final String getFormatted(int handle, int type) {
    NativeGetFormattedCmd cmd = new NativeGetFormattedCmd(handle, type);
    execute(cmd);
    return cmd.getFormatted();
  }

  private String getAreaCode(int handle) {
    NativeGetAreaCodeCmd cmd = new NativeGetAreaCodeCmd(handle);
    execute(cmd);
    return cmd.getAreaCode();
  }

  public final String getAttr(int handle, int type) {
    NativeGetAttrCmd cmd = new NativeGetAttrCmd(handle, type);
    execute(cmd);
    return cmd.getAttr();
  }

  public final long createX64(String number, boolean option) {
    NativeCreateCmd cmd = new NativeCreateCmd(number, option);
    execute(cmd);
    return cmd.getHandleX64();
  }

  public final String getFormattedX64(long handle, int type) {
    NativeGetFormattedCmd cmd = new NativeGetFormattedCmd(handle, type);
    execute(cmd);
    return cmd.getFormatted();
  }

  private String getAreaCodeX64(long handle) {
    NativeGetAreaCodeCmd cmd = new NativeGetAreaCodeCmd(handle);
    execute(cmd);
    return cmd.getAreaCode();
  }

  public final String getAttrX64(long handle, int type) {
    NativeGetAttrCmd cmd = new NativeGetAttrCmd(handle, type);
    execute(cmd);
    return cmd.getAttr();
  }

  //TEngine Options

  public final void setNetworkOperator(String mccmnc) {
    execute(new NativeSetNetworkOperatorCmd(mccmnc));
    // The static copy is stored even if the native command was refused; getNetworkOperator returns
    // it.
    sSIMOperator = mccmnc;
  }

  public static String getNetworkOperator() {
    return sSIMOperator;
  }

  public final String getSIMAreaCode() {
    NativeGetSIMAreaCodeCmd cmd = new NativeGetSIMAreaCodeCmd();
    execute(cmd);
    return cmd.getSIMAreaCode();
  }

  public final void setSIMOperator(String mccmnc) {
    execute(new NativeSetSIMOperatorCmd(mccmnc));
    // Stored in sNetworkOperator, which getSIMOperator returns, even if the native command was
    // refused.
    sNetworkOperator = mccmnc;
  }

  public static String getSIMOperator() {
    return sNetworkOperator;
  }

  public final String getNetworkAreaCode() {
    NativeGetNetworkAreaCodeCmd cmd = new NativeGetNetworkAreaCodeCmd();
    execute(cmd);
    return cmd.getNetworkAreaCode();
  }

  // The argument is ignored; the roaming status is always set to false
  public final void setRoamingStatus(boolean inRoaming) {
    execute(new NativeSetRoamingStatusCmd(false));
  }

  /**
   * 0 when the engine refused the command; other values come from the native check.
   */
  public final int shouldBlockSMS(String msg) {
    NativeShouldBlockSMSCmd cmd = new NativeShouldBlockSMSCmd(msg);
    execute(cmd);
    return cmd.getResult();
  }

  /**
   * False when the engine refused the command or the native load failed.
   */
  public final boolean initSMSModel(FileInfo smsModelFile) {
    NativeInitSMSModelCmd cmd = new NativeInitSMSModelCmd(smsModelFile);
    execute(cmd);
    return cmd.isSuccess();
  }
}
