/*
 * Keeps per-user reward records, one text file per login number and activity id, in the voipreward
 * folder under DalteDex on external storage. setCurrentMonthEnable and doActivity first read the
 * local record, then ask the server through requestReward, and write the file only when the server
 * grants the reward. isCurrentMonthGiven stores each monthly answer in two static maps keyed by
 * file name, so later checks in the same month skip reading the file. Each record file is named
 * from the login number in preferences, an underscore, the id and .txt.
 */
package com.daltedex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.phoneservice.netservice.cmd.TaskBonusCmd;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RewardUtil {
    public static final String REWARD_ID = "168";
    /**
     * Written as the seventh character of a monthly record to mark the reward as granted, and
     * compared against by isCurrentMonthGiven.
     */
    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
    public static final String REWARD_DIR = "voipreward";
    public static final String FILE_EXT = ".txt";
    /**
     * 取月份格式
     */
    private static final String MONTH_FORMAT = "yyyyMM";

    /**
     * Month for which each file's cached answer was computed, keyed by file name; it is always put
     * together with givenRecord.
     */
    private static Map monthRecord = new HashMap();
    /**
     * Cached Boolean answer per file name, read only when monthRecord holds the current month for
     * the same key, so a new month forces a fresh file read.
     */
    private static Map givenRecord = new HashMap();

    /**
     * 请求服务器为指定活动发放奖励
     */
    private static boolean requestReward(Context context, String flag) {
        DebugLog.i("RewardUtil", "giveReward:" + flag);
        // Offline, no request is sent and the result is false, so callers leave their record files
        // unchanged.
        if (!NetworkUtil.isNetworkConnected(context)) {
            DebugLog.i("RewardUtil", "network not available");
            return false;
        }

        String cookie = PrefUtil.readString("phone_service_cookie");
        String param = "";
        String info = "";

        try {
            // The query carries the token cut from the saved cookie, the flag as _event_id and the
            // URL-encoded channel code; an encoding failure returns false.
            param = "?_v=1&_type=1&_token=";
            info = extractAuthToken(cookie);
            param += info + "&_event_id=" + flag + "&channel_code=" + URLEncoder.encode(PrefUtil.readString("CHANNEL_CODE"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        TaskBonusCmd reward = new TaskBonusCmd(param);
        // The grant result is read right after execute, and it alone decides whether callers write
        // their record.
        reward.execute();
        return reward.getGiveRes();
    }

    /**
     * Skips an auth_token= prefix if present and keeps at most 47 characters counted from the
     * cookie start, which is 36 past the prefix. Example: auth_token= followed by 40 characters
     * gives characters 11 to 46, a 36-character token; a cookie without the prefix keeps its first
     * 47 characters; null or empty gives an empty token.
     */
    private static String extractAuthToken(String cookie) {
        String token;

        if (TextUtils.isEmpty(cookie))
            return "";

        DebugLog.infoClass(RewardUtil.class, "initVoipCoreWithName, seattle cookie is: <hidden>");
        int idx_from = 0;
        int idx_to = cookie.length();
        String cookie_prefix = "auth_token=";
        int len = 36;
        int min = len + cookie_prefix.length();
        if (cookie.startsWith(cookie_prefix)) {
            idx_from = cookie_prefix.length();
        }
        if (min < idx_to)
            idx_to = min;
        token = cookie.substring(idx_from, idx_to);
        return token;
    }

    // 当前月份是否已领取奖励
    public static boolean isCurrentMonthGiven(String id) {
        DebugLog.i("RewardUtil", "isCurmonthGived:" + id);

        File recordDir = SdCardUtil.getOrCreateDir(REWARD_DIR);
        if (null == recordDir) {
            return false;
        }

        // Without this file the answer is false and nothing is cached.
        File config = new File(recordDir.getAbsolutePath() + File.separator + PrefUtil.readString("daltedex_phone_number_login") + "_" + id + FILE_EXT);
        if (!config.exists()) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(MONTH_FORMAT);
        String month = sdf.format(new Date());

        // Uses the cache only when this file's answer was computed in the current month; a deleted
        // file is still caught by the existence check above.
        if (monthRecord.containsKey(config.getName()) && month.equals(monthRecord.get(config.getName()))) {
            return (Boolean) givenRecord.get(config.getName());
        }

        BufferedReader reader = null;
        boolean result = false;

        try {
            reader = new BufferedReader(new FileReader(config));
            String str = reader.readLine();
            if (!TextUtils.isEmpty(str)) {
                DebugLog.i("RewardUtil", "isCurmonthGived str:" + str);
                // The first line must hold the yyyyMM month followed by the flag digit; a shorter
                // line throws, is logged below and gives false without caching.
                String currentmonth = str.substring(0, 6);
                String isGiven = str.substring(6, 7);
                // Both branches cache the answer under the current month, so a non-empty record is
                // read from disk only once per month.
                if (month.equals(currentmonth) && FLAG_ON.equals(isGiven)) {
                    result = true;
                    monthRecord.put(config.getName(), month);
                    givenRecord.put(config.getName(), true);
                } else {
                    monthRecord.put(config.getName(), month);
                    givenRecord.put(config.getName(), false);
                }
            }
        } catch (Exception e) {
            DebugLog.e("RewardUtil", "isCurrentMothOpen error:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    DebugLog.e("RewardUtil", "config.close error:" + e.getMessage());
                }
            }
        }
        return result;
    }

    // 领取奖励成功后写入 <登录号码>_<id>.txt，内容为 月份+领取标记，如 2016011
    public static void setCurrentMonthEnable(Context context, String id, boolean enable) {
        // Without a stored login number no record is kept and no request is sent.
        if (TextUtils.isEmpty(PrefUtil.readString("daltedex_phone_number_login"))) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(MONTH_FORMAT);
        String month = sdf.format(new Date());
        // A reward already recorded for this month stops here, before any server request, so it is
        // not requested twice in one month.
        if (isCurrentMonthGiven(id)) return;

        File recordDir = SdCardUtil.getOrCreateDir(REWARD_DIR);
        if (null == recordDir) return;

        FileOutputStream out = null;
        try {
            File config = new File(recordDir.getAbsolutePath() + File.separator + PrefUtil.readString("daltedex_phone_number_login") + "_" + id + FILE_EXT);
            // The file is created before the request; if the server refuses, it stays empty, which
            // isCurrentMonthGiven reads as not granted without caching.
            if (!config.exists()) config.createNewFile();
            if (requestReward(context, id)) {
                // Overwrites the whole file with the current month and FLAG_ON, then updates both
                // caches so the next check needs no read.
                out = new FileOutputStream(config, false);
                out.write((month + FLAG_ON).getBytes());
                monthRecord.put(config.getName(), month);
                givenRecord.put(config.getName(), true);
            }
        } catch (Exception e) {
            DebugLog.e("RewardUtil", "setCurmonthEnable error:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    DebugLog.e("RewardUtil", "out.close error:" + e.getMessage());
                }
            }
        }
    }

    // 读取活动已完成的次数
    public static int getActivityFinishedTimes(String _id) {
        DebugLog.i("RewardUtil", "activityFinishedTimes:" + _id);
        File recordDir = SdCardUtil.getOrCreateDir(REWARD_DIR);
        if (null == recordDir) return 0;

        File config = new File(recordDir.getAbsolutePath() + File.separator + PrefUtil.readString("daltedex_phone_number_login") + "_" + _id + FILE_EXT);
        if (!config.exists()) {
            return 0;
        }

        BufferedReader reader = null;
        int realTimeFinished = 0;
        try {
            reader = new BufferedReader(new FileReader(config));
            String str = reader.readLine();
            if (!TextUtils.isEmpty(str)) {
                // The first line is parsed as a decimal count; a missing directory or file, an
                // empty line or text that fails to parse all give 0.
                realTimeFinished = Integer.valueOf(str);
            }
        } catch (Exception e) {
            DebugLog.e("RewardUtil", "activityFinishedTimes error:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    DebugLog.e("RewardUtil", "config.close error:" + e.getMessage());
                }
            }
        }
        return realTimeFinished;
    }

    // 领取奖励成功后，将完成次数加一写入记录文件
    public static void doActivity(Context context, String id) {
        DebugLog.i("RewardUtil", "doActivity:" + id);
        // As in setCurrentMonthEnable, nothing happens without a stored login number.
        if (TextUtils.isEmpty(PrefUtil.readString("daltedex_phone_number_login"))) {
            return;
        }

        FileOutputStream out = null;
        File recordDir = SdCardUtil.getOrCreateDir(REWARD_DIR);
        if (null == recordDir) return;

        try {
            File config = new File(recordDir.getAbsolutePath() + File.separator + PrefUtil.readString("daltedex_phone_number_login") + "_" + id + FILE_EXT);

            // Stays 0 for a new file, an empty line or a read or parse failure, which is logged
            // and not rethrown.
            int realTimeFinished = 0;

            if (!config.exists()) config.createNewFile();
            else {
                String str;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(config));
                    str = reader.readLine();
                    if (!TextUtils.isEmpty(str)) {
                        realTimeFinished = Integer.valueOf(str);
                    }

                } catch (Exception e) {
                    DebugLog.e("RewardUtil", "doActivity error:" + e.getMessage());
                } finally {
                    if (reader != null) reader.close();
                }
            }
            // The count grows only when the server grants the reward: a file holding 3 is
            // overwritten with 4, while a refusal leaves 3, or an empty file if it was just
            // created.
            if (requestReward(context, id)) {
                out = new FileOutputStream(config, false);
                out.write(String.valueOf(realTimeFinished + 1).getBytes());
            }

        } catch (Exception e) {
            DebugLog.e("RewardUtil", "doActivity error:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    DebugLog.e("RewardUtil", "out.close error:" + e.getMessage());
                }
            }
        }
    }
}
