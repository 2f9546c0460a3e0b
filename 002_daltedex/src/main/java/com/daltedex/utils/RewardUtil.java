/*
 * Tracks rewards per user and per event in small text files on external storage, and asks the
 * server to grant them. Each record is DalteDex/voipreward/<phone>_<eventId>.txt, named from
 * LoginUtil's phone number. isCurmonthGived and setCurmonthGived read its first line as a month
 * plus an open/closed flag. activityFinishedTimes and doActivity read the same line as a decimal
 * count. Both writers call giveReward first when a reward is due and write nothing if it returns
 * false, and month checks are cached in two static maps keyed by file name and shared by all
 * callers.
 */
package com.daltedex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.phoneservice.netservice.cmd.HttpCmdGiveReward;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RewardUtil
{	
	public final static String INVITE_EVENT_ID = "168";
	/**
	 * Flag character stored right after the six-digit month in a monthly record; CURMONTH_CLOSE
	 * marks a month recorded without a reward.
	 */
	public final static String CURMONTH_OPEN = "1";
	public final static String CURMONTH_CLOSE = "0";
	public final static String FILE_PATH = "voipreward";
	/**
	 * Used as the whole suffix of the record file name, appended after '<phone>_<eventId>'.
	 */
	public final static String FILE_NAME = ".txt";

	private static final String FORMAT = "yyyyMM";

	/**
	 * Caches, per record file (phone number and event), the month last read and its result. Both
	 * maps are always written together, so a key present here is also present in lastCheckRes.
	 */
	private static Map<String, String> lastCheckMonthValue = new HashMap<String, String>();
	private static Map<String, Boolean> lastCheckRes = new HashMap<String, Boolean>();

    /**
     * Returns false without a request when there is no network or the query cannot be encoded;
     * otherwise the result is whatever HttpCmdGiveReward reports after execute().
     */
    public static boolean giveReward(Context ctx, String eventId) {
		TLog.i("RewardUtil", "giveReward:"+eventId);
		if (!NetUtil.isNetworkAvailable(ctx)) {
		    TLog.i("RewardUtil", "network not available");
		    return false;
		}
		String message;
		// The token is cut from the stored cookie by getTokenFromCookie; a missing cookie yields
		// an empty _token value.
		String cookie = PrefUtil.getKeyString("phone_service_cookie");
		try {
			message = "?_v=1&_type=1&_token=" + RewardUtil.getTokenFromCookie(cookie) + "&_event_id=" + eventId + "&channel_code=" + URLEncoder.encode("OEM 342 B50 100", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		HttpCmdGiveReward cmd = new HttpCmdGiveReward(message);
		cmd.execute();
		return cmd.getGiveRes();
	}

	/**
	 * Returns up to 36 characters following 'auth_token=' when the cookie starts with it: a
	 * 51-character cookie gives i=11, j=47 and a 36-character token. A cookie not starting with
	 * the key is read from index 0, so its first 47 characters are returned; a null or empty
	 * cookie gives an empty string.
	 */
	public static String getTokenFromCookie(String cookie){
		if (TextUtils.isEmpty(cookie) ) {
            return "";
        }

        TLog.i(RewardUtil.class, "initVoipCoreWithName, seattle cookie loaded");

        String key = "auth_token=";

        int i = 0;
        int j = cookie.length();
        // the token is at most 36 characters after the key
        int maxLength = key.length() + 36;
        if (cookie.startsWith(key)) {
            i = key.length();
        }
        if (maxLength < j) {
            j = maxLength;
        }

        String value = cookie.substring(i, j);
        return value;
	}

	/**
	 * Reports whether the current month's record for eventId is marked open. The answer comes from
	 * the cache when it was computed in the same month. A missing directory or file, an empty
	 * first line or a read error gives false, and only a parsed line is cached.
	 */
	public static boolean isCurmonthGived(String eventId) {
		TLog.i("RewardUtil", "isCurmonthGived:"+eventId);
		File file = SDCardUtil.getCustomDir(FILE_PATH);
		if (file == null) return false;
		File config = new File(file.getAbsolutePath() + File.separator + LoginUtil.getPhoneNumber() + "_" + eventId + FILE_NAME);
		if (!config.exists()) return false;
		// Reader and writer format with the same pattern and locale, so the month strings compare
		// equal.
		String curmonth = (new SimpleDateFormat(FORMAT, Locale.CHINA)).format(new Date());
		if (lastCheckMonthValue.containsKey(config.getName()) && curmonth.equals(lastCheckMonthValue.get(config.getName()))) {
		    return lastCheckRes.get(config.getName());
		} else {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(config));
				String str = reader.readLine();
				if(!TextUtils.isEmpty(str)){
					TLog.i("RewardUtil", "isCurmonthGived str:"+str);
					// A first line shorter than seven characters makes substring throw; the catch
					// below logs it and the method returns false without caching.
					String month = str.substring(0, 6);
					String isopen = str.substring(6, 7);
					if (curmonth.equals(month) && CURMONTH_OPEN.equals(isopen)) {
					    lastCheckMonthValue.put(config.getName(), curmonth);
					    lastCheckRes.put(config.getName(), true);
						return true;
					} else {
					    // A stale month or a closed flag is cached as false, so later calls in the
					    // same month skip the file.
					    lastCheckMonthValue.put(config.getName(), curmonth);
					    lastCheckRes.put(config.getName(), false);
					}
				}
			} catch (Exception e) {
				TLog.e("RewardUtil", "isCurrentMothOpen error:"+e.getMessage());
			} finally{
				try {
					if (reader != null){
						reader.close();
					}
				} catch (Exception e1) {
					TLog.e("RewardUtil", "config.close error:"+e1.getMessage());
				}
			}
		}
		return false;
	}
	
	/**
	 * Records this month's state for eventId unless it is already marked open. With gived true the
	 * reward is requested first, and nothing is written or cached if the request fails. With gived
	 * false the month is stored as closed, so a later call with true still goes ahead.
	 */
	public static void setCurmonthGived(Context ctx, String eventId, boolean gived) {
		if (TextUtils.isEmpty(LoginUtil.getPhoneNumber())) return;
		String month = (new SimpleDateFormat(FORMAT, Locale.CHINA)).format(new Date());
		if (isCurmonthGived(eventId)) {
			return;
		} else {
			File file = SDCardUtil.getCustomDir(FILE_PATH);
			if (file == null) return;
			FileOutputStream out = null;
			try {
				File config = new File(file.getAbsolutePath() + File.separator + LoginUtil.getPhoneNumber() + "_" + eventId + FILE_NAME);
				if (!config.exists()) {
					// The file is created before the reward request, so a failed request can leave
					// it empty, which isCurmonthGived reads as false.
					config.createNewFile();
				}
				byte[] bytes;
				if (gived) {
					boolean res = giveReward(ctx, eventId);
					if (!res) return;
					bytes = (month + CURMONTH_OPEN).getBytes();
				}
				else {
					bytes = (month + CURMONTH_CLOSE).getBytes();
				}
				// append=false replaces the previous content, so the file holds a single month
				// record.
				out = new FileOutputStream(config, false);
				out.write(bytes);
				// The cache is refreshed only after a successful write, which keeps it in step
				// with the file.
				lastCheckMonthValue.put(config.getName(), month);
				lastCheckRes.put(config.getName(), gived);
			} catch (Exception e) {
				TLog.e("RewardUtil", "setCurmonthEnable error:"+e.getMessage());
			} finally {
				try {
					if(out != null)
						out.close();
				} catch (Exception e1) {
					TLog.e("RewardUtil", "out.close error:"+e1.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns the stored count for eventId, or 0 when storage, the file or its first line is
	 * missing, or when the line is not a plain integer (the NumberFormatException is caught).
	 */
	public static int activityFinishedTimes(String eventId) {
		TLog.i("RewardUtil", "activityFinishedTimes:"+eventId);
		File file = SDCardUtil.getCustomDir(FILE_PATH);
		if (file == null) return 0;
		File config = new File(file.getAbsolutePath() + File.separator + LoginUtil.getPhoneNumber() + "_" + eventId + FILE_NAME);
		if (!config.exists()) return 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(config));
			String str = reader.readLine();
			if(!TextUtils.isEmpty(str)){
				return Integer.valueOf(str);
			}
		} catch (Exception e) {
			TLog.e("RewardUtil", "activityFinishedTimes error:"+e.getMessage());
		} finally{
			try {
				if (reader != null){
					reader.close();
				}
			} catch (Exception e1) {
				TLog.e("RewardUtil", "config.close error:"+e1.getMessage());
			}
		}
		return 0;
	}
	
	/**
	 * Increments the stored count for eventId after the server grants a reward: a file holding '2'
	 * becomes '3'. A new file starts from 0, and an unreadable or non-numeric line is logged and
	 * also counts from 0.
	 */
	public static void doActivity(Context ctx, String eventId) {
		TLog.i("RewardUtil", "doActivity:"+eventId);
		if (TextUtils.isEmpty(LoginUtil.getPhoneNumber())) return;
		File file = SDCardUtil.getCustomDir(FILE_PATH);
		if (file == null) return;
		FileOutputStream out = null;
		try {
			File config = new File(file.getAbsolutePath() + File.separator + LoginUtil.getPhoneNumber() + "_" + eventId + FILE_NAME);
			int finishedTime = 0;
			if (!config.exists()) {
				config.createNewFile();
			} else {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(config));
					String str = reader.readLine();
					if(!TextUtils.isEmpty(str)){
						finishedTime = Integer.valueOf(str);
					}
				} catch (Exception e) {
					TLog.e("RewardUtil", "doActivity error:"+e.getMessage());
				} finally{
					// A failure in close here is not caught locally; it reaches the outer catch,
					// which logs it and returns before any reward is requested.
					if (reader != null){
						reader.close();
					}
				}
			}
			boolean res = giveReward(ctx, eventId);
			if (!res) return;
			// Opened only after the reward, so a refused reward keeps the stored count.
			out = new FileOutputStream(config, false);
			out.write(String.valueOf(finishedTime + 1).getBytes());
		} catch (Exception e) {
			TLog.e("RewardUtil", "doActivity error:"+e.getMessage());
		} finally {
			try {
				if(out != null)
					out.close();
			} catch (Exception e1) {
				TLog.e("RewardUtil", "out.close error:"+e1.getMessage());
			}
		}
	}
	
}
