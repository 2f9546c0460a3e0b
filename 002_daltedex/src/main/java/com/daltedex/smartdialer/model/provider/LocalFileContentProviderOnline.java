/*
 * Serves files under the app's internal webpages_online directory read-only through openFile.
 * Every other ContentProvider operation does nothing and returns null, -1 or true. The URI path is
 * appended to that directory, made canonical, and rejected unless it stays inside the directory.
 */
package com.daltedex.smartdialer.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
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
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return -1;
	}

	@Override
	 public ParcelFileDescriptor openFile(
	      Uri uri,
              String mode) {

		File f = FileUtil.getInternalDir(getContext(), "CTassets/yellowpage/webpages_online");
		String path = f.getAbsolutePath() + uri.getPath();
	    ParcelFileDescriptor pfd = null;
	    try {
	        File privateFile =
	            new File( path ).getCanonicalFile();
	        // Canonical forms resolve ".." segments and symbolic links. Appending the separator
	        // stops a sibling such as webpages_online2 from passing the prefix check. Example: a
	        // URI path of /../x resolves outside the directory, so null is returned.
	        String basePath = f.getCanonicalPath();
	        if (!privateFile.getPath().startsWith(basePath + File.separator)) {
	            Log.e("nick", "openFile outside base: " + path);
	            return null;
	        }

	        pfd =
	            ParcelFileDescriptor.open(privateFile,
	                         ParcelFileDescriptor.MODE_READ_ONLY);
	        return pfd;
	    } catch (Exception e) {
	    	Log.e("nick", "openFile Exception: " + path);
	    	e.printStackTrace();
	    }
	    return null;
	}

}
