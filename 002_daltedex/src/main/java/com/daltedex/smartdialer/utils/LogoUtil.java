/*
 * Resolves a logo file name to an absolute path in internal storage and copies the file out of the
 * app assets the first time it is asked for; an empty or null name yields null.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.utils.FileUtil;

import java.io.File;

public class LogoUtil {
    public static String getLogoPath(Context context, String logo) {
        if (!TextUtils.isEmpty(logo)) {
            String logoFolderPath = "CTassets/yellowpage/webpages_online/shop_logo";
            File newFile = FileUtil.getInternalDir(context, logoFolderPath);
            File logoFile = new File(newFile, logo);
            // The copy runs only when the file is missing, so later calls reuse the extracted
            // copy; the path is returned whether or not the copy produced the file.
            if (!logoFile.exists()) {
                FileUtil.copyAssetsData(context.getAssets(), logo, logoFolderPath, newFile.getAbsolutePath());
            }
            return logoFile.getAbsolutePath();
        } else {
            return null;
        }

    }
}
