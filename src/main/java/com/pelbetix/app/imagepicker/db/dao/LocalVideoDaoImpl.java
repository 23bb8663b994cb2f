/*
 * Implements LocalVideoDao with hand-written SQL on local_video. An insertion adapter binds a
 * LocalVideo into an INSERT OR REPLACE statement. Each query binds its arguments, runs through
 * DBUtil.query, and copies one row or every row into new LocalVideo objects through setters.
 * Column positions are looked up by name once per query, so results do not depend on column order
 * in SELECT *. Queries release their cursor and pooled statement in finally blocks, and insert
 * runs in its own transaction.
 */
package com.pelbetix.app.imagepicker.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import entity.LocalVideo;

public final class LocalVideoDaoImpl implements LocalVideoDao {
    /**
     * Every method reads or writes through this database, so a DAO instance belongs to the one
     * database that created it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LocalVideo> __insertionAdapterOfLocalVideo;

    public LocalVideoDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // The adapter reuses one compiled insert statement and calls bind for each entity before
        // executing it.
        this.__insertionAdapterOfLocalVideo = new EntityInsertionAdapter<LocalVideo>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `local_video` (`id`,`path`,`duration`,`thumbPath`,`thumbUri`,`width`,`height`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final LocalVideo entity) {
                // Placeholders 1 to 7 follow the column list in createQuery, so reordering one
                // without the other writes values into the wrong columns. With REPLACE, inserting
                // an existing id deletes the old row and stores the new one. Nullable strings bind
                // SQL NULL explicitly because bindString rejects null.
                statement.bindLong(1, entity.getId());
                if (entity.getPath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPath());
                }
                statement.bindLong(3, entity.getDuration());
                if (entity.getThumbPath() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getThumbPath());
                }
                if (entity.getThumbUri() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getThumbUri());
                }
                statement.bindLong(6, entity.getWidth());
                statement.bindLong(7, entity.getHeight());
            }
        };
    }

    /**
     * Every column maps directly to a SQLite type, so no converters are needed; AppDatabase_Impl
     * reports this list for LocalVideoDao.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final LocalVideo videoEntity) {
        // The finally block always runs the closing call, even if binding or inserting throws; the
        // transaction is marked successful only when the insert succeeds.
        __db.assertNotSuspendingTransaction();
        // If the caller already holds a transaction, this one nests inside it and commits only
        // when the outer one does.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocalVideo.insert(videoEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LocalVideo> getAll() {
        final String _sql = "SELECT * FROM local_video";
        // acquire hands out a pooled query with room for 0 arguments; the finally block gives it
        // back with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means the query has no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails at once if a column is missing, rather than reading from
            // a wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfThumbUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUri");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            // getCount sizes the list in advance; zero rows give an empty list, never null.
            final List<LocalVideo> _result = new ArrayList<LocalVideo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocalVideo _item;
                _item = new LocalVideo();
                // Text columns go through isNull so that SQL NULL becomes Java null. Numeric
                // columns are read directly, and the schema declares them NOT NULL.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.setPath(null);
                } else {
                    _item.setPath(_cursor.getString(_cursorIndexOfPath));
                }
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _item.setThumbPath(null);
                } else {
                    _item.setThumbPath(_cursor.getString(_cursorIndexOfThumbPath));
                }
                if (_cursor.isNull(_cursorIndexOfThumbUri)) {
                    _item.setThumbUri(null);
                } else {
                    _item.setThumbUri(_cursor.getString(_cursorIndexOfThumbUri));
                }
                // width and height are read as 32-bit ints, while id and duration are read as
                // longs.
                _item.setWidth(_cursor.getInt(_cursorIndexOfWidth));
                _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LocalVideo getByPath(final String path) {
        final String _sql = "SELECT * FROM local_video WHERE path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null path binds NULL, and path = NULL is never true in SQL, so no row matches and the
        // method returns null.
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfThumbUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUri");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final LocalVideo _result;
            // Only the first row is read. path has no unique index, so when several rows share a
            // path, SQLite's row order decides which one comes back; no match gives null.
            if (_cursor.moveToFirst()) {
                _result = new LocalVideo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.setPath(null);
                } else {
                    _result.setPath(_cursor.getString(_cursorIndexOfPath));
                }
                _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _result.setThumbPath(null);
                } else {
                    _result.setThumbPath(_cursor.getString(_cursorIndexOfThumbPath));
                }
                if (_cursor.isNull(_cursorIndexOfThumbUri)) {
                    _result.setThumbUri(null);
                } else {
                    _result.setThumbUri(_cursor.getString(_cursorIndexOfThumbUri));
                }
                _result.setWidth(_cursor.getInt(_cursorIndexOfWidth));
                _result.setHeight(_cursor.getInt(_cursorIndexOfHeight));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LocalVideo getById(final int id) {
        final String _sql = "SELECT * FROM local_video WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // id is widened to long for binding. Because it is the primary key, at most one row
        // matches: getById(5) returns that row, or null if no row has id 5.
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfThumbUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUri");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final LocalVideo _result;
            if (_cursor.moveToFirst()) {
                _result = new LocalVideo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.setPath(null);
                } else {
                    _result.setPath(_cursor.getString(_cursorIndexOfPath));
                }
                _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _result.setThumbPath(null);
                } else {
                    _result.setThumbPath(_cursor.getString(_cursorIndexOfThumbPath));
                }
                if (_cursor.isNull(_cursorIndexOfThumbUri)) {
                    _result.setThumbUri(null);
                } else {
                    _result.setThumbUri(_cursor.getString(_cursorIndexOfThumbUri));
                }
                _result.setWidth(_cursor.getInt(_cursorIndexOfWidth));
                _result.setHeight(_cursor.getInt(_cursorIndexOfHeight));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
