/*
 * Keeps one SQLite table behind a content provider. The table has an integer _id key plus the
 * columns given to the protected constructor, which subclasses use to pick their own table. Each
 * table gets its own database file named after it. Queries and inserts go straight to that table,
 * while a delete can aim at one row by the id at the end of the uri.
 */
package com.velsatec.misdk.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The stored credential that UserAccountStore reads and writes under
 * content://com.velsatec.misdk.account.AccountProvider/accounts. A uri that ends in an id
 * (…/accounts/1) deletes that row.
 */
public class AccountProvider extends ContentProvider {
    private final String mTable;
    private final String mColumns;
    private SQLiteOpenHelper mHelper;

    public AccountProvider() {
        this("accounts", "user_id TEXT, user_name TEXT, email TEXT, phone TEXT, token TEXT, "
                + "register_time TEXT, activeStatus INTEGER, last_visit TEXT, user_type INTEGER, "
                + "member_id TEXT, user_status INTEGER");
    }

    protected AccountProvider(String table, String columns) {
        mTable = table;
        mColumns = columns;
    }

    @Override
    public boolean onCreate() {
        // The file name is the table name plus .db, so this class uses accounts.db. The database
        // opens only on the first query, insert or delete.
        mHelper = new SQLiteOpenHelper(getContext(), mTable + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + mTable + " (_id INTEGER PRIMARY KEY, " + mColumns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(mTable, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(mTable, null, values);
        // SQLite's insert gives -1 on failure, which becomes a null uri. Otherwise the new id is
        // appended: …/accounts with id 3 gives …/accounts/3.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // …/accounts has one path segment and keeps the caller's selection. …/accounts/1 has two,
        // so the caller's selection is replaced by _id=? with "1".
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        return mHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
