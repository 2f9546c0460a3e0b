/*
 * Uploads a log file with an HTTP PUT to a URL built from the configured file name, then POSTs a
 * JSON message to the configured notify server, with the download link on success or an empty link
 * on failure. uploadFlog runs both steps synchronously on the calling thread and hands the
 * listener one of three codes: 200, 4400 when the PUT did not answer 200, or 4401 when the notify
 * reply's result_code is not 2000. The configer is the only state; generateUploadFileName is
 * called once per upload.
 */
package com.daltedex.utils.debug.help;

import com.daltedex.utils.debug.LogProcessor;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {

    /**
     * Uses LogProcessor's simple name so these log lines share that class's tag.
     */
    private static final String TAG = LogProcessor.class.getSimpleName();

    /**
     * Equals HTTP 200, so callers can compare listener codes against it.
     */
    public static final int RET_CODE_SUCCESS = HttpURLConnection.HTTP_OK;
    public static final int RET_CODE_FAILED_TO_UPLOAD = 4400;
    public static final int RET_CODE_FAILED_TO_NOTIFY_SERVER = 4401;
    /**
     * Value the notify server must return in result_code for the notification to count as
     * delivered.
     */
    private static final int UPLOAD_NOTIFY_SUC_CODE = 2000;
    private ILogUploadConfiger configer;

    public LogUploader(ILogUploadConfiger configer) {
        this.configer = configer;
    }

    public void uploadFlog(String filePath, ILogUploadResultListener listener) {
        // The file name is generated once, and this single URL serves both as the PUT target and
        // as the link reported to the notify server.
        String downLoadPath = getAliyunUploadUrl();
        File file = new File(filePath);
        int retCode = RET_CODE_SUCCESS;
        if (uploadUserFile(file, downLoadPath) != HttpURLConnection.HTTP_OK) {
            retCode = RET_CODE_FAILED_TO_UPLOAD;
            // The failure is still reported, with an empty link; the notify result is ignored
            // because the upload code already decides retCode.
            notifyServerUploadResult(LogConsts.UPLOAD_FAIL_STATEMENT, null);
        } else {
            if (notifyServerUploadResult(LogConsts.UPLOAD_SUCCESS_STATEMENT, downLoadPath) != UPLOAD_NOTIFY_SUC_CODE) {
                retCode = RET_CODE_FAILED_TO_NOTIFY_SERVER;
            }
        }
        // Listener is optional and is called on the thread that ran uploadFlog.
        if (listener != null) {
            listener.onUploadFinished(retCode);
        }
    }

    private int uploadUserFile(File file, String targetPathOnServer) {
        HttpURLConnection conn = null;
        DataOutputStream output = null;
        FileInputStream fileInputStream = null;
        // Stays -1 when any step throws, which is not 200, so uploadFlog treats it as a failed
        // upload.
        int retCode = -1;
        try {
            URL url = new URL(targetPathOnServer);
            int bufferSize;
            // 1 MiB, 1048576 bytes: used both as the chunk size and as the cap on each read.
            int maxBufferSize = 1 * 1024 * 1024;

            if (TLog.DBG) {
                TLog.i(TAG, "uploadUrl = " + targetPathOnServer);
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setConnectTimeout(15000);
            // Chunked streaming sends the body as it is written instead of buffering the whole
            // file first.
            conn.setChunkedStreamingMode(maxBufferSize);
            fileInputStream = new FileInputStream(file);
            output = new DataOutputStream(conn.getOutputStream());

            // create a buffer of maximum size
            int bytesAvailable = fileInputStream.available();
            // Reads are capped by available(); a 3 MB file is read in 1048576-byte pieces, while
            // an empty file gives a zero-length buffer, so the loop is skipped and an empty body
            // is sent.
            bufferSize = Math.min(maxBufferSize, bytesAvailable);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into the request body
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // Ends when read returns -1, or returns 0 because available() reported 0 and the
            // requested length became 0.
            while (bytesRead > 0) {
                output.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(maxBufferSize, bytesAvailable);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            output.flush();
            // Reading the response code completes the request; its status is what uploadFlog
            // compares to 200.
            retCode = conn.getResponseCode();
            if (TLog.DBG) {
                TLog.i(TAG, "uploadUserFile: retCode = " + retCode);
            }
        } catch (Exception e) {
            TLog.e(TAG, "uploadUserFile error:" + e.getMessage());
            if (TLog.DBG) {
                e.printStackTrace();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                TLog.e(TAG, "close stream error:" + e.getMessage());
            }
        }

        return retCode;
    }


    /**
     * Builds {"message", "link"}, POSTs it as UTF-8 JSON, collects the reply body and returns its
     * result_code: -1 when the body is empty or not JSON (including after any network exception),
     * or 0 when the key is missing.
     */
    private int notifyServerUploadResult(String messageContent, String uploadUrl) {
        TLog.i(TAG,"notifyServerUploadResult,messageContent : " + messageContent);
        TLog.i(TAG,"notifyServerUploadResult,uploadUrl : " + uploadUrl);

        String response = "";
        int retCode = -1;
        HttpURLConnection conn = null;
        JSONObject uploadMessage = new JSONObject();
        try {
            uploadMessage.put("message", messageContent);
            // A null link is sent as an empty string so the "link" key is always present.
            if (uploadUrl != null) {
                uploadMessage.put("link", uploadUrl);
            } else {
                uploadMessage.put("link", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String notifyUrl = configer.getNotifyHttpServerUrl();
        if (TLog.DBG){
            TLog.i(TAG, "notifyUrl = " + notifyUrl);
        }
        try {
            URL targetPath = new URL(notifyUrl);
            conn = (HttpURLConnection) targetPath.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(uploadMessage.toString());
            writer.flush();
            writer.close();

            // getInputStream throws on an HTTP error status; the exception is caught and response
            // stays empty, which later yields -1.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                response += line + "\n";
            }
            br.close();
            isr.close();
            if (TLog.DBG) {
                TLog.i(TAG, "uploadNotifyServerResult: response = " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when result_code is absent or not numeric, which never matches
            // 2000.
            retCode = jsonObject.optInt("result_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retCode;
    }

    private String getAliyunUploadUrl() {

        String zipFileName = configer.generateUploadFileName();
        // For a generated name "a.zip" this gives URL_ALIYUN_UPLOAD followed by "/a.zip".
        return  String.format("%s/%s", LogConsts.URL_ALIYUN_UPLOAD, zipFileName);
    }

    public interface ILogUploadResultListener {
        void onUploadFinished(int retCode);
    }
}
