package com.daltedex.noah.ararat;

import android.content.Context;

public abstract class AbsAraratAssist
{
    protected abstract String getToken();

    protected abstract Context getContext();

    protected boolean enableDebug()
    {
        // 可重载此函数, 输出调试打印
        return false;
    }
}
