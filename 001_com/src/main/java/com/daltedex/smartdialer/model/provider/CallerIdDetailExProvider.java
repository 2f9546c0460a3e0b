/*
 * Exposes one SQLite table, keyed by a text _id, through the ContentProvider interface and keeps
 * it in its own database file. Each CRUD method ignores the incoming URI's path and works on the
 * whole table, narrowed only by the caller's selection and arguments. The helper is built in
 * onCreate and creates the table the first time the database is opened. Writes notify observers:
 * delete and update notify the URI passed in, and insert notifies CONTENT_URI with the new row id
 * appended.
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

public class CallerIdDetailExProvider extends ContentProvider
{
    private static final String AUTHORITY = "com.daltedex.smartdialer.CallerIdDetailExProvider";
    /**
     * Base URI that insert extends with the new row id to form the URI it returns and notifies.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final String DATABASE_NAME = "caller_online_info.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "caller_online_info_table";
    /**
     * Set in onCreate, and every other method dereferences it, so they rely on the framework
     * calling onCreate first.
     */
    private CallerIdExDbHelper dbHelper;

    public boolean onCreate()
    {
        this.dbHelper = new CallerIdExDbHelper(getContext());
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // A null selection deletes every row; the count is the number of rows removed, 0 when
        // nothing matched.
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
        // insertOrThrow raises SQLException on a constraint failure, such as a second row with an
        // _id already present, because _id is the primary key. Naming ID as the null-column hack
        // lets an empty ContentValues still produce a row.
        long rowId = Database.insertOrThrow(TABLE_NAME, CallerIdExColumns.ID, values);

        // rowId is SQLite's internal rowid, not the text _id: inserting _id "abc" into a table
        // holding rows with rowids 1 and 2 returns CONTENT_URI/3.
        if (rowId > 0) {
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
        // There is no grouping or having clause, and a null projection returns every column; the
        // URI plays no part in choosing rows.
        Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // As with delete, a null selection applies the values to every row.
        int modifiedRows = database.update(TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return modifiedRows;
    }

    /**
     * Column names of the table: ID, EXTRA_SERVICES, PROMOTION, ADVERTISEMENT, GRADE, SURVEY and
     * TRACKING_ID are declared TEXT, SOURCE INTEGER, and PERIOD and TIMESTAMP LONG.
     */
    public static final class CallerIdExColumns
    {
        public static final String ID = "_id";
        public static final String PROMOTION = "promotion";
        public static final String SURVEY = "survey";
        public static final String ADVERTISEMENT = "advertisement";
        public static final String EXTRA_SERVICES = "extra_services";
        public static final String GRADE = "grade";
        public static final String TRACKING_ID = "tracking_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String PERIOD = "period";
        public static final String SOURCE = "source";
    }

    private final class CallerIdExDbHelper extends SQLiteOpenHelper {

        CallerIdExDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public final void onCreate(SQLiteDatabase database)
        {
            // Runs only when the database file is first created. _id is a TEXT primary key, so it
            // is unique but separate from the rowid. SQLite gives the LONG columns numeric
            // affinity, so whole-number values are stored as integers.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + CallerIdDetailExProvider.CallerIdExColumns.ID + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.EXTRA_SERVICES + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.PROMOTION + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.ADVERTISEMENT + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.GRADE + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.SURVEY + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.TRACKING_ID + " TEXT,"
                    + CallerIdDetailExProvider.CallerIdExColumns.SOURCE + " INTEGER,"
                    + CallerIdDetailExProvider.CallerIdExColumns.PERIOD + " LONG,"
                    + CallerIdDetailExProvider.CallerIdExColumns.TIMESTAMP + " LONG,"
                    + "PRIMARY KEY (" + CallerIdDetailExProvider.CallerIdExColumns.ID + ")"
                    + ");");
        }

        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
