package com.daltedex.noah;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.utils.SDCardUtil;

public class PhoneassistNativeAppInfo implements INativeAppInfo
{

    @Override
    public int getIntSetting(String key)
    {
        return PrefUtil.getKeyInt(key);
    }

    @Override
    public String getStringSetting(String key)
    {
        return PrefUtil.getKeyString(key);
    }

    @Override
    public long getLongSetting(String key)
    {
        return PrefUtil.getKeyLong(key);
    }

    @Override
    public boolean getBoolSetting(String key)
    {
        return PrefUtil.getKeyBoolean(key);
    }

    @Override
    public long getFirstInstallTimestamp()
    {
        return PrefUtil.getKeyLong("FIRST_USE_TIMESTAMP");
    }

    @Override
    public int getInitialQuietDays()
    {
        return 0;
    }

    @Override
    public EditorInfo getCurrentEditorInfo()
    {
        return null;
    }

    @Override
    public int getInitialMobileQuietDays()
    {
        return 0;
    }

    @Override
    public long getUpdateCheckInterval()
    {
        return PrefUtil.getKeyLong("CHECK_INTERVAL");
    }

    private boolean hasWriteSdPermission(Context context)
    {
        if (!SDCardUtil.isExternalStorageWritable())
        {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }

        return false;
    }

    @Override
    public String getCustomStoragePath()
    {
        Context context = PhoneassistClient.getInstance().getContext();
        if (hasWriteSdPermission(context))
        {
            return Environment.getExternalStorageDirectory() + "/ndownloads/";
        }
        return null;
    }

    @Override
    public String getTPConfigPath()
    {
        return PhoneassistClient.getInstance().getTpConfigPath();
    }

    @Override
    public String getLocalConfigPath()
    {
        return null;
    }

    @Override
    public boolean canPointHolderShow(String pointId, String holderId, String condition)
    {
        return false;
    }

    @Override
    public boolean canPointSelfShow(String pointId, String condition)
    {
        return false;
    }

    @Override
    public boolean canExtend(String id, String condition)
    {
        return false;
    }

    @Override
    public boolean canToastShow(String toastId, String condition)
    {
        return true;
    }

    @Override
    public boolean canCreateDesktopshortcut()
    {
        return false;
    }

    @Override
    public String getHostPackageName()
    {
        return PhoneassistClient.getInstance().getContext().getPackageName();
    }

    @Override
    public Long getNoahDelayRange()
    {
        boolean disableRandomDelay = PrefUtil.getKeyBoolean("DISABLE_NOAH_RANDOM_DELAY", false);
        if (disableRandomDelay)
            Log.d(getClass().getSimpleName(), "已禁止大范围随机延时");
        return disableRandomDelay ? 60 * 1000L : 60 * 60 * 1000L;
    }
}
