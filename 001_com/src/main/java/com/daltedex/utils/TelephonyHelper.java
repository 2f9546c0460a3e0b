/*
 * Gathers phone helpers: SIM and network queries through TelephonyManager, outgoing calls built as
 * tel: intents and started with IntentUtil.launchIntent, and call control through an ITelephony
 * object obtained by reflection in the static initializer. That shared object backs endCall,
 * answerCall, endCallForSlot and the pre-Lollipop branch of isInCall2, and each of these returns
 * false when the object is null or the reflected call fails. The string lookups return "" for a
 * null context or a caught exception, and the call starters only log when the number is blank.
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

import com.daltedex.utils.debug.DebugLog;
import com.daltedex.utils.tel.TelephonyFinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("unused")
public final class TelephonyHelper {   

    /**
     * API level of lollipop.
     */
    private static final int LOLLIPOP_API = android.os.Build.VERSION_CODES.LOLLIPOP;
    /**
     * Reflected ITelephony to be used throughout the manager.
     */
    private static Object iTelephony = null;
    private static final String TAG = "TPTelephonyManager";
    /**
     * Nine extra key names, public for callers.
     */
    public final static String[] SIM_SLOT_EXTRA_KEYS = {
            "subscription",
            "Subscription",
            "com.android.phone.extra.slot",
            "phone",
            "com.android.phone.DialingMode",
            "simId",
            "simnum",
            "phone_type",
            "simSlot"
    };

    static {

        // Gets the "phone" binder from the hidden ServiceManager and wraps it with
        // ITelephony.Stub.asInterface; on any of the caught reflection failures iTelephony stays
        // null.
        if (iTelephony == null) {
            try {
                Class<?> ServiceManagerClass = Class.forName("android.os.ServiceManager");
                Method getService = ServiceManagerClass.getMethod("getService", String.class);
                Object IPhoneInterface = getService.invoke(null, "phone");
                Method tmpInstance;
                Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
                tmpInstance = stub.getDeclaredMethod("asInterface", IBinder.class);
                iTelephony = tmpInstance.invoke(null, (Object) IPhoneInterface);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    private TelephonyHelper() {
    }

    /**
     * Invokes the no-argument endCall on the reflected object and returns its boolean; gives false
     * when the object is null or one of the three reflection exceptions is caught.
     */
    @SuppressWarnings({"JavaReflectionMemberAccess", "ConstantConditions"})
    private static boolean endCall() {
        if (iTelephony == null) {
            return false;
        }

        boolean endcall = false;
        try {
            Class<?> itc = iTelephony.getClass();
            Method endCallMethod = itc.getMethod("endCall");
            endcall = (boolean) endCallMethod.invoke(iTelephony);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return endcall;
    }

    /**
     * Answers an incoming phone call.
     * 
     * @return false If an exception occurred
     */
    @SuppressWarnings({"JavaReflectionMemberAccess", "ConstantConditions"})
    private static boolean answerCall() {
        if (iTelephony == null) {
            return false;
        }

        boolean answer = false;
        try {
            Class<?> itc = iTelephony.getClass();
            Method answerCallMethod = itc.getMethod("answerRingingCall");
            // answerRingingCall is looked up by name on the object's runtime class; any exception,
            // including unboxing a null result, is caught and gives false.
            answer = (Boolean) answerCallMethod.invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }

    @SuppressWarnings({"JavaReflectionMemberAccess", "unused", "ConstantConditions"})
    private static boolean endCallForSlot(int slot) {
        if (iTelephony == null) {
            return false;
        }

        boolean end = false;
        try {
            Class<?> itc = iTelephony.getClass();
            Method answerCallMethod = itc.getMethod("endCallGemini", int.class);
            // The one-based slot is converted before the call, so slot 1 is passed as 0 and slot 2
            // as 1.
            end = (Boolean) answerCallMethod.invoke(iTelephony, convertSlotIndex(slot));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return end;
    }

    /**
     * Subtracts one from the slot number; a slot of 0 becomes -1 and is passed on as is.
     */
    private static int convertSlotIndex(int slot) {
        return slot - 1;
    }

    /**
     * @return "" if error.
     */
    public static String getSimCountry(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE);
            // Only SecurityException is caught here; otherwise the value is returned as
            // TelephonyManager gives it.
            String simCountryIso = telephonyManager.getSimCountryIso();
            DebugLog.d(TAG, "sim country:" + simCountryIso);
            return simCountryIso;
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String getSimOperator2(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE);
            // Any exception thrown while getting the operator yields "".
            String simOperator = telephonyManager.getSimOperator();
            DebugLog.d(TAG, "sim operator:" + simOperator);
            return simOperator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNetworkOperator2(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getNetworkOperator();
            DebugLog.d(TAG, "network operator:" + simOperator);
            return simOperator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 拨打电话 大多数情况下，这已经足够了 不需要手动拨号，需要权限
     */
    public static void callPhone(Context context, final String phoneNumber) {
        // Both checks are needed: isEmpty alone accepts a string of spaces, and trim() is only
        // reached after isEmpty has ruled out null.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneNumber.trim())) {

            Intent intent;
            // These four numbers open the dialer with the number filled in (ACTION_DIAL) instead
            // of calling at once; every other number uses ACTION_CALL, which needs the CALL_PHONE
            // permission.
            if (phoneNumber.equals("110") || phoneNumber.equals("119") || phoneNumber.equals("122")
                    || phoneNumber.equals("120")) {
                intent = new Intent(Intent.ACTION_DIAL);
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                intent.setData(uri);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_CALL);
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            IntentUtil.launchIntent(context, intent, 0);
        } else {
            Log.e(TAG, "phoneNumber null");
        }

    }

    /**
     * Delegates to callPhone with no other handling.
     */
    public static void dialNumber(Context context, final String phoneNumber) {
        callPhone(context, phoneNumber);
    }

    /**
     * 直接拨号，需要权限
     */
    private static void dialDirectly(Context context, final String phoneNumber) {
        // Builds the same intents as callPhone, with the same four-number exception.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneNumber.trim())) {
            Intent intent;
            if (phoneNumber.equals("110") || phoneNumber.equals("119") || phoneNumber.equals("122")
                    || phoneNumber.equals("120")) {
                intent = new Intent(Intent.ACTION_DIAL);
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_CALL);
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            IntentUtil.launchIntent(context, intent, 0);
        } else {
            Log.e(TAG, "phoneNumber null");
        }
    }

    /**
     * Calls entryPoint through the call-capable phone account at accountIndex, counted in the
     * order getCallCapablePhoneAccounts returns. An index outside that list, a missing permission
     * or any other exception is logged, and no call is started.
     */
    private static void callWithAccount(Context context, final String entryPoint, final int accountIndex) {
        if (!TextUtils.isEmpty(entryPoint) && !TextUtils.isEmpty(entryPoint.trim())) {
            try {
                Intent intent;
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
                intent = new Intent(Intent.ACTION_CALL);
                Uri uri = Uri.fromParts("tel", entryPoint, null);
                intent.setData(uri);
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandles.get(accountIndex));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtil.launchIntent(context, intent, 0);
            } catch (Exception e) {
                Log.e(TAG, "callPhoneDirectly Exception:" + e.getMessage());
            }
        } else {
            Log.e(TAG, "phoneNumber null");
        }
    }

    @SuppressWarnings("ConstantConditions")
    private static boolean isInCall2(Context context) {
        // From Lollipop on, TelecomManager answers directly and the reflected object is not used.
        if (Build.VERSION.SDK_INT >= LOLLIPOP_API) {
            TelecomManager telephonyManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telephonyManager.isInCall();
        }
        if (iTelephony == null) {
            return false;
        }

        boolean res = false;
        try {
            Class<?> itc = iTelephony.getClass();
            Method endCallMethod = itc.getMethod("isIdle");
            // The reflected isIdle result is inverted, since idle means not in a call; any
            // exception, such as a missing method, leaves res false.
            res = (Boolean) endCallMethod.invoke(iTelephony);
            if (res) {
                res = false;
            } else {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getCountryCode(Context context) {
        // Returns the phone number that the TelephonyFinder scan yields, and only when that is
        // null asks the finder's secondary lookup.
        String ret = TelephonyFinder.getInstance().scan(context, false).getPhoneNumber(context);
        if (ret != null) {
            return ret;
        } else {
            return TelephonyFinder.getInstance().getPhoneNumberSecondary(context);
        }
    }

}
