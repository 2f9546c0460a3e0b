package com.daltedex.noah;

import android.util.Log;

import com.daltedex.noah.security.FileUtil;
import com.daltedex.noah.security.SignatureVerify;
import com.daltedex.noah.security.ZipUtil;
import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.sdk.IDownloadHandler;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.usage.UsageUtil;
import com.daltedex.xstil.XStilUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SecureXStilDownloadHandler
{
    private static final String TAG = "SecureXStilDownloadHandler";

    private SecureXStilDownloadHandler()
    {
    }

    private static final String APK_XSTIL_ID = "secure_xstil";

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
                    Log.e(TAG, "SecureXSTILHandler handleDownloadedFile");
                }
                boolean verified = false;
                if (file.getName().endsWith(".zip"))
                {
                    SignatureVerify signatureVerify = new SignatureVerify();
                    try
                    {
                        signatureVerify.init();

                        File unzipDir = new File(file.getAbsolutePath() + ".unzip");
                        File targetDir = new File(file.getParent() + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")));
                        ZipUtil.extract(file, unzipDir, targetDir);

                        File apk = null;
                        File rsa = null;
                        if (null != targetDir)
                        {
                            for (File f : targetDir.listFiles())
                            {
                                if (f.getName().endsWith("" + ".csr"))
                                {
                                    rsa = f;
                                } else
                                {
                                    apk = f;
                                }
                            }

                        }

                        if (signatureVerify.verify(apk, rsa))
                        {
                            recordVerify(true, null);
                            verified = true;
                            Log.d(TAG, "verify success!");
                            FileUtil.delete(rsa);

                            XStilUtil.installApp(apk.getAbsolutePath());
                        } else
                        {
                            recordVerify(false, "SignatureError");
                            Log.d(TAG, "verify fail.");
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    recordVerify(false, "FileSuffixError");
                    Log.d(TAG, file + " is NOT a zip file.");
                }

                return verified;
            }
        });
    }

    private static void recordVerify(boolean result, String errorMessage)
    {
        Map<String, Object> data = new HashMap<>();
        data.put("title", "action_secure_xstil_signature_verify");
        data.put("result", result);
        if (null != errorMessage)
            data.put("error_msg", errorMessage);

        UsageUtil.getIns().record("path_xstil", data);
    }

    public static void unregisterDownloadHandler()
    {
        PresentationManager.unregisterDownloadHandler(APK_XSTIL_ID);
    }
}
