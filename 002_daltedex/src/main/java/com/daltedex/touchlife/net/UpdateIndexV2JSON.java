/*
 * Downloads a remote index JSON at most once per interval and stages it for later use. run checks
 * network access and the throttle, records the check time, then starts a thread that asks
 * CTHttpBase whether the Last-Modified value changed. Only then is the body fetched, written to
 * index.json in an internal directory and parsed as JSON. A file that parses has its Last-Modified
 * value stored and need_replace_index_json set. A failed download or invalid file is deleted, so a
 * later check retries.
 */
package com.daltedex.touchlife.net;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.JsonFileUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

public class UpdateIndexV2JSON {
    /**
     * Evaluated once at class load: 30 s in milliseconds when the debug flag is set, otherwise 24
     * h.
     */
    private static final long INTERVAL = (PrefUtil.getKeyBoolean("ENABLE_DEBUG_UPDATE_JSON") ? (30 * 1000) : (24 * 60 * 60 * 1000));
    private static final String LAST_CHECK_TIME = "UPDATE_INDEX_V2_LAST_CHECK";
    private static final String LAST_MODIFIED_TIME = "UPDATE_INDEX_V2_LAST_MODIFIED_TIME";
    private static final String TAG = "ycs UpdateIndexV2JSON";
    public static final String DIR_NAME = "CTassets/yellowpage/webpages_online/downloadTmp";
    public static final String FILE_NAME = "index.json";
    public static UpdateIndexV2JSON sInst = null;

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static UpdateIndexV2JSON getInst() {
        if (sInst == null)
            sInst = new UpdateIndexV2JSON();
        return sInst;
    }

    public void run(final Context context) {
        if (!NetworkAccessUtil.enableNetworkAccess()) {
            if (TLog.DBG) TLog.e(TAG, "net access is not qualified");
            return;
        }

        long now = System.currentTimeMillis();
        long last = PrefUtil.getKeyLong(LAST_CHECK_TIME, 0);
        boolean fileCopyResult = PrefUtil.getKeyBoolean("index_json_last_copy");
        if (TLog.DBG) TLog.e(TAG, "fileCopy = " + fileCopyResult);
        // A check runs when the interval has passed or the last-copy flag is false; the time is
        // saved before the thread starts, so a failed download still waits out the interval unless
        // that flag is false.
        if (now - last > INTERVAL || !fileCopyResult) {
            PrefUtil.setKey(LAST_CHECK_TIME, now);
        } else {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader buffReader = null;
                BufferedWriter buffWriter = null;
                String indexJSONModifyURL = getUrl();
                if (TLog.DBG) TLog.e(TAG, "indexJSONModifyURL = " + indexJSONModifyURL);
                try {
                    String lastModifiedTime = getLastModifiedTime();
                    CTHttpBase.CheckLastModifiedTimeResult checkRes = CTHttpBase.checkModifiedTimeChange(indexJSONModifyURL, lastModifiedTime);
                    TLog.e(TAG, "checkRes.mChanged = " + checkRes.mChanged);
                    if (checkRes.mChanged) {
                        if (TLog.DBG) TLog.e(TAG, "begin download indexv2");
                        File dir = FileUtil.getInternalDir(context, DIR_NAME);
                        File file2Copy = new File(dir, FILE_NAME);
                        // The same URL serves both the header check and the body download.
                        String httpRes = HttpChannel2.get(indexJSONModifyURL);
                        if(TextUtils.isEmpty(httpRes)){
                            if (TLog.DBG) TLog.e(TAG, "download failed! indexv2");
                            file2Copy.delete();
                            return;
                        }
                        buffReader = new BufferedReader(new StringReader(httpRes));
                        // readLine strips line terminators, so the lines are written back joined
                        // without newlines; JSON content parses the same either way.
                        FileWriter fileWriter = new FileWriter(file2Copy);
                        buffWriter = new BufferedWriter(fileWriter);
                        String input = null;
                        while ((input = buffReader.readLine()) != null) {
                            buffWriter.write(input);
                        }
                        buffWriter.flush();
                        if (TLog.DBG) TLog.e(TAG, "download sucess! indexv2");
                        // The Last-Modified value is saved only after the file parses, so a
                        // rejected file leaves the old value and is fetched again on the next
                        // check.
                        if (checkIndexJSON(file2Copy)) {
                            setLastModifiedTime(checkRes.mLastModifiedTime);
                            PrefUtil.setKey("need_replace_index_json", true);
                        } else {
                            TLog.e(TAG, String.format("check file %s error!", file2Copy.getPath()));
                            file2Copy.delete();
                        }
                    }
                } catch (NullPointerException e) {
                    // The missing-header case is recognised by the message CTHttpBase puts on the
                    // exception.
                    if (CTHttpBase.NO_LAST_MODIFY_TIME.equals(e.getMessage())) {
                        TLog.e(TAG, "server response header has no last modified time!");
                    } else {
                        TLog.e(TAG, "download indexv2 error! " + e);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "download indexv2 error! " + e);
                    e.printStackTrace();
                } finally {
                    if (buffReader != null) {
                        try {
                            buffReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (buffWriter != null) {
                        try {
                            buffWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * A file counts as valid when JsonFileUtil returns a non-null object for it.
     */
    private boolean checkIndexJSON(File file) {
        JSONObject obj = JsonFileUtil.readJsonFile(file);
        if (obj != null) {
            return true;
        } else {
            return false;
        }
    }

    private String getLastModifiedTime() {
        return PrefUtil.getKeyString(LAST_MODIFIED_TIME, "");
    }

    private void setLastModifiedTime(String lastModifiedTime) {
        if (TLog.DBG) TLog.e(TAG, "set last modified time: " + lastModifiedTime);
        PrefUtil.setKey(LAST_MODIFIED_TIME, lastModifiedTime);
    }

    /**
     * With the debug server enabled, the URL uses the stored host and port; otherwise "OEM 342 B50
     * 100" becomes "OEM_342_B50_100", or "530" when the master flag is set.
     */
    private String getUrl() {
        String baseURL;
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
            baseURL = String.format("http://%s:%s/res/index.v2.json", PrefUtil.getKeyString("TEST_SERVER"), PrefUtil.getKeyInt("TEST_SERVER_PORT"));
        } else {
            String channelCode = "OEM 342 B50 100".replace(" ", "_");
            boolean isMaster = PrefUtil.getKeyBoolean("ENABLE_INDEXJSON_UPDATE_MASTER");
            if (isMaster)
                channelCode = "530";
            baseURL = "http://search.oem.api.example" + "/res/" + channelCode + "/" + "index_native.json";
        }

        return baseURL;
    }
}
