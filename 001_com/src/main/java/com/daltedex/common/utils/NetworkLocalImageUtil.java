/*
 * Static helpers that fetch image bytes over HTTP, write a Bitmap to disk as PNG, and delete a
 * file by path. getImageFromNetwork hands its response stream to readStream, which reads all of it
 * into memory and closes it; the other methods stand alone.
 */
package com.daltedex.common.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkLocalImageUtil {

    /**
     * Sends a GET with a five-second connect timeout. On status 200 the whole body comes back as a
     * byte array through readStream; otherwise the stream and connection are closed and null is
     * returned.
     */
    public static byte[] getImageFromNetwork(String strUrl) throws Exception {
        final URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            return readStream(inputStream);
        }
        inputStream.close();
        conn.disconnect();
        return null;
    }

    public static boolean saveFile(Bitmap bm, File file) throws Exception {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        boolean ret;

        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // PNG is lossless, so the encoder ignores the quality argument of 100; the result is
            // compress's success flag.
            ret = bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return ret;
    }

    public static void clearResource(String resPath) {
        File file = new File(resPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the stream into memory in 1 KB chunks until read returns -1. An EOFException also
     * ends the copy and keeps the bytes read so far, and both streams are closed either way.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (EOFException e) {

        } finally {
            outStream.close();
            inStream.close();
        }
        return outStream.toByteArray();
    }

}
