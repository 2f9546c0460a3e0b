/*
 * Checks at runtime that the host app's manifest declares a fixed set of activities and one
 * service, and carries a specific OEM_ID meta-data value. If any check fails it throws a
 * RuntimeException whose message covers every failed check. checkExpdManifest drives the checks:
 * it gathers declared activity and service names from PackageManager through the private helpers
 * and compares them with the constant arrays. It then reads the application meta-data. The helpers
 * return empty lists when the package lookup fails, so a failed lookup reads as missing
 * declarations.
 */
package com.daltedex.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ManifestUtil {

    private static final String TAG = "ManifestUtil";


    /**
     * Fully qualified class names that must appear as declared activities, matched by exact string
     * equality against ActivityInfo.name.
     */
    private static final String[] ACTIVITY_NAMES = {
                                                    "com.daltedex.cootekfeeds.helper.expdhk.OemExpdActivity",
                                                    "com.daltedex.cootekfeeds.OemLcActivity",
                                                    "com.daltedex.cootekfeeds.helper.expdhk.OemBdActivity"
    };

    private static final String[] SERVICE_NAMES = {
                                                    "com.daltedex.cootekfeeds.service.ExpdService"
    };

    @SuppressWarnings("rawtypes")
    public static boolean checkExpdManifest(Context context) {

        boolean result = true;
        String errorMsg = "";

        // Each loop stops at its first missing name, so each category adds at most one message;
        // with two activities missing, the activity message still appears once.
        List<String> activities = getActivitiesName(context);
        for (int i = 0; i < ACTIVITY_NAMES.length; i++) {
            if (!activities.contains(ACTIVITY_NAMES[i])) {
                result = false;
                // Plain assignment is enough because this is the first check; the later checks
                // append with += so messages accumulate.
                errorMsg = "Manifest NOT legal! please check if you have add all ACTIVITIES that we needed!!\n";
                break;
            }
        }

        List<String> service_names = getServicesName(context, context.getPackageName(), null);
        for (int i = 0; i < SERVICE_NAMES.length; i++) {
            if (!service_names.contains(SERVICE_NAMES[i])) {
                result = false;
                errorMsg += "Manifest NOT legal! please check if you have add all SERVICES that we needed!!\n";
                break;
            }
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, giving a null oem_id that
            // fails the equality check below.
            String oem_id = info.metaData != null ? info.metaData.getString("OEM_ID") : null;
            if (!"f62b258c".equals(oem_id)) {
                result = false;
                errorMsg += "Manifest NOT legal! please check if you have add OEM_ID that we needed!";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        // The method therefore either throws or returns true; it never returns false.
        if (!result) {
            throw new RuntimeException(errorMsg);
        }

        return result;
    }


    /**
     * Returns the names of all activities declared in this app's own package, or an empty list if
     * none are declared or the lookup fails.
     */
    private static List<String> getActivitiesName(Context context) {
        List<String> returnNames = new ArrayList<String>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // activities is null when the package declares none, which leaves the list empty.
            if (packageInfo.activities != null) {
                for (ActivityInfo ai : packageInfo.activities) {
                    returnNames.add(ai.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return returnNames;
    }

    /**
     * Maps each Class to its binary name via getName, so a nested class yields a name of the form
     * Outer$Inner.
     */
    @SuppressWarnings("rawtypes")
    private static List<String> getActivityNames(List<Class> classes) {
        List<String> list = new ArrayList<>();
        for (Class clazz : classes) {
            list.add(clazz.getName());
        }
        return list;
    }

    /**
     * 扫描指定包中的所有Service
     */
    private static List<String> getServicesName(Context context, String packageName, List<Class> excludeList) {
        List<String> returnClassList = new ArrayList<String>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SERVICES);
            // services is null when the package declares none, so the returned list stays empty.
            if (packageInfo.services != null) {
                for (ServiceInfo ai : packageInfo.services) {
                    returnClassList.add(ai.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return returnClassList;
    }

}
