/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: the cache file's encoding, gzip
 * then URL-safe Base64, and back.
 */
package com.jalsavan.analytics.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class UrlBase64Coder {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String compressDes(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), FLAGS);
    }

    public static String uncompressDes(String text) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(text, FLAGS)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
