package com.daltedex.presentation.service.action;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.IDownloadHandler;
import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlPullParser;

/**
 * action="downloadInBackground": on a click, downloads url in the background without the host's
 * download list, checks the file against md5 (when given), and hands it to the download handler
 * the host registered under the id processMoudle (IDownloadHandler.handleDownloadedFile(file,
 * appName)). The handler also chooses the address actually fetched (getDownloadRequestUrl(url)).
 * The file goes to the host's storage folder (INativeAppInfo.getCustomStoragePath), else the app's
 * files folder. The toast is not shown while no handler has that id (meetCondition). When the
 * handler has done its work, the action reports the download as finished {url, path}; that event
 * also meets it, and cleanAcknowledge "downloadFinished" clears the toast then.
 */
public class DownloadInBackgroundAction extends PresentAction {

    private static final String TAG = "DownloadInBackgroundAction";
    private static final String DOWNLOAD_DIR = "presentation_downloads";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String mUrl;
    private final String mMd5;
    private final String mProcessModuleId;
    private final String mAppName;
    private boolean mDownloading;

    /** url and processMoudle are required; cleanAcknowledge may only be "downloadFinished". */
    public DownloadInBackgroundAction(XmlPullParser parser) {
        super(parser);
        mUrl = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_URL);
        mProcessModuleId = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_PROCESS_MODLUE);
        mMd5 = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_MD5);
        mAppName = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_APP_NAME);
        String clean = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
        if (clean != null) {
            if (clean.equalsIgnoreCase("downloadFinished")) {
                cleanAcknowledge = ACTION_DOWNLOAD_FINISHED;
            } else {
                throw new IllegalArgumentException(PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
            }
        }
    }

    private IDownloadHandler getHandler() {
        return PresentationSystem.getInstance().getDownloadHandler(mProcessModuleId);
    }

    @Override
    public boolean meetCondition() {
        return getHandler() != null;
    }

    @Override
    public void onClick(PresentToast pt, boolean confirmed) {
        if (getDriver() == null) {
            return;
        }
        if (askConfirmFirst(pt, confirmed)) {
            return;
        }
        IDownloadHandler handler = getHandler();
        if (handler == null) {
            PresentationSystem.getInstance().clickException(pt);
        } else {
            start(handler);
        }
        finishClick(pt);
    }

    /** Runs the download on its own thread; a click while one runs starts none. */
    private void start(final IDownloadHandler handler) {
        synchronized (this) {
            if (mDownloading) {
                return;
            }
            mDownloading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = handler.getDownloadRequestUrl(mUrl);
                    File file = download(TextUtils.isEmpty(requestUrl) ? mUrl : requestUrl);
                    if (file != null && Boolean.TRUE.equals(handler.handleDownloadedFile(file, mAppName))) {
                        PresentationSystem.getInstance().actionPerformed(ACTION_DOWNLOAD_FINISHED, "FINISH",
                                mUrl, file.getAbsolutePath());
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "download " + mUrl, e);
                } finally {
                    synchronized (DownloadInBackgroundAction.this) {
                        mDownloading = false;
                    }
                }
            }
        }, "presentation-download").start();
    }

    /** Fetches url into the download folder; null on a failure or an md5 mismatch. */
    private File download(String url) {
        File dir = getDownloadDir();
        if (dir == null) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name) || name.startsWith(".") || name.contains("/")) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        File file = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                FileUtil.copyFile(in, out);
            } finally {
                out.close();
                in.close();
            }
            if (!TextUtils.isEmpty(mMd5) && !mMd5.equalsIgnoreCase(md5Of(tmp))) {
                Log.w(TAG, "download " + url + ": md5 mismatch");
                tmp.delete();
                return null;
            }
            if (file.exists() && !file.delete()) {
                tmp.delete();
                return null;
            }
            return tmp.renameTo(file) ? file : null;
        } catch (IOException e) {
            Log.w(TAG, "download " + url, e);
            tmp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static File getDownloadDir() {
        PresentationSystem ps = PresentationSystem.getInstance();
        String custom = null;
        INativeAppInfo info = ps.getNativeAppInfo();
        if (info != null) {
            try {
                custom = info.getCustomStoragePath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        File dir;
        if (!TextUtils.isEmpty(custom)) {
            dir = new File(custom);
        } else {
            Context context = ps.getContext();
            if (context == null) {
                return null;
            }
            dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        }
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public boolean meetAction(int actionType, String[] args) {
        return actionType == ACTION_DOWNLOAD_FINISHED && args != null && args.length > 0
                && mUrl.equals(args[0]);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "url: " + mUrl + " md5: " + mMd5 + " processMoudle: " + mProcessModuleId
                    + " appName: " + mAppName);
        }
    }
}
