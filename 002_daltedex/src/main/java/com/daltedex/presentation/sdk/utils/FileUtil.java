package com.daltedex.presentation.sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** Copies in to out until the end of in; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        com.daltedex.utils.FileUtil.copyFile(in, out);
    }
}
