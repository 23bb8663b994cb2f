/*
 * Serves MediaStore content uris from an in-memory SQLite database, once a test registers it under
 * MediaStore.AUTHORITY. Queries, inserts, updates and deletes all pass their selection, arguments
 * and sort order straight to SQLite. table() picks "video" when the uri path contains "/video/"
 * and "images" for every other uri.
 */
package com.pelbetix.app.imagepicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's MediaStore for the tests: images and videos in an in-memory SQLite database,
 * queried with the selection and order the app gives.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the rows live only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Both tables get the same columns, covering what the tests insert and what the app
            // may select or sort by, such as date_added and duration.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, date_added INTEGER, title TEXT,"
                    + " _display_name TEXT, _data TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                    + " latitude REAL, longitude REAL, duration INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // For example, .../external/video/media maps to "video" and .../external/images/media maps
        // to "images".
        return uri.getPath().contains("/video/") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the table uri, so the first picture comes back as
        // .../images/media/1. db.insert returns -1 on failure, and that value is appended
        // unchanged.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
