/*
 * Reads and writes the device contacts and call log through the ContentResolver. Lookups match the
 * stored number string exactly, so getRealContactNameAndNumber retries getContactNameByNum with
 * several spellings of the same number until one yields a name: with and without the +86 prefix,
 * formatted, and dashed. Call-log writes and the count query first check the matching call-log
 * permission. They return false, nothing or 0 when it is missing. Most other failures are caught
 * and turned into the same empty results.
 */
package com.daltedex.utils;

import com.daltedex.xstil.PermissionUtil;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.utils.debug.TLog;

public class ContactCalllogUtil {
	/**
	 * The values equal CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE, so they can be
	 * passed as insertCalllog's type.
	 */
	public static final int TYPE_INCOMING = 1;// 接入来电
	public static final int TYPE_OUTGOING = 2;// 拨出电话
	public static final int TYPE_MISSED = 3;// 未接来电

	private static final String TAG = "SystemDBUtil";

	/**
	 * Runs two queries. The first gets the CONTACT_ID of the first phone data row whose number
	 * equals phoneNum, and the second gets that contact's structured-name display name. Returns ""
	 * when the number matches no row.
	 */
	public static String getContactNameByNum(Context context, String phoneNum) {
		Cursor cursor = null;
		String name = "";
		long id = -1;
		ContentResolver cr = context.getContentResolver();
		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? AND "
				+ ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?";
		String[] selectionArgs = new String[]{phoneNum, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
		try {
			cursor = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, selection, selectionArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					id = cursor.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// id stays -1 when nothing matched or the first query failed, which skips the name query.
		if (id > 0) {
			selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
					+ ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?";
			selectionArgs = new String[]{String.valueOf(id),
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
			cursor = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}, selection, selectionArgs,
					null);
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						name = cursor.getString(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return name;
	}

	/**
	 * True only when some phone row has exactly this number. A null context, an empty number or a
	 * missing contacts permission gives false.
	 */
	public static boolean isContact(Context context, String phoneNum) {
		boolean isContact = false;
		if (context != null && !TextUtils.isEmpty(phoneNum)) {
			Cursor cur = null;
			try {
				cur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[]{ContactsContract.CommonDataKinds.Phone._ID},
						ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
			} catch (SecurityException e) {
				// no permission to read contacts: treat as not a contact
			} finally {
				if (cur != null) {
					if (cur.getCount() > 0) {
						isContact = true;
					}
					cur.close();
				}
			}
		}
		return isContact;
	}

	/**
	 * @param phoneNum 本次通话相关NUMBER字段值
	 * @param date 本次通话产生时间
	 * @param duration 本次通话所持续时长
	 * @param type 本次通话类型：接入来电，外拨电话，未接来电
	 */
	public static boolean insertCalllog(Context context, String phoneNum, long date, long duration, int type) {
		// Without WRITE_CALL_LOG nothing is written and false is returned.
		if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG)) {
			TLog.e(TAG, "checkSelfPermission for Manifest.permission.WRITE_CALL_LOG failed");
			return false;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, phoneNum);
			values.put(CallLog.Calls.DATE, date);
			values.put(CallLog.Calls.DURATION, duration);
			values.put(CallLog.Calls.TYPE, type);
			// NEW is 0, so the inserted entry is recorded as already seen.
			values.put(CallLog.Calls.NEW, 0);
			cr.insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
			TLog.e(TAG, "insertCalllog error: " + e.getMessage());
			if (TLog.DBG) e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the DATE in milliseconds of the newest missed call from number, since
	 * DEFAULT_SORT_ORDER sorts by date descending. No match, or any exception such as a missing
	 * permission, gives 0.
	 */
	public static long getLastMissCallRingTime(Context context, String number) {
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
					CallLog.Calls.NUMBER + "=? and " + CallLog.Calls.TYPE + "=?",
					new String[]{number, String.valueOf(CallLog.Calls.MISSED_TYPE)},
					CallLog.Calls.DEFAULT_SORT_ORDER);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
				TLog.e(TAG, "queryCallLogCount date: " + date);
				return date;
			}
		} catch (Exception e) {
			TLog.e(TAG, "queryCallLogCount error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Returns the number spelling that found a contact, together with its name. A non-empty name
	 * returns both arguments unchanged. Otherwise lookups run in this order: the raw number, the
	 * number without +86, the number with +86 then formatted, that formatted number without +86,
	 * the 3-4-4 dashed form, and "+86-" before the dashed form. The first non-empty name wins.
	 * Example: "13812345678" is tried last as "138-1234-5678" and then "+86-138-1234-5678".
	 */
	public static Pair<String, String> getRealContactNameAndNumber(Context context, String number, String name) {
		String newNumber = number;
		String newName = name;
		if (TextUtils.isEmpty(name)) {
			// 没联系人名字，获取原始号码名字
			newName = getContactNameByNum(context, newNumber);
			TLog.d(TAG, "getContactName:" + newName + "by number:" + newNumber);
			if (!TextUtils.isEmpty(newName)) {
				// 获取成功直接返回
				return new Pair<String, String>(newNumber, newName);
			} else {
				if (PhoneNumberHelper.isChinaNumber(newNumber)) { // 原始+86
					// 检查去掉+86的号码是否有联系人
					String numberRemovePrefix = PhoneNumberHelper.stripChinaCode(newNumber);
					newName = getContactNameByNum(context, numberRemovePrefix);
					TLog.d(TAG, "getContactName:" + newName + "by number removed CN:" + numberRemovePrefix);
					if (!TextUtils.isEmpty(newName)) {
						// 获取成功直接返回
						return new Pair<String, String>(numberRemovePrefix, newName);
					}
				}

				// 加上+86
				if (!PhoneNumberHelper.isChinaNumber(number)) {
					newNumber = PhoneNumberHelper.getNumberWithCNPrefix(number);
				}
				// 格式化后加上+86，检查联系人
				newNumber = PhoneNumberHelper.formatNumber(newNumber);
				TLog.d(TAG, "formated number with +86:" + newNumber);
				newName = getContactNameByNum(context, newNumber);
				TLog.d(TAG, "getContactName:" + newName + "by format number:" + newNumber);
				if (TextUtils.isEmpty(newName)) { // 格式化号码去掉+86，检查联系人
					newNumber = PhoneNumberHelper.stripChinaCode(newNumber);
					TLog.d(TAG, "formated number without +86:" + newNumber);
					newName = getContactNameByNum(context, newNumber);
					TLog.d(TAG, "getContactName:" + newName + "by format number removed CN:" + newNumber);
				}
				if (TextUtils.isEmpty(newName)) {
					newNumber = getNumberWithLine(number);
					TLog.d(TAG, "formated number without +86:" + newNumber);
					newName = getContactNameByNum(context, newNumber);
					TLog.d(TAG, "getContactName:" + newName + "by format number CN:" + newNumber);
					if (TextUtils.isEmpty(newName) && newNumber != null) {
						newNumber = "+86-" + newNumber;
						newName = getContactNameByNum(context, newNumber);
						TLog.d(TAG, "getContactName:" + newName + "by format number removed CN:" + newNumber);
					}
				}
			}
		}
		// When every lookup fails, the original number is returned with the empty name rather than
		// the last spelling tried.
		if (TextUtils.isEmpty(newName)) {
			newNumber = number;
		}
		return new Pair<String, String>(newNumber, newName);
	}

	/**
	 * Removes spaces and a leading "+86", then formats an 11-digit remainder as 3-4-4 with dashes.
	 * Example: "+86 138 1234 5678" gives "138-1234-5678". Any other length gives "".
	 */
	private static String getNumberWithLine(String number) {
		String resNum = number.replace(" ", "");
		if (resNum.startsWith("+86")) {
			resNum = resNum.substring(3);
		}
		if (resNum.length() == 11) {
			return resNum.substring(0, 3) + "-" + resNum.substring(3, 7) + "-" + resNum.substring(7, 11);
		}
		return "";

	}

	/**
	 * Deletes every call-log entry whose number equals number exactly. Without WRITE_CALL_LOG it
	 * returns without changing anything.
	 */
	public static void deleteCallLog(Context context, String number) {
		if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG)) {
			TLog.e(TAG, "checkSelfPermission for Manifest.permission.WRITE_CALL_LOG failed");
			return;
		}
		try {
			ContentResolver resolver = context.getContentResolver();
			int result = resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{number});
			if (result > 0) {
				Log.d("SystemDBUtil", "deleted success:" + number);
			} else {
				Log.d("SystemDBUtil", "deleted fail:" + number);
			}
		} catch (Exception e) {
			TLog.e(TAG, "deleteCallLog error: " + e.getMessage());
		}
	}

	/**
	 * Counts call-log entries with exactly this number. Gives 0 when READ_CALL_LOG is missing or
	 * the query fails.
	 */
	public static int queryCallLogCount(Context context, String number) {
		int count = 0;

		if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)) {
			TLog.e(TAG, "checkSelfPermission for Manifest.permission.READ_CALL_LOG failed");
			return count;
		}

		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
					CallLog.Calls.NUMBER + "=?", new String[]{number}, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			TLog.e(TAG, "queryCallLogCount error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
}
