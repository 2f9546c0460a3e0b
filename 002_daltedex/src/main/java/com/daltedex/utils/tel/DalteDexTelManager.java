/*
 * Finds phone-number getters on the device's telephony services by reflection, then reads the
 * number for a SIM slot through them. refreshTelManager collects the telephony services whose
 * class name contains TelephonyManager. It keeps the getLine1Number variants that isMethodMatch
 * accepts, storing each as a method chain string in the singleton's shared list. getPhoneNumberOne
 * and getPhoneNumberTwo then try those chains in order through SimMethodInvoker, passing the slot
 * index as the argument. refreshTelManager must run first, because until one chain has been
 * stored, lookups return null.
 */
package com.daltedex.utils.tel;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DalteDexTelManager {
    public static final DalteDexTelManager INS = new DalteDexTelManager();

    /**
     * Slot parameter types, primitive or boxed, that isMethodMatch accepts as a single slot
     * argument.
     */
    private final Set<Class<?>> DUAL_LOOKUP_TYPE = new HashSet<Class<?>>();

    private final static String TAG = DalteDexTelManager.class.getSimpleName();

    public static DalteDexTelManager getIns() {
        return INS;
    }

    private DalteDexTelManager() {
        DUAL_LOOKUP_TYPE.add(short.class);
        DUAL_LOOKUP_TYPE.add(int.class);
        DUAL_LOOKUP_TYPE.add(long.class);
        DUAL_LOOKUP_TYPE.add(Short.class);
        DUAL_LOOKUP_TYPE.add(Integer.class);
        DUAL_LOOKUP_TYPE.add(Long.class);
    }

    /**
     * Returns this for chaining. The scan is skipped when context is null, or when chains already
     * exist and no forced refresh is asked for. A forced refresh appends the newly found chains to
     * the existing list.
     */
    public DalteDexTelManager refreshTelManager(Context context, boolean isForceRefresh) {
        if(context == null) {
            return this;
        }

        // check whether we should update methodChains
        if(!isForceRefresh && availableMethodChaINS != null) {
            return this;
        }

        List<Pair<String, Object>> pairs = getTelephonyServicesReflectively(context.getApplicationContext());
        String availableMethodChain = null;
        for (Pair<String, Object> pair : pairs) {
            Class<?> clazz = pair.second.getClass();
            for (Method method : clazz.getMethods()) {
                if (isMethodMatch("getLine1Number", method)) {
                    if(availableMethodChaINS == null) {
                        availableMethodChaINS = new ArrayList<String>();
                    }
                    // The stored form is the service name, two bars, then the simple signature,
                    // e.g. "phone||getLine1Number(int):java.lang.String". parse reads the empty
                    // middle part as no intermediate getter.
                    availableMethodChaINS.add(pair.first + "||" + SimpleMethodSignature.signatureStringForMethod(method));
                }
            }
        }
        return this;
    }

    /**
     * Stays null until the first matching method is found, and is read by getPhoneNumberBySlot in
     * insertion order.
     */
    private List<String> availableMethodChaINS;

    public String getPhoneNumberOne(Context context) {
        return getPhoneNumberBySlot(context, 0);
    }

    public String getPhoneNumberTwo(Context context) {
        return getPhoneNumberBySlot(context, 1);
    }

    /**
     * Returns the first valid number that any stored chain yields for the slot. It returns null
     * when no chains exist, when none yields a number, or when a chain throws InvokeException,
     * which ends the search.
     */
    private String getPhoneNumberBySlot(Context context, int slot) {
        if(availableMethodChaINS == null) {
            return null;
        }

        try {
            for(String availableMethodChain: availableMethodChaINS) {
                String availablePhoneNumber = getPhoneNumberBySlotWithMethodChain(context, availableMethodChain, slot);
                if(availablePhoneNumber != null) {
                    return availablePhoneNumber;
                }
            }
        } catch (InvokeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the chain against the service and invokes it with the slot as the only candidate
     * argument. Null, blank, or the literal text "null" count as no number. A zero-parameter
     * getter ignores the slot, and a long-parameter getter gets it converted, so slot 1 becomes
     * 1L.
     */
    public String getPhoneNumberBySlotWithMethodChain(Context context, String methodChain, int slot) throws InvokeException {
        String phoneNumber = (String) SimMethodInvoker.invokeMethodChain(SimMethodInvoker.parse(context.getApplicationContext(), methodChain), slot);
        boolean isPhoneNotValid = phoneNumber == null || phoneNumber.trim().toString().equals("") || phoneNumber.trim().toString().equals("null");
        if (!isPhoneNotValid) {
            Log.i(TAG, "<" + methodChain + ">" + slot + ":" + phoneNumber);
            return phoneNumber;
        } else {
            Log.i(TAG, "<" + methodChain + ">" + slot + ":[state:failed]");
            return null;
        }
    }

    public boolean isDualSim() {
        throw new UnsupportedOperationException("");
    }

    /**
     * On HTC devices, getIccState taking a single slot parameter is accepted in place of getSimState.
     */
    public boolean isMethodMatch(String methodName, Method method) {
        // Matches by name prefix: the actual name must start with methodName and must not be
        // methodName plus "Name". Its remaining suffix must also not contain "phone" in any case,
        // so getLine1NumberGemini passes while getLine1NumberForPhone does not.
        final String actualName = method.getName();
        final Class<?>[] paramTypes = method.getParameterTypes();

        if (Build.MANUFACTURER.equalsIgnoreCase("htc") && methodName.equals("getSimState")
                && method.getName().equals("getIccState")) {
            return paramTypes.length == 1 && DUAL_LOOKUP_TYPE.contains(paramTypes[0]);
        }

        if (actualName.startsWith(methodName)
                && !actualName.equals(methodName + "Name")
                && !actualName.substring(methodName.length()).toLowerCase(Locale.ENGLISH).contains("phone")) {
            // For any method other than handlePinMmi, listen needs exactly (PhoneStateListener,
            // int). Every other name needs no parameter or one slot type from DUAL_LOOKUP_TYPE.
            if (!methodName.equals("handlePinMmi")) {
                if (methodName.equals("listen")) {
                    Class<?>[] params = method.getParameterTypes();
                    return params.length == 2 && params[0].equals(PhoneStateListener.class) && params[1].equals(int.class);
                }
                if (paramTypes.length == 1) {
                    return DUAL_LOOKUP_TYPE.contains(paramTypes[0]);
                }
                return paramTypes.length == 0;
            } else {
                // handlePinMmi accepts a String alone. With two parameters, a leading String must
                // be followed by a slot type; otherwise the first must be a slot type and the
                // second is not checked. Any other count fails.
                if (paramTypes.length == 1) {
                    return paramTypes[0].equals(String.class);
                } else if (paramTypes.length == 2) {
                    return paramTypes[0].equals(String.class) ?
                            DUAL_LOOKUP_TYPE.contains(paramTypes[1]) :
                            DUAL_LOOKUP_TYPE.contains(paramTypes[0]);
                }
            }
        }
        return false;
    }

    /*
     * Collects every service named by a Context constant containing TELEPHONY_SERVICE
     * whose instance is some kind of TelephonyManager.
     */
    public List<Pair<String, Object>> getTelephonyServicesReflectively(Context appContext) {
        List<Pair<String, Object>> services = new ArrayList<Pair<String, Object>>();
        try {
            for (Field field : Context.class.getFields()) {
                if (field.getName().toUpperCase(Locale.ENGLISH).contains("TELEPHONY_SERVICE")) {
                    // For a static field, get ignores the passed object; for example,
                    // TELEPHONY_SERVICE yields the service name "phone".
                    String serviceName = field.get(appContext).toString();
                    final Object service = appContext.getSystemService(serviceName);
                    // Null services and those whose class name lacks TelephonyManager are skipped.
                    if (service != null && service.getClass().getName().contains("TelephonyManager")) {
                        services.add(Pair.create(serviceName, service));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "error retrieving service", e);
        }
        return services;
    }
}
