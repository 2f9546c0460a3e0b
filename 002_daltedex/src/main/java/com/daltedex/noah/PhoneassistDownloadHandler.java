package com.daltedex.noah;

import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.sdk.IDownloadHandler;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.utils.AppUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class PhoneassistDownloadHandler
{
    private static final String TAG = "PhoneassistDownloadHandlers";

    private PhoneassistDownloadHandler()
    {
    }

    private static final String APK_INSTALL_ID = "apkInstall";
    private static final String ZIP_ID = "zipToAnyDir";

    private static List<String> sIds;

    public static void registerDownloadHandler()
    {
        if (null == sIds)
        {
            sIds = new LinkedList<>();
        }
        sIds.add(APK_INSTALL_ID);
        sIds.add(ZIP_ID);

        PresentationManager.registerDownloadHandler(APK_INSTALL_ID, new ApkInstallHandler());
        PresentationManager.registerDownloadHandler(ZIP_ID, new ZipToAnyDirHandler());
    }

    public static void unregisterDownloadHandler()
    {
        if (null != sIds)
        {
            for (String id : sIds)
            {
                PresentationManager.unregisterDownloadHandler(id);
            }
            sIds.clear();
            sIds = null;
        }
    }

    public static class ApkInstallHandler implements IDownloadHandler
    {
        public String getDownloadRequestUrl(String provided)
        {
            return provided;
        }

        public Boolean handleDownloadedFile(File file, String newAppLaunchName)
        {
            if (TLog.DBG)
            {
                TLog.e(TAG, "ApkInstallHandler handleDownloadedFile");
            }
            AppUtil.installApp(PhoneassistClient.getInstance().getContext(), file.getAbsolutePath());
            return true;
        }
    }

    public static class ZipToAnyDirHandler implements IDownloadHandler
    {
        public String getDownloadRequestUrl(String provided)
        {
            return provided;
        }

        public Boolean handleDownloadedFile(File file, String targetDir)
        {
            if (TLog.DBG)
            {
                TLog.e(TAG, "ZipToAnyDirHandler handleDownloadedFile");
            }
            File targetDirFile;
            boolean zipDeploy = false;

            if (null != file)
            {
                targetDirFile = new File(file.getParentFile(), "CTassets");
                if (!targetDirFile.exists())
                {
                    if (!targetDirFile.mkdir())
                    {
                        TLog.e(TAG, "mkdir " + targetDirFile + " error.");
                        return false;
                    }
                }

                if (TLog.DBG)
                {
                    TLog.e(TAG, "targetDir:" + targetDirFile);
                }

                zipDeploy = ZipCompressor.extract(file, targetDirFile);

                if (TLog.DBG)
                {
                    TLog.e(TAG, "zipDeploy: " + zipDeploy);
                }

                if (zipDeploy)
                {
                    if (file.exists())
                    {
                        if (!file.delete())
                        {
                            TLog.e(TAG, "delete file " + file + " error.");
                        }
                    }

                    file = new File(file.getParentFile(), file.getName() + ".tmp.etag");
                    if (file.exists())
                    {
                        if (!file.delete())
                        {
                            TLog.e(TAG, "delete file " + file + " error.");
                        }
                    }

                    if (TLog.DBG)
                    {
                        TLog.e(TAG, "NEED_COPY_ZIP_TO_ANY_DIR");
                    }

                    if (PrefUtil.isInitialized())
                    {
                        PrefUtil.setKey("NEED_COPY_ZIP_TO_ANY_DIR", true);
                        PrefUtil.setKey("NEED_COPY_ZIP_TO_ANY_DIR_PATH", targetDirFile.getAbsolutePath());
                    }
                }
            }

            return zipDeploy;
        }
    }
}
