/*
 * Serves files from one local web-page directory by mapping a content URI's path onto it; the
 * table-style operations do nothing and return null or -1, so openFile is the only method that
 * does any work.
 */
package com.daltedex.smartdialer.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.daltedex.utils.FileUtil;

import java.io.File;

public class LocalFileContentProviderOnline extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        Context context = getContext();
        File file = FileUtil.getFile(context, "CTassets/yellowpage/webpages_online");
        // The URI path is appended as-is, so /index.html becomes the base directory plus
        // /index.html.
        String realPath = file.getAbsolutePath() + uri.getPath();
        try {
            File target = new File(realPath);
            String basePath = file.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Both paths are canonicalised, so .. segments and links are resolved before the
            // comparison. /../other.txt resolves outside the base and is refused, and the base
            // directory itself fails too because a separator must follow it.
            if (!targetPath.startsWith(basePath + File.separator)) {
                Log.e("dev", "openFile outside base: " + realPath);
                return null;
            }
            // The caller's mode string is not consulted; the file is always opened with this fixed
            // flag value.
            return ParcelFileDescriptor.open(target, 0x10000000);
        } catch (Exception e) {
            Log.e("dev", "openFile Exception: " + realPath);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return -1;
    }
}
