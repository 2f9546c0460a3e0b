package com.daltedex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * File and stream helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Reads the whole stream as UTF-8 text, gunzipping it first when gzip is set.
     */
    public static String readFromStream(InputStream in, boolean gzip) throws IOException {
        InputStream src = gzip ? new GZIPInputStream(in) : in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = src.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
