/*
 * Backs the downloads contract with one SQLite table; every call maps straight to the table. A uri
 * with an id segment is narrowed to that row: where prefixes an _id condition and args prefixes
 * its argument, so the two must stay in step. Successful writes notify observers of the uri given.
 * No uri matcher is used, so any uri with fewer than two path segments acts on the whole table.
 */
package com.daldato.downloadmgr.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * SQLite store of the downloads, at {@link Downloads#CONTENT_URI} (all rows) and
 * CONTENT_URI/&lt;id&gt; (one row).
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 schema; onUpgrade does nothing, so raising the version alone leaves the table
        // unchanged.
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names come from Downloads so the manager's queries and this schema agree;
                // AUTOINCREMENT keeps ids of deleted rows from being reused.
                db.execSQL("CREATE TABLE " + TABLE + " (" + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Downloads.URI + " TEXT, " + Downloads.TITLE + " TEXT, " + Downloads.MIMETYPE + " TEXT, "
                        + Downloads.DATA + " TEXT, " + Downloads.STATUS + " INTEGER, " + Downloads.TYPE + " INTEGER, "
                        + Downloads.TOTAL_BYTES + " INTEGER, " + Downloads.CURRENT_BYTES + " INTEGER, "
                        + Downloads.REFERER + " TEXT, " + Downloads.START_TIME + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds "_id = ?" to the selection when the uri names one row. */
    private static String where(Uri uri, String selection) {
        // For CONTENT_URI/7 the segments are downloads and 7, so the selection becomes _id=? AND
        // (the caller's selection).
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // The parentheses keep an OR in the caller's selection from escaping the id condition.
        return selection == null ? Downloads._ID + "=?" : Downloads._ID + "=? AND (" + selection + ")";
    }

    /** Puts the row id of the uri, if any, before the selection arguments. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        // The id goes first to match the _id=? that where puts first: uri .../7 with arguments
        // {"3"} becomes {"7", "3"}.
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Whole-table uris get a dir type and single-row uris an item type, both with the same
        // subtype.
        return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + "vnd.daldato.download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure; callers then get null and no notification
        // is sent.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The uri returned is built from CONTENT_URI, whatever uri was passed in.
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        // Only an update that changed rows notifies, so one that matches nothing, such as
        // saveProgress on a canceled row, stays silent.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
