/*
 * Wraps external storage checks: the storage root, free space and the app folders are given only
 * when the state is MEDIA_MOUNTED, otherwise null or 0.
 */
package com.daltedex.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * SD卡相关的辅助类
 */
public final class SdCardUtil {

    private static final int BYTES_PER_KB = 1024;

    private SdCardUtil() {
    }

    /**
     * 获取SD卡根目录
     *
     * @return SD卡根目录，未挂载时返回 null
     */
    public static File getExternalStorageDir() {
        if (isSdCardMounted()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * 获取SD卡的剩余空间大小
     *
     * @return 可用空间大小，单位为kb
     */
    public static long getAvailableSpaceKb() {

        if (isSdCardMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            // Both values are held as long so the product below cannot overflow int; for example
            // 1000 available blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            return availableBlocks * blockSize / BYTES_PER_KB;
        }

        return 0;
    }

    /**
     * 检查sd卡是否挂载
     *
     * @return true 如果已挂载，false 没有挂载
     */
    public static boolean isSdCardMounted() {

        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }





    /**
     * Returns DalteDex/<name> under the storage root, creating missing parent folders; an empty
     * name, unmounted storage or a failed mkdirs gives null, and an existing entry is returned
     * without checking that it is a directory.
     */
    public static File getOrCreateDir(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (isSdCardMounted()) {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root, "DalteDex/" + name);
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    return dir;
                }
                else {
                    return null;
                }
            } else {
                return dir;
            }
        }
        return null;
    }

}
