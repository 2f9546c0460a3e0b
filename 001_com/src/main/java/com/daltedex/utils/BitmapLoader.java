/*
 * Decodes the image file at a path into a Bitmap with BitmapFactory. It returns null when the file
 * is absent or cannot be opened, and it closes any stream it opened.
 */
package com.daltedex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {

    private BitmapLoader() {
    }

    private static Bitmap loadBitmap(String path) {
        return decodeBitmapFile(path, null);
    }

    public static Bitmap decodeBitmapFile(String path, BitmapFactory.Options opts) {
        InputStream is = null;
        try {
            File file = new File(path);
            // The stream is assigned inside the expression so that the finally block can close it;
            // for a missing file no stream is opened.
            return file.exists() ? BitmapFactory.decodeStream((is = new FileInputStream(file)), null, opts) : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
