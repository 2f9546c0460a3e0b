/*
 * Wraps phone and call operations. A static initializer resolves the hidden telephony binder
 * through reflection into mITelephony, which endCall, answerCall, the slot-aware endCall and the
 * pre-21 branch of isInNormalCall invoke by method name; each returns false when that object is
 * null or the reflective call throws. The other methods read SIM and network data from
 * TelephonyManager, returning an empty string for a null context or a failure. The remaining
 * methods place or prefill calls by building tel: intents and passing them to
 * IntentUtil.startIntent.
 */
package com.daltedex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.utils.debug.TLog;
import com.daltedex.utils.tel.DalteDexTelManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/*
 * Provides management for Telephony.
 */
public final class TelephonyUtil {

    private final static String TAG = "TPTelephonyManager";

    /**
     * Proxy for the "phone" system service, obtained in the static initializer. It stays null if
     * any reflective step fails, and the call-control methods check for that before using it.
     */
    private static Object mITelephony = null;

    static {

        // Looks up ServiceManager.getService("phone") and turns the returned binder into an
        // interface proxy with ITelephony.Stub.asInterface. The listed reflective exceptions are
        // only printed, which leaves mITelephony null.
        try {
            Class<?> mISub, c;
            if (mITelephony == null) {
                c = Class.forName("android.os.ServiceManager");
                Method m = c.getMethod("getService", String.class);
                Object svc = m.invoke(null, "phone");
                mISub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
                Method methodAsInterface = mISub.getDeclaredMethod("asInterface", IBinder.class);
                mITelephony = methodAsInterface.invoke(null, svc);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    // 尝试以下同一个类，可能同类别
    public static final String[] dualSimTypes = {
        "subscription",
        "Subscription",
        "com.android.phone.extra.slot",
        "phone",
        "com.android.phone.DialingMode",
        "simId",
        "simnum",
        "phone_type",
        "simSlot",
    };

    private TelephonyUtil () {
    }

    public static boolean endCall() {
        if (mITelephony == null) {
            return false;
        }
        try {
            // The method is resolved on the runtime class of the proxy, so it must be public
            // there; a missing method lands in the catch and yields false.
            Method m = mITelephony
                    .getClass()
                    .getMethod("endCall");
            return (boolean) m.invoke(mITelephony);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean answerCall(){
        if (mITelephony == null) {
            return false;
        }
        try {
            Method m = mITelephony
                    .getClass()
                    .getMethod("answerRingingCall");
            return (boolean) m.invoke(mITelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes a 1-based slot and converts it with getRealSlot before calling endCallGemini, so slot
     * 1 targets index 0.
     */
    public static boolean endCall(final int slot) {
        if (mITelephony == null) {
            return false;
        }

        try {

            Method m = mITelephony
                    .getClass()
                    .getMethod("endCallGemini", int.class);
            return (boolean) m.invoke(mITelephony, getRealSlot(slot));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a 1-based slot number to a 0-based index, so 1 becomes 0 and 2 becomes 1; there is no
     * range check.
     */
    public static int getRealSlot(final int slot) {
        return slot - 1;
    }

    /**
     * Only SecurityException is caught here, so other exceptions from the TelephonyManager reach
     * the caller; a null context gives an empty string.
     */
    public static String getSimCountryIso(Context ctx) {
        if (ctx == null) {
            return "";
        }

        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            TLog.d(TAG, "sim country:" + simCountry);
            return simCountry;
        } catch (SecurityException e) {
            TLog.e(TAG, "getSimCountryIso error:" + e.getMessage());
            if (TLog.DBG){
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * An empty string is returned both for a null context and for any exception, so callers cannot
     * tell a failure from an empty operator code.
     */
    public static String getSimOperator(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();
            TLog.d(TAG, "sim operator:" + simOperator);
            return simOperator;
        } catch (Exception e) {
            //maybe null point exception, just catch it
            TLog.e(TAG, "getSimOperator error:" + e.getMessage());
            if (TLog.DBG){
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getNetworkOperator(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            TLog.d(TAG, "network operator:" + networkOperator);
            return networkOperator;
        } catch (Exception e) {
            //maybe null point exception, just catch it
            TLog.e(TAG, "getNetworkOperator error:" + e.getMessage());
            if (TLog.DBG){
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void callPhone(Context context, String phoneNumber, String callername) {
        callPhoneDirectly(context, phoneNumber);
    }

    public static void callPhone(Context context, String phoneNumber) {
        callPhone(context, phoneNumber, "");
    }

    public static void callPhoneDirectly(Context context, String phoneNumber) {
        // Rejects null, empty and whitespace-only numbers; trim is used only for this check, and
        // the untrimmed number is what gets dialled.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneNumber.trim())) {
            Log.e(TAG, "phoneNumber null");
            return;
        }
        Intent it = null;
        // These four numbers open the dialer with the number filled in (ACTION_DIAL) instead of
        // starting the call (ACTION_CALL), so the user has to confirm.
        if (phoneNumber.equals("110")
                || phoneNumber.equals("119")
                || phoneNumber.equals("122")
                || phoneNumber.equals("120")) {
            // 110 119 122 120 不能直接打电话
            it = new Intent(Intent.ACTION_DIAL);
            it.setData(Uri.fromParts("tel", phoneNumber, null));
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, because
            // starting an activity from any other context needs it.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            it = new Intent(Intent.ACTION_CALL);
            it.setData(Uri.fromParts("tel", phoneNumber, null));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        IntentUtil.startIntent(context, it);
    }

    /**
     * The sim argument is a 0-based index into the call-capable phone accounts. An out-of-range
     * index throws inside the try, so the error is logged and no call is placed. For example, with
     * two accounts, sim 1 picks the second.
     */
    public static void callPhoneDirectly(Context context, String phoneNumber, int sim) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneNumber.trim())) {
            Log.e(TAG, "phoneNumber null");
            return;
        }

        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            Intent it = null;
            it = new Intent(Intent.ACTION_CALL);
            it.setData(Uri.fromParts("tel", phoneNumber, null));
            // The account extra makes the call go out on that account instead of the default one.
            it.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(sim));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentUtil.startIntent(context, it);
        } catch (Exception e) {
            Log.e(TAG, "callPhoneDirectly Exception:" + e.getMessage());
        }
    }

    /**
     * On API 21 and later this asks TelecomManager whether any call is active; older releases fall
     * back to the reflective isIdle and negate its result. Any exception, including a null context
     * or a permission denial, is logged and reported as false.
     */
    public static boolean isInNormalCall(Context ctx){
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                TelecomManager ma = (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);
                return ma.isInCall();
            }

            if (mITelephony == null) {
                return false;
            }
            Method m = mITelephony
                        .getClass()
                        .getMethod("isIdle");
            return !(boolean) m.invoke(mITelephony);
        } catch (Exception e) {
            TLog.e(TAG, "isInNormalCall exception:" + e.getMessage());
            if (TLog.DBG){
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getAvailablePhoneNumber(Context context) {
        // Calls refreshTelManager with false and prefers the first number. Only a null first
        // number falls back to the second, so an empty first string is returned as is, and the
        // result can still be null.
        String defaultPhoneNUmber = DalteDexTelManager.getIns().refreshTelManager(context, false).getPhoneNumberOne(context);
        if (defaultPhoneNUmber != null)
            return defaultPhoneNUmber;
        else
            return DalteDexTelManager.getIns().getPhoneNumberTwo(context);
    }

}
