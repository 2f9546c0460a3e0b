/*
 * Keeps a local copy of an index JSON in step with a server file by polling the file's
 * Last-Modified header. checkAndUpdate limits how often it checks by storing a timestamp in
 * preferences. It then asks NetUrls.checkModified, on a background thread, whether the server's
 * header differs from the stored one. If it does, the body is fetched with HttpChannel2, written
 * to a temporary file in internal storage and parsed. Only a file that parses as a JSON object
 * causes the new header value to be stored and the need_replace_index_json flag to be set.
 */
package com.daltedex.touchlife.net;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.JsonFileUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

public final class IndexJsonUpdater {
    private static final String LOG_TAG = "idx UpdateIndexV2JSON";

    /**
     * Read once when the class loads: 30 seconds (30,000 ms) with the debug preference on,
     * otherwise one day (86,400,000 ms). Changing the preference later has no effect until the
     * class is loaded again.
     */
    private static final long CHECK_INTERVAL_MS = PrefUtil.readBoolean("ENABLE_DEBUG_UPDATE_JSON") ?
            30 * 1000 : 24 * 60 * 60 * 1000;
    private static final String LAST_CHECK_PREF_KEY = "UPDATE_INDEX_V2_LAST_CHECK";
    private static final String LAST_MODIFIED_PREF_KEY = "UPDATE_INDEX_V2_LAST_MODIFIED_TIME";
    public static IndexJsonUpdater instance;
    public static final String INDEX_FILE_NAME = "index.json";
    public static final String DOWNLOAD_TMP_DIR = "CTassets/yellowpage/webpages_online/downloadTmp";

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static IndexJsonUpdater getInstance() {
        if (instance == null) {
            instance = new IndexJsonUpdater();
        }
        return instance;
    }

    public final void checkAndUpdate(final Context context) {
        if (!NetworkAccessUtil.enableNetworkAccess()) {
            if (DebugLog.DBG) {
                DebugLog.error(LOG_TAG, "net access is not qualified");
            }
            return;
        }

        // A check runs when more than the interval has passed since the stored time, or whenever
        // index_json_last_copy is false, regardless of time. With no stored time the default 0
        // makes the first call qualify.
        long now = System.currentTimeMillis();
        long last = PrefUtil.getLong(LAST_CHECK_PREF_KEY, 0);
        boolean fileCopy = PrefUtil.readBoolean("index_json_last_copy");
        if (DebugLog.DBG) {
            DebugLog.error(LOG_TAG, "fileCopy = " + fileCopy);
        }

        if (now - last > CHECK_INTERVAL_MS || !fileCopy) {
            // Stored before the thread starts, so a failed or empty download still delays the next
            // timed attempt by a full interval.
            PrefUtil.putLong2(LAST_CHECK_PREF_KEY, now);
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    final String indexJSONModifyURL = getIndexUrl();
                    if (DebugLog.DBG) {
                        DebugLog.error(LOG_TAG, "indexJSONModifyURL = " + indexJSONModifyURL);
                    }
                    BufferedReader reader = null;
                    BufferedWriter writer = null;
                    try {
                        // The stored value is "" on the first run, and that differs from any
                        // header the server returns, so the first successful check reports a
                        // change.
                        String lastModifiedTime = getLastModifiedTime();
                        // checkModified reports changed=false when the HEAD request fails with an
                        // IOException. It throws a NullPointerException carrying
                        // NO_MODIFY_TIME_MESSAGE when the response has no Last-Modified header,
                        // and the catch below tells that case apart by its message.
                        NetUrls.CheckResult checkRes = NetUrls.checkModified(indexJSONModifyURL, lastModifiedTime);
                        DebugLog.error(LOG_TAG, "checkRes.mChanged = " + checkRes.changed);
                        if (checkRes.changed) {
                            if (DebugLog.DBG) {
                                DebugLog.error(LOG_TAG, "begin download indexv2");
                            }
                            File downTmpDir = FileUtil.getInternalDir(context, DOWNLOAD_TMP_DIR);
                            File tmpFile = new File(downTmpDir, INDEX_FILE_NAME);

                            // An empty or null body deletes any leftover temp file and ends the
                            // thread. The stored modified time is left as it was, so the next
                            // check reports a change again.
                            String jsonStrV2 = HttpChannel2.getText(indexJSONModifyURL, null, false);
                            if (TextUtils.isEmpty(jsonStrV2)) {
                                if (DebugLog.DBG) {
                                    DebugLog.error(LOG_TAG, "download failed! indexv2");
                                }
                                tmpFile.delete();
                                return;
                            }
                            reader = new BufferedReader(new StringReader(jsonStrV2));
                            FileWriter fileWriter = new FileWriter(tmpFile);
                            writer = new BufferedWriter(fileWriter);

                            String line;
                            // readLine strips line terminators and none are written back, so the
                            // temp file holds the body's lines joined end to end.
                            while ((line = reader.readLine()) != null) {
                                writer.write(line);
                            }
                            writer.flush();
                            if (DebugLog.DBG) {
                                DebugLog.error(LOG_TAG, "download sucess! indexv2");
                            }
                            // The new Last-Modified value is saved only after the file parses. An
                            // invalid file is deleted and the old value kept, so the next check
                            // retries the download.
                            if (isValidJson(tmpFile)) {
                                saveLastModifiedTime(checkRes.lastModified);
                                PrefUtil.putBoolean2("need_replace_index_json", true);
                            } else {
                                DebugLog.error(LOG_TAG, String.format(
                                        "check file %s error!",
                                        tmpFile.getPath()));
                                tmpFile.delete();
                            }
                        }
                    } catch (NullPointerException e) {
                        if (NetUrls.NO_MODIFY_TIME_MESSAGE.equals(e.getMessage())) {
                            DebugLog.error(LOG_TAG, "server response header has no last modified time!");
                        } else {
                            DebugLog.error(LOG_TAG, "download indexv2 error! " + e);
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        DebugLog.error(LOG_TAG, "download indexv2 error! " + e);
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The file counts as valid exactly when JsonFileUtil.readJsonFile yields a non-null
     * JSONObject.
     */
    private static boolean isValidJson(File file) {
        JSONObject object = JsonFileUtil.readJsonFile(file);
        if (object != null) {
            return true;
        } else {
            return false;
        }
    }

    private static String getLastModifiedTime() {
        String time = PrefUtil.getString(LAST_MODIFIED_PREF_KEY, "");
        return time;
    }

    private static void saveLastModifiedTime(String lastModified) {
        if (DebugLog.DBG) {
            DebugLog.error(LOG_TAG, "set last modified time: " + lastModified);
        }
        PrefUtil.putString2(LAST_MODIFIED_PREF_KEY, lastModified);
    }

    /**
     * With the debug-server preference on, the address uses the test host and port from
     * preferences. Otherwise it uses the partner query host and the channel code with spaces
     * turned into underscores ("a b" becomes "a_b"), or the fixed code 530 when the master-update
     * preference is on.
     */
    private static String getIndexUrl() {
        if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER")) {
            return String.format("http://%s:%s/res/index.v2.json",
                    PrefUtil.readString("TEST_SERVER"),
                    PrefUtil.readInt("TEST_SERVER_PORT"));
        } else {
            String channelCode = PrefUtil.readString("CHANNEL_CODE").replace(" ", "_");
            if (PrefUtil.readBoolean("ENABLE_INDEXJSON_UPDATE_MASTER")) {
                channelCode = "530";
            }
            return "http://query.partner.service.example/res/" + channelCode + "/index_native.json";
        }
    }
}
