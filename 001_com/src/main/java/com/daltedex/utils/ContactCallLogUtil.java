/*
 * Static helpers over the Android contacts and call-log providers: finding a display name for a
 * phone number, checking whether any contact has a number, and inserting, deleting or counting
 * call-log rows. Name resolution goes through resolveContactName, which calls
 * queryContactNameByNumber again and again with reformatted variants of the number until one gives
 * a non-empty name. Matching is exact text equality on the stored number, which is why several
 * spellings of the same number are tried. The class holds no state beyond its constants, and
 * cursors are closed before the methods return.
 */
package com.daltedex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.utils.debug.DebugLog;

public final class ContactCallLogUtil {
    private static final String TAG = "SystemDBUtil";

    /**
     * Values for the type argument of insertCallLog; they match the CallLog.Calls incoming,
     * outgoing and missed type codes.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;

    /**
     * Two-step lookup: first it finds the contact id of a phone data row whose DATA1 equals the
     * number exactly, then it reads that contact's structured-name display name. It returns the
     * empty string, not null, when no row matches or the first query fails, so a spaced and an
     * unspaced form of one number are different keys.
     */
    private static String queryContactNameByNumber(Context context, String phoneNum) {
        Cursor cursor = null;
        String contactName = "";
        long contactId = -1;

        ContentResolver cr = context.getContentResolver();

        String selection = ContactsContract.Data.DATA1 + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionArgs = new String[]{
                phoneNum,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        };

        try {
            cursor = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID},
                    selection, selectionArgs, null);
            // When several contacts share the number, only the first row's contact id is used.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // contactId stays -1 unless the first query matched, so the name query runs only after a
        // match.
        if (contactId > 0) {
            selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] nameArgs = new String[]{String.valueOf(contactId),
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            // This query sits outside the try, so an exception it throws reaches the caller rather
            // than being printed.
            cursor = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}
                    , selection
                    , nameArgs, null);

            try {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        return contactName;
    }

    /**
     * Returns true only when the phone table has at least one row whose NUMBER equals the number
     * exactly. A null context, an empty number, a SecurityException from a missing permission, or
     * a null cursor all give false.
     */
    private static boolean hasContactWithNumber(Context context, String number) {
        if (context != null && !TextUtils.isEmpty(number)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone._ID},
                                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                                new String[]{number}, null);
            } catch (SecurityException ex) {
                return false;
            } finally {
                if (cursor != null) {
                    // The count is read inside finally so the cursor is closed before the result
                    // is returned.
                    boolean found = cursor.getCount() > 0;
                    cursor.close();
                    if (found) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Insert given call log to android system call log.
     *
     * @param context  android context.
     * @param number   contact number.
     * @param date     call event date, in millisecond.
     * @param duration call duration, in seconds.
     * @param type     TYPE_OUTGOING, TYPE_INCOMING, or TYPE_MISSED. Different calls need different types for correct display.
     * @return Boolean true means success.
     */
    private static boolean insertCallLog(Context context, String number, long date, long duration, int type) {
        // The result is true whenever insert returns without throwing, whatever row URI it gives
        // back.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, number);
            values.put(CallLog.Calls.DATE, date);
            values.put(CallLog.Calls.DURATION, duration);
            values.put(CallLog.Calls.TYPE, type);
            // NEW = 0 stores the entry as already acknowledged, so it is not shown as a new call.
            values.put(CallLog.Calls.NEW, 0);
            resolver.insert(CallLog.Calls.CONTENT_URI, values);
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a Pair of (number form that matched, contact name). It tries, in order: the raw
     * number; the number with the China code stripped, when PhoneNumberHelper reports a China
     * number; a normalised form with and then without the code; a dashed 3-4-4 form; and that
     * dashed form prefixed with '+86-'. A non-empty finalName skips every lookup and is returned
     * with the number unchanged.
     */
    private static Pair resolveContactName(Context context, String number, String finalName) {
        String formatedNumber = number;
        if (TextUtils.isEmpty(finalName)) {
            String contactName = queryContactNameByNumber(context, number);
            DebugLog.debug(TAG, "getContactName:" + contactName + "by number:" + number);
            if (!TextUtils.isEmpty(contactName)) {
                return new Pair(number, contactName);
            }
            if (PhoneNumberHelper.isChinaNumber(number)) {
                String numberTemp = PhoneNumberHelper.stripChinaCode(number);
                String contactName2 = queryContactNameByNumber(context, numberTemp);
                DebugLog.debug(TAG, "getContactName:" + contactName2 + "by number removed CN:" + numberTemp);
                if (!TextUtils.isEmpty(contactName2)) {
                    return new Pair(numberTemp, contactName2);
                }
            }

            // Only numbers not classed as China numbers pass through getFormattedNumber first;
            // both kinds then go through formatNumber before the lookup.
            if (!PhoneNumberHelper.isChinaNumber(number)) {
                formatedNumber = PhoneNumberHelper.getFormattedNumber(formatedNumber);
            }
            formatedNumber = PhoneNumberHelper.formatNumber(formatedNumber);
            DebugLog.debug(TAG, "formated number with +86:" + formatedNumber);
            finalName = queryContactNameByNumber(context, formatedNumber);
            DebugLog.debug(TAG, "getContactName:" + finalName + "by format number:" + formatedNumber);
            if (TextUtils.isEmpty(finalName)) {
                formatedNumber = PhoneNumberHelper.stripChinaCode(formatedNumber);
                DebugLog.debug(TAG, "formated number without +86:" + formatedNumber);
                finalName = queryContactNameByNumber(context, formatedNumber);
                DebugLog.debug(TAG, "getContactName:" + finalName + "by format number removed CN:" + formatedNumber);
            }
            if (TextUtils.isEmpty(finalName)) {
                // Worked case: '+86 138 0013 8000' becomes '13800138000' and then '138-0013-8000'.
                // Any length other than 11 characters leaves an empty string, which is still
                // queried.
                formatedNumber = number.replace(" ", "");
                if (formatedNumber.startsWith("+86"))
                    formatedNumber = formatedNumber.substring(3);
                if (formatedNumber.length() == 11)
                    formatedNumber = formatedNumber.substring(0, 3) + "-" + formatedNumber.substring(3, 7)
                            + "-" + formatedNumber.substring(7, 11);
                else
                    formatedNumber = "";
                DebugLog.debug(TAG, "formated number without +86:" + formatedNumber);
                finalName = queryContactNameByNumber(context, formatedNumber);
                DebugLog.debug(TAG, "getContactName:" + finalName + "by format number CN:" + formatedNumber);
                if (TextUtils.isEmpty(finalName) && formatedNumber != null) {
                    // Last variant tried, for example '+86-138-0013-8000'.
                    formatedNumber = "+86-" + formatedNumber;
                    finalName = queryContactNameByNumber(context, formatedNumber);
                    DebugLog.debug(TAG, "getContactName:" + finalName + "by format number removed CN:" + formatedNumber);
                }
            }
        }
        // When nothing matched, the reformatted attempts are dropped so the caller gets the
        // original number back with an empty name.
        if (TextUtils.isEmpty(finalName)) {
            formatedNumber = number;
        }
        return new Pair(formatedNumber, finalName);
    }

    /**
     * Removes spaces, drops a leading '+86', and splits an 11-character result as 'XXX-XXXX-XXXX';
     * any other length gives the empty string.
     */
    private static String formatPhoneNumber(String number) {
        String formatedNumber = number.replace(" ", "");
        if (formatedNumber.startsWith("+86"))
            formatedNumber = formatedNumber.substring(3);
        if (formatedNumber.length() == 11)
            return formatedNumber.substring(0, 3) + "-" + formatedNumber.substring(3, 7)
                    + "-" + formatedNumber.substring(7, 11);
        else
            return "";
    }

    /**
     * Deletes all system call log entries for the given number.
     */
    private static void deleteCallLogByNumber(Context context, String number) {
        ContentResolver resolver = context.getContentResolver();
        // Matching is exact text on NUMBER; the provider's count is only logged, and the caller
        // gets no result.
        int result = resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{number});
        if (result > 0) {
            Log.d(TAG, "deleted success:" + number);
        } else {
            Log.d(TAG, "deleted fail:" + number);
        }
    }

    private static int countCallLogByNumber(Context context, String number) {
        ContentResolver resolver = context.getContentResolver();
        // Returns 0 when the provider gives a null cursor; the count is of rows whose NUMBER
        // equals the argument exactly.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.NUMBER + "=?", new String[]{number}, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

}
