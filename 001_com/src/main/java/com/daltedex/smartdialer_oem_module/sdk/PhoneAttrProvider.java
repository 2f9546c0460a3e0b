/*
 * Content provider that returns a phone attribute from DalteDexPhoneService for each number passed
 * in selectionArgs. insert, update, delete and getType do nothing.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.daltedex.utils.debug.DebugLog;

public class PhoneAttrProvider extends ContentProvider {

    private final String TAG = "PhoneAttrProvider";
    private static final String AUTHORITY = "com.daltedex.smartdialer.PhoneAttrProvider";
    public static final Uri PHONEATTR_URI = Uri.parse("content://"+AUTHORITY+"/query/number");

    public boolean onCreate() {
        // getInstance is called before the check, and the provider reports that it failed to start
        // if the service is still not initialized.
        DalteDexPhoneService.getInstance();
        if(!DalteDexPhoneService.isInitialized()) {
            if(DebugLog.isEnabled()) {
                DebugLog.error(TAG, "DalteDexPhoneService is not Initialized");
            }
            return false;
        }
        return true;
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
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String phoneAttr = "phone_attr";
        String[] columns = {
                phoneAttr
        };
        cursor = new MatrixCursor(columns);
        // The URI, projection, selection and sort order are ignored; each selectionArgs entry
        // gives one row in the same order, and null args give an empty cursor with only the
        // phone_attr column.
        for(int i = 0; selectionArgs != null && i< selectionArgs.length; i++) {
            String[] attr = new String[1];
            attr[0] = DalteDexPhoneService.getInstance().getPhoneAttribute(selectionArgs[i]);
            ((MatrixCursor)cursor).addRow(attr);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Nothing is stored here, so no rows are ever changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
