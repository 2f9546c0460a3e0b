/*
 * Exposes one SQLite table of caller entries, with number, name, classification, mark count, logo,
 * slogan, warning and tracking fields, through the ContentProvider interface, stored in its own
 * database file. Each CRUD method ignores the incoming URI's path and acts on the whole table,
 * narrowed only by the caller's selection and arguments. The helper is built in onCreate and
 * creates the table the first time the database is opened, so the schema exists before any read or
 * write. Writes notify observers: delete and update notify the URI passed in, and insert notifies
 * CONTENT_URI with the new row id appended.
 */
package com.daltedex.smartdialer.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CallerIdDetailProvider extends ContentProvider
{
    private static final String AUTHORITY = "com.daltedex.smartdialer.CallerIdDetailProvider";
    /**
     * Base URI that insert extends with the new row id to form the URI it returns and notifies.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final String DATABASE_NAME = "caller_id_info.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "caller_id_info_table";
    /**
     * Set in onCreate, and every other method dereferences it, so they rely on the framework
     * calling onCreate before any query or write.
     */
    private CallerIdDbHelper dbHelper;

    public boolean onCreate()
    {
        this.dbHelper = new CallerIdDbHelper(getContext());
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // A null selection removes every row; the returned count is the number of rows deleted, 0
        // when nothing matched.
        int deletedRows = database.delete(TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    }

    public String getType(Uri uri)
    {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase Database = this.dbHelper.getWritableDatabase();
        // insertOrThrow raises SQLException on a constraint failure, for example a second row
        // reusing an _id, because _id is the primary key. Naming ID as the null-column hack lets
        // an empty ContentValues still insert a row.
        long rowId = Database.insertOrThrow(TABLE_NAME, CallerIdColumns.ID, values);

        if (rowId > 0) {
            // rowId is SQLite's internal rowid, not the text _id: inserting _id "abc" into a table
            // holding rows with rowids 1 and 2 returns CONTENT_URI/3.
            Uri resultUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(resultUri, null);
            return resultUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        // There is no grouping or having clause, and a null projection returns all columns; the
        // URI plays no part in selecting rows.
        Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // As with delete, a null selection writes the values into every row.
        int modifiedRows = database.update(TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return modifiedRows;
    }

    /**
     * Column names of the table. onCreate declares all of them: MARKED_COUNT and SOURCE as
     * INTEGER, PERIOD and TIMESTAMP as LONG, and the rest as TEXT.
     */
    public static final class CallerIdColumns
    {
        public static final String ID = "_id";
        public static final String VERSION = "version";
        public static final String NUMBER = "number";
        public static final String NAME = "name";
        public static final String CLASSIFY = "classify";
        public static final String TIMESTAMP = "timestamp";
        public static final String MARKED_COUNT = "marked_count";
        public static final String VIP = "vip";
        public static final String VERIFIED = "verified";
        public static final String LOGO_URL = "logo_url";
        public static final String LOGO_NAME = "logo_name";
        public static final String SLOGAN = "slogan";
        public static final String WARNING_MESSAGE = "warning_message";
        public static final String POPULAR_INFO = "popular_info";
        public static final String EXTRA_SERVICES_OFF = "extra_services_off";
        public static final String TRACKING_ID = "tracking_id";
        public static final String SOURCE = "source";
        public static final String PERIOD = "period";
    }
    
    private final class CallerIdDbHelper extends SQLiteOpenHelper
    {
        CallerIdDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public final void onCreate(SQLiteDatabase database)
        {
            // Runs only when the database file is first created. _id is a TEXT primary key, so it
            // is unique but kept apart from the rowid that insert reports. SQLite gives the LONG
            // columns numeric affinity, so whole-number values are stored as integers.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + CallerIdDetailProvider.CallerIdColumns.ID + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.VERSION + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.NUMBER + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.NAME + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.CLASSIFY + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.MARKED_COUNT + " INTEGER,"
                    + CallerIdDetailProvider.CallerIdColumns.VIP + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.VERIFIED + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.LOGO_URL + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.LOGO_NAME + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.SLOGAN + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.WARNING_MESSAGE + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.POPULAR_INFO + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.EXTRA_SERVICES_OFF + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.TRACKING_ID + " TEXT,"
                    + CallerIdDetailProvider.CallerIdColumns.SOURCE + " INTEGER,"
                    + CallerIdDetailProvider.CallerIdColumns.PERIOD + " LONG,"
                    + CallerIdDetailProvider.CallerIdColumns.TIMESTAMP + " LONG,"
                    + "PRIMARY KEY (" + CallerIdDetailProvider.CallerIdColumns.ID + ")"
                    + ");");
        }

        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
