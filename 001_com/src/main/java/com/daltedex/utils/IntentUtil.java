/*
 * Builds and fires Android intents: it opens maps, SMS, email and settings screens, and assembles
 * intents from string parameters. Every launcher here routes through launchIntent, which
 * null-checks its arguments. In activity mode it first asks isIntentAvailable whether some
 * activity resolves the intent, so a missing handler yields false instead of an exception.
 * buildIntent turns package, action, class, data, MIME type and JSON-encoded categories and extras
 * into an intent without starting it. The class holds no state and cannot be instantiated.
 */
package com.daltedex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IntentUtil {

    public static final String TAG = "IntentUtil";

    private IntentUtil() {

    }

    /**
     * Mode values accepted by launchIntent; any other value makes it return false without sending
     * anything.
     */
    public static final int MODE_ACTIVITY = 0;
    public static final int MODE_BROADCAST = 1;

    /**
     * Queries the package manager for matching activities; MATCH_DEFAULT_ONLY keeps only
     * activities declaring CATEGORY_DEFAULT, which startActivity requires to resolve an implicit
     * intent. A null context or intent gives false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfos.isEmpty();
    }

    /**
     * Shorthand for launchIntent in activity mode.
     */
    public static boolean startIntent(Context context, Intent intent) {
        return launchIntent(context, intent, MODE_ACTIVITY);
    }

    /**
     * Returns true only when the intent was handed to the system: in activity mode after an
     * activity resolved and startActivity did not throw, in broadcast mode unconditionally.
     */
    public static boolean launchIntent(Context context, Intent intent, int mode) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return false;
        }
        if (mode == MODE_ACTIVITY) {
            // Checking first avoids ActivityNotFoundException for intents no installed app
            // handles; the catches below still cover failures raised at start time, such as a
            // SecurityException for an unexported target.
            if (isIntentAvailable(context, intent) == false) {
                return false;
            }
            try {
                // A non-Activity context has no task to start into, and without NEW_TASK
                // startActivity throws. addFlags keeps any flags already on the intent.
                if ((context instanceof Activity) == false) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else if (mode == MODE_BROADCAST) {
            // Broadcasts are sent without checking for receivers, so true only means the send was
            // issued.
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public static void openMap(Context context, String address) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Log.e(TAG, "address is null");
            return;
        }
        // Uri.encode leaves spaces unescaped because of the allow list and percent-encodes other
        // reserved characters, e.g. "5 A&B St" becomes geo:0,0?q=5 A%26B St; with 0,0 coordinates
        // the map app searches by the query.
        Uri uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(address, " ")));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        launchIntent(context, intent, MODE_ACTIVITY);
    }

    public static void sendSms(Context context, String phoneNum, String smsText) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        // The smsto: URI targets the given number, and sms_body is the extra SMS apps read as the
        // prefilled message text.
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
        intent.putExtra("sms_body", smsText);
        launchIntent(context, intent, MODE_ACTIVITY);
    }

    private static void sendEmail(Context context, String to, String subject, String body) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        launchIntent(context, intent, MODE_ACTIVITY);
    }

    private static void openSettings(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return;
        }

        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        launchIntent(context, intent, MODE_ACTIVITY);
    }

    private static void openAppDetails(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return;
        }

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme selects which app's details page Settings opens.
        intent.setData(Uri.parse("package:" + packageName));
        launchIntent(context, intent, MODE_ACTIVITY);
    }

    /**
     * Each empty argument is skipped. categories must be a JSON array and values a JSON object,
     * both passed as text. The result can be null when only a package is given and that package
     * has no launcher activity.
     */
    public static Intent buildIntent(Context context, String packageName, String action, String className, String data, String type, String values, String categories) {

        Intent intent = new Intent();
        boolean hasPackage = TextUtils.isEmpty(packageName) == false;
        boolean hasAction = TextUtils.isEmpty(action) == false;
        boolean hasClass = TextUtils.isEmpty(className) == false;
        boolean hasData = TextUtils.isEmpty(data) == false;
        // Empty type and categories arguments are treated as not set.
        boolean hasType = TextUtils.isEmpty(type) == false;
        boolean hasValues = TextUtils.isEmpty(values) == false;
        boolean hasCategories = TextUtils.isEmpty(categories) == false;


        // A package alone, with type and values optionally set, takes the package's launcher
        // intent. Adding an action, data, class or category switches to building the intent field
        // by field.
        if (hasPackage == true && (hasAction == false && hasData == false && hasClass == false && hasCategories == false)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            if (hasPackage == true) {
                intent.setPackage(packageName);
            }

            if (hasAction == true) {
                intent.setAction(action);
            }

            if (hasClass == true) {
                // The component's package is packageName when set, else the calling app's.
                intent.setClassName(hasPackage ? packageName : context.getPackageName(), className);
            }

            if (hasData == true) {
                intent.setData(Uri.parse(data));
            }

            if (hasCategories == true) {
                try {
                    // Parsed as a JSON array such as ["a.CAT","b.CAT",3]; only string entries
                    // become categories, so 3 is ignored, and malformed JSON leaves the intent
                    // without categories.
                    JSONArray categoriesArray = new JSONArray(categories);
                    for (int index = 0; index < categoriesArray.length(); ++index) {
                        Object value = categoriesArray.get(index);
                        if (value instanceof String) {
                            intent.addCategory((String) value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The null check covers the launcher-intent path. setDataAndType is used because setType
        // alone would clear the data set above.
        if (hasType == true && intent != null) {
            intent.setDataAndType(intent.getData(), type);
        }

        try {
            JSONObject configType = null;
            // Expects a JSON object like {"id":5,"on":true,"name":"x"}. Only String, Boolean and
            // Integer values become extras; others, such as doubles or nested objects, are
            // skipped. Malformed JSON throws from the constructor, is printed, and the intent is
            // returned without extras.
            if (hasValues == true && (configType = new JSONObject(values)) != null) {
                Iterator<String> iterator = configType.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = configType.opt(key);
                        if (value instanceof String) {
                            intent.putExtra(key, (String) value);
                        } else if (value instanceof Boolean) {
                            intent.putExtra(key, (boolean) (Boolean) value);
                        } else if (value instanceof Integer) {
                            intent.putExtra(key, (int) (Integer) value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent;
    }

    /**
     * Narrower builder: a package alone gives the launcher intent; otherwise package, class and
     * data are set as given. Unlike buildIntent, setClassName(context, ...) always resolves the
     * class inside the calling app's package.
     */
    private static Intent buildLaunchIntent(Context context, String packageName, String className, String data, String type) {
        Intent intent = new Intent();
        boolean hasPackage = TextUtils.isEmpty(packageName) == false;
        boolean hasClass = TextUtils.isEmpty(className) == false;
        boolean hasData = TextUtils.isEmpty(data) == false;
        boolean hasType = TextUtils.isEmpty(type) == false;

        if (hasPackage == true && (hasClass == false && hasData == false)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            if (hasPackage == true) {
                intent.setPackage(packageName);
            }

            if (hasClass == true) {
                intent.setClassName(context, className);
            }

            if (hasData == true) {
                intent.setData(Uri.parse(data));
            }
        }
        return intent;
    }
}
