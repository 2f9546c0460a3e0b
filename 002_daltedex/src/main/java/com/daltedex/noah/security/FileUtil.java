package com.daltedex.noah.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return com.daltedex.utils.FileUtil.readFromStream(in, false);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean delete(File file) {
        com.daltedex.utils.FileUtil.deleteDir(file);
        return file == null || !file.exists();
    }
}
