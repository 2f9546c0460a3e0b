/*
 * Downloads one URL to a given file on an AsyncTask background thread and reports the outcome to a
 * callback on the main thread. doInBackground calls getFileFromNetwork, which streams a 200
 * response into the file via writeToFile. The task's result is the file's absolute path if the
 * file exists afterwards, else null. onPostExecute or onCancelled then calls onDownloaded or
 * onFailed. The static isEnable flag is shared by every instance: it is cleared when a download
 * starts and set again when a callback is delivered.
 */
package com.daltedex.net.android;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<Void, Void, String> {

    private static final int BUFF_SIZE = 512;
    private static final int TIME_OUT_MILLIS = 5000;

    /**
     * Set back to true only in onPostExecute or onCancelled, and only when a callback was given,
     * so a task built with a null callback leaves it false.
     */
    public static boolean isEnable = true;

    private DownloadCallback mCallback;

    public interface DownloadCallback {
        void onDownloaded(String filePath);

        void onFailed();
    }

    public interface DownloadFileTaskCallback {
        void onSuccess(String filePath);

        void onFailed();
    }

    private File mTargetFile;
    private String mUrl;


    public DownloadFileTask(File targetFile, String url, DownloadCallback callback) {
        this.mTargetFile = targetFile;
        this.mUrl = url;
        this.mCallback = callback;
    }

    /**
     * Adapts a DownloadFileTaskCallback to DownloadCallback, mapping onDownloaded to onSuccess;
     * the given callback must be non-null, as the wrapper calls it without a check.
     */
    public DownloadFileTask(File targetFile, String url, final DownloadFileTaskCallback callback) {
        this(targetFile, url, new DownloadCallback() {
            @Override
            public void onDownloaded(String filePath) {
                callback.onSuccess(filePath);
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        });
    }

    @Override
    protected String doInBackground(Void... params) {

        // A null file or a null or empty URL returns null before isEnable is cleared, so
        // onPostExecute reports onFailed.
        if (mTargetFile != null && !TextUtils.isEmpty(mUrl)) {
            try {
                isEnable = false;
                getFileFromNetwork(mUrl, mTargetFile);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Success is judged only by the file existing: writeToFile swallows IO errors and a
            // non-200 response writes nothing, so a file already present before the call still
            // yields its path.
            if (mTargetFile.exists()) {
                return mTargetFile.getAbsolutePath();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mCallback != null) {
            mCallback.onFailed();
            isEnable = true;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mCallback != null) {
            isEnable = true;
            // Null and empty results both count as failure; the failure paths in doInBackground
            // return null.
            if (TextUtils.isEmpty(s)) {
                mCallback.onFailed();
            } else {
                mCallback.onDownloaded(s);
            }
        }
    }

    /**
     * Exceptions from opening the connection or reading the response propagate to doInBackground,
     * which turns them into a null result. The connection is disconnected in every case, after
     * writeToFile has already closed the input stream.
     */
    public void getFileFromNetwork(String path, File targetFile) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        /*此处设置请求超时,请求方法等*/
        //设置请求超时5s
        conn.setConnectTimeout(TIME_OUT_MILLIS);
        conn.setReadTimeout(TIME_OUT_MILLIS);
        //设置请求的方式：get
        conn.setRequestMethod("GET");
        try {
            //获取输入流
            InputStream in = conn.getInputStream();
            //请求状态码
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                //请求成功,保存到本地
                writeToFile(in, targetFile);
            } else {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 保存数据到本地
     *
     * @return true 保存成功
     */
    public boolean saveFile(byte[] data, File targetFile) throws Exception {
        // Writes the whole array over any previous content and returns true or throws; the
        // buffered stream is closed before the one under it.
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(targetFile);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return true;
    }

    /**
     * 判断文件是否已经存在或者有内容
     *
     * @return true 存在， false,不存在
     */
    public boolean isFileExist(File targetFile) {
        // An existing but empty file counts as absent.
        if (targetFile.exists() && targetFile.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also closes the input stream. IO errors are logged and swallowed and the partly written
     * file is deleted, so the caller returns normally without a file.
     */
    public void writeToFile(InputStream is, File targetFile) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        byte[] buf = new byte[BUFF_SIZE];
        int read = 0;
        try {
            fos = new FileOutputStream(targetFile);
            bos = new BufferedOutputStream(fos);
            // Each pass copies at most BUFF_SIZE bytes, and a short read writes only the count
            // returned, e.g. 200 of the 512-byte buffer.
            while ((read = is.read(buf)) != -1) {
                bos.write(buf, 0, read);
                // Flushing after every 512-byte chunk writes everything read so far to disk as
                // the loop runs.
                bos.flush();
            }
        } catch (EOFException eof) {
            targetFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            targetFile.delete();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
