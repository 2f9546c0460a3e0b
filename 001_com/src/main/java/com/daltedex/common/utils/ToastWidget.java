package com.daltedex.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the web pages' toasts, one at a time: a new text replaces the toast still on screen.
 */
public class ToastWidget {
    private static final ToastWidget sInstance = new ToastWidget();
    private Toast mToast;

    public static ToastWidget getInstance() {
        return sInstance;
    }

    public void showText(Context context, String text, boolean longDuration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
    }
}
