package com.daltedex.noah;

import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.sdk.IDownloadHandler;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.xstil.XStilUtil;

import java.io.File;

public final class XStilDownloadHandler
{
    private static final String TAG = "XStilDownloadHandler";

    private XStilDownloadHandler()
    {
    }

    private static final String APK_XSTIL_ID = "xstil";

    public static void registerDownloadHandler()
    {
        PresentationManager.registerDownloadHandler(APK_XSTIL_ID, new IDownloadHandler()
        {
            public String getDownloadRequestUrl(String provided)
            {
                return provided;
            }

            public Boolean handleDownloadedFile(File file, String newAppLaunchName)
            {
                if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG"))
                {
                    Log.e(TAG, "XSTILHandler handleDownloadedFile");
                }
                XStilUtil.installApp(file.getAbsolutePath());
                return true;
            }
        });
    }

    public static void unregisterDownloadHandler()
    {
        PresentationManager.unregisterDownloadHandler(APK_XSTIL_ID);
    }
}
