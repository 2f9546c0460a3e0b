/*
 * Wraps a native dialer engine behind one process-wide instance. init() loads the native library
 * and runs native initialization. Later calls are built as command objects that executeCmd runs
 * one at a time under a lock. Each public wrapper creates a command with its arguments, passes it
 * to executeCmd, and then reads the result back from that same command object. executeCmd gates
 * commands on a static initialized flag: only init may run first, and deinit ends the session,
 * after which the singleton is cleared and init must be called again. The X64 wrappers mirror the
 * int ones but use long native handles.
 */
package com.daltedex.smartdialer.model;

import android.content.Context;

import com.daltedex.smartdialer.model.provider.ISearchResult;
import com.daltedex.smartdialer.yellowpage.ShopDetail;
import com.daltedex.smartdialer.yellowpage.ShopSortResultItem;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;
import com.daltedex.utils.debug.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TEngine {
    public static final int NORMAL = 0;
    public static final int SPAM = 1;
    public static final int FRAUD = 2;

    public static final int OPTION_AREACODE = 1;
    private static final int OPTION_COUNTRY = 0;
    private static final int OPTION_OPERATOR = 2;
    private static final int OPTION_OPERATORNAME = 3;


    public static final int SIM_DEFAULT = 0;
    public static final int SIM_SLOT_1 = 1;
    public static final int SIM_SLOT_2 = 2;

    /**
     * Equal to PhoneNumber.FORMAT_NORMALIZED, so changing that constant changes this one too.
     */
    public static final int FORMAT_PLAIN = PhoneNumber.FORMAT_NORMALIZED;


    /**
     * Declared volatile so the unsynchronized null checks in init and getInst see an instance that
     * another thread has fully constructed and published.
     */
    private static volatile TEngine sInst = null;
    /**
     * Read and written only inside executeCmd while mLock is held. It stays false until a native
     * init command reports success, and a deinit command resets it.
     */
    private static boolean isInitialized = false;
    /**
     * Set when a create-yellow-page command passes through executeCmd and cleared when a close
     * command does.
     */
    private static boolean isDataInitialized = false;

    /**
     * Serializes every command passed through executeCmd, so native calls made through this path
     * from different threads never overlap.
     */
    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Java-side copies of the last operator strings given to the setters, readable statically
     * without a native call. Both are empty until first set.
     */
    private static String networkOperator = "";
    private static String simOperator = "";

    public static final int SEARCH_DIAL = 1;
    public static final int SEARCH_YELLOW_PAGE = 2;
    public static final int SEARCH_CONTACT = 3;
    public static final int SEARCH_SHOP_ID = 5;
    public static final int SEARCH_SHOP_CHILDREN = 6;
    public static final int SEARCH_YELLOW_PAGE_EXTEND = 7;
    public static final int SEARCH_CLASSIFY = 8;


    /**
     * Runs before sInst is assigned, so the native init goes through this instance's own
     * executeCmd. A false result throws, which makes init() report failure and leaves the
     * singleton null.
     */
    private TEngine(Context context) throws UnsatisfiedLinkError, Exception {
        TLog.e("nick", "TEngine create");

        // Must load before any native method below is called, including the init command that
        // follows. A missing library surfaces here as UnsatisfiedLinkError.
        System.loadLibrary("smartdialer_oem_module");
        NativeInitCmd cmd = new NativeInitCmd();
        executeCmd(cmd);
        if (!cmd.getResult()) {
            throw new Exception("native init failed");
        }
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from building two engines. Returns true
     * when an instance already exists or was just built, and false only when construction threw.
     */
    public static boolean init(Context context) {
        boolean ret = true;
        if (TEngine.sInst == null) {
            synchronized (TEngine.class) {
                if (TEngine.sInst == null) {
                    try {
                        TEngine.sInst = new TEngine(context);
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                        ret = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Both getters return null before a successful init and after deinit, so callers must check
     * the result.
     */
    public static TEngine getInst() {
        return TEngine.sInst;
    }

    public static TEngine getInstance() {
        return TEngine.sInst;
    }

    public static boolean isInitialized() {
        return (TEngine.sInst != null);
    }

    public static native void nativeRegisterClass();
    public static native boolean nativeInit();
    public static native boolean nativeDeinit();
    public static native boolean nativeInitAttr(FileInfo fi);
    public static native boolean nativeIsAttrInit();
    public static native boolean nativeDeinitAttr();
    public static native void nativeQuery(String query, boolean includeYP, boolean includeCC, int type, ArrayList<ISearchResult> results);

    public static native int createYellowPageFile(FileInfo[] fi, int mode);
    public static native void closeYellowPageFile(int dataId);
    public static native void setScope(int[] scope);

    public static native YellowPageCallerIdResult nativeGetCallerIdResult(String number);
    public static native String nativeGetSMSCallerIdResult(String number);

    public static native int nativeCreate(String raw, boolean roaming);
    public static native String nativeGetFormatted(int object, int type);
    public static native String nativeGetAreaCode(int object);
    public static native String nativeGetAttr(int object, int type);
    public static native void nativeClearCache();

    public static native long nativeCreateX64(String raw, boolean roaming);
    public static native String nativeGetFormattedX64(long object, int type);
    public static native String nativeGetAreaCodeX64(long object);
    public static native String nativeGetAttrX64(long object, int type);
    public static native boolean nativeSetOption(boolean isMobile, String simCC, String simAreaCode, String simOperator, String simOperatorName, int optionType);
    public static native String nativeGetOption(boolean isMobile, int optionType, int mobileNum);

    public static native boolean nativeSetRoamingStatus(boolean roaming, int slot);

    public static native int nativeShouldBlockSMS(String smsBody);
    public static native boolean nativeInitSMSModel(FileInfo fi);

    /**
     * Commands run one at a time under mLock, and finally releases the lock even if execute
     * throws. Ordinary commands need an initialized engine, init is refused when the engine is
     * already initialized, and deinit is refused when it is not. A refused command is only logged
     * and never executed, yet its caller still reads its result afterward.
     */
    public void executeCmd(Cmd cmd) {
        try {
            mLock.lock();
            boolean isNormal = (!(cmd instanceof NativeInitCmd) && !(cmd instanceof NativeDeinitCmd));
            // Example: a query command sent before init has isInitialized false and isNormal true,
            // so the first clause matches and the command is skipped.
            if ((!isInitialized && isNormal) || (isInitialized && cmd instanceof NativeInitCmd)
                    || (!isInitialized && cmd instanceof NativeDeinitCmd)) {
                if (TLog.DBG)
                    TLog.e("nick", "failed cmd: " + cmd.getId() + " isInitialized: " + isInitialized + " tid:" + Thread.currentThread().getId());
            } else {
                cmd.execute();
            }

            // These flags change whenever a matching command is passed, even if it was rejected
            // above, and are set after execute returns whatever that command itself reported;
            // only the init flag waits for a successful native init.
            if (cmd instanceof NativeCreateYellowPageFileCmd) {
                isDataInitialized = true;
            } else if (cmd instanceof NativeCloseYellowPageFileCmd) {
                isDataInitialized = false;
            }

            if (cmd instanceof NativeInitCmd) {
                // OR-ing keeps the flag set once it is true. A failed init leaves it false, so a
                // later init is allowed to retry.
                isInitialized = isInitialized || ((NativeInitCmd) cmd).getResult();
            } else if (cmd instanceof NativeDeinitCmd) {
                isInitialized = false;
            }

        } finally {
            mLock.unlock();
        }
    }

    /**
     * Clears the singleton even if the deinit command was refused, so the next init() constructs a
     * new engine and runs native init again.
     */
    public void deinit() {
        NativeDeinitCmd cmd = new NativeDeinitCmd();
        this.executeCmd(cmd);
        TEngine.sInst = null;
    }

    /**
     * Same as query with both yellow-page and contact results included.
     */
    public List<ISearchResult> queryYellowPage(String query, int type, int category) {
        return query(query, true, true, type, category);
    }


    /**
     * The result is read from the command after executeCmd returns. If the engine is not
     * initialized, the command is never executed.
     */
    public List<ISearchResult> query(String query, boolean includeYellowPage, boolean includeContact, int type, int category) {
        NativeQueryCmd cmd = new NativeQueryCmd(query, includeYellowPage, includeContact, type, category);
        this.executeCmd(cmd);
        return cmd.getResult();
    }


    public int createYellowPage(FileInfo[] fi, int mode) {
        NativeCreateYellowPageFileCmd ypCmd = new NativeCreateYellowPageFileCmd(fi, mode);
        this.executeCmd(ypCmd);
        return ypCmd.getResult();
    }

    public void closeYellowPage(int packId) {
        NativeCloseYellowPageFileCmd cmd = new NativeCloseYellowPageFileCmd(packId);
        this.executeCmd(cmd);
    }

    public void setYellowPageScope(int[] scope) {
        NativeSetScopeCmd cmd = new NativeSetScopeCmd(scope);
        this.executeCmd(cmd);
    }

    public YellowPageCallerIdResult getCallerIdResult(String number) {
        NativeGetCallerIdResultCmd cmd = new NativeGetCallerIdResultCmd(number);
        this.executeCmd(cmd);
        return cmd.getResult();
    }

    public String getSMSCallerIdResult(String smsContent) {
        NativeGetSMSCallerIdResultCmd cmd = new NativeGetSMSCallerIdResultCmd(smsContent);
        this.executeCmd(cmd);
        return cmd.getResult();
    }

     native ShopSortResultItem[] nativeSortShops(long[] shopIds, double lat, double lon);

     native ShopDetail nativeGetShopDetail(long shopId);

    public native NativeShopId[] nativeQueryStaticShopIdList(int keypadNumber);

    /**
     * get shop ids from native
     *
     * @return array of shop id
     */
    public native long[] nativeQueryNearbyShopIdList(double lat, double lon, int radius, int max);

    public int create(String raw, boolean roaming) {
        NativeCreateCmd cmd = new NativeCreateCmd(raw, roaming);
        executeCmd(cmd);
        return cmd.getResult();
    }

    public String getFormatted(int object, int type) {
        NativeGetFormattedCmd cmd = new NativeGetFormattedCmd(object, type);
        executeCmd(cmd);
        return cmd.getResult();
    }

    public String getAreaCode(int object) {
        NativeGetAreaCodeCmd cmd = new NativeGetAreaCodeCmd(object);
        executeCmd(cmd);
        return cmd.getResult();
    }

    public String getAttr(int object, int type) {
        NativeGetAttrCmd cmd = new NativeGetAttrCmd(object, type);
        executeCmd(cmd);
        return cmd.getResult();
    }

    /**
     * Uses the same command class as create but reads a 64-bit handle through getResultX64. That
     * handle must then go to the X64 getters, not the int ones.
     */
    public long createX64(String raw, boolean roaming) {
        NativeCreateCmd cmd = new NativeCreateCmd(raw, roaming);
        executeCmd(cmd);
        return cmd.getResultX64();
    }

    /**
     * The long handle selects the command's long constructor, and the result comes back through
     * the same getResult as in the int variant.
     */
    public String getFormattedX64(long object, int type) {
        NativeGetFormattedCmd cmd = new NativeGetFormattedCmd(object, type);
        executeCmd(cmd);
        return cmd.getResult();
    }

    public String getAreaCodeX64(long object) {
        NativeGetAreaCodeCmd cmd = new NativeGetAreaCodeCmd(object);
        executeCmd(cmd);
        return cmd.getResult();
    }

    public String getAttrX64(long object, int type) {
        NativeGetAttrCmd cmd = new NativeGetAttrCmd(object, type);
        executeCmd(cmd);
        return cmd.getResult();
    }

    /**
     * The cached copy is updated after the command whether or not executeCmd actually ran it.
     */
    public void setSIMOperator(String simOperator) {
        NativeSetSIMOperatorCmd cmd = new NativeSetSIMOperatorCmd(simOperator);
        executeCmd(cmd);
        TEngine.simOperator = simOperator;
    }

    public static String getLocalSimOperator() {
        return simOperator;
    }

    public String getSIMAreaCode() {
        NativeGetSIMAreaCodeCmd cmd = new NativeGetSIMAreaCodeCmd();
        executeCmd(cmd);
        return cmd.getResult();
    }

    /**
     * As with the SIM operator, the cached copy is written even when executeCmd refused the
     * command.
     */
    public void setNetworkOperator(String networkOperator) {
        NativeSetNetowrkOperatorCmd cmd = new NativeSetNetowrkOperatorCmd(networkOperator);
        executeCmd(cmd);
        TEngine.networkOperator = networkOperator;
    }

    public static String getLocalNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkAreaCode() {
        NativeGetNetworkAreaCodeCmd cmd = new NativeGetNetworkAreaCodeCmd();
        executeCmd(cmd);
        return cmd.getResult();
    }

    public void setRoamingStatus(boolean roaming) {
        NativeSetRoamingStatusCmd cmd = new NativeSetRoamingStatusCmd(roaming);
        executeCmd(cmd);
    }

    public int shouldBlockSMS(String smsBody) {
        NativeShouldBlockSMSCmd cmd = new NativeShouldBlockSMSCmd(smsBody);
        executeCmd(cmd);
        return cmd.getResult();
    }

    public boolean initSMSModel(FileInfo fi) {
        NativeInitSMSModelCmd cmd = new NativeInitSMSModelCmd(fi);
        executeCmd(cmd);
        return cmd.getResult();
    }


    /**
     * Value pair returned in arrays by nativeQueryStaticShopIdList: a shop id paired with an int
     * letter key.
     */
    public static class NativeShopId {
        public int initialLetter;
        public long id;

        public NativeShopId(int letter, long shopId) {
            initialLetter = letter;
            id = shopId;
        }
    }



}
