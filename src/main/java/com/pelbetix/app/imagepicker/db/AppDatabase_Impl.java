/*
 * Concrete Room database behind AppDatabase. It supplies the open helper that creates, validates
 * and upgrades the local_video table, an invalidation tracker that watches that table, and a
 * lazily created LocalVideoDaoImpl bound to this database. When the SQLite file opens,
 * RoomOpenHelper drives the delegate: createAllTables for a new file, or the registered migrations
 * and then onValidateSchema for an older one. After that, onOpen stores the connection and starts
 * invalidation tracking before any user callbacks run.
 */
package com.pelbetix.app.imagepicker.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.pelbetix.app.imagepicker.db.dao.LocalVideoDao;
import com.pelbetix.app.imagepicker.db.dao.LocalVideoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile lets threads that read this without the lock see a DAO that was fully built under
     * the lock in localVideoDao.
     */
    private volatile LocalVideoDao _localVideoDao;

    @Override
    public LocalVideoDao localVideoDao() {
        if (_localVideoDao != null) {
            return _localVideoDao;
        } else {
            // Locking on this and checking again gives one DAO per database even when several
            // threads arrive at once; later calls take the unlocked path above.
            synchronized(this) {
                if(_localVideoDao == null) {
                    _localVideoDao = new LocalVideoDaoImpl(this);
                }
                return _localVideoDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted rather than the table dropped, so the schema and room_master_table
            // stay in place.
            _db.execSQL("DELETE FROM `local_video`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM come after endTransaction because VACUUM cannot run inside
            // a transaction. The inTransaction check skips VACUUM when a caller's outer
            // transaction is still open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no shadow tables and no views, so the tracker
        // watches only local_video and notifies observers when writes touch it.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_video");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 here must equal the @Database version. The two strings after the delegate are the
        // identity hash and the legacy hash that RoomOpenHelper compares with room_master_table
        // when the file opens.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            // Creates the schema and records the identity hash.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column order and NOT NULL flags here must match both the checks in
                // onValidateSchema and the INSERT in LocalVideoDaoImpl.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `local_video` (`id` INTEGER NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `thumbPath` TEXT, `thumbUri` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must equal the first string passed with the delegate, or
                // the next open fails the integrity check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c48e87aedaee3c479cebca05287e878')");
            }

            // Drops the table and notifies the registered callbacks.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // In a destructive rebuild only local_video is dropped. room_master_table
                // survives, and createAllTables then overwrites its row through INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `local_video`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before the tracker is initialised and before the
                // callbacks run, because both of them use it.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text sync triggers left by migrations; this schema declares no FTS
                // tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected table layout with the one found in the database.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsLocalVideo = new HashMap<String, TableInfo.Column>(7);
                // Each Column gives the name, the type, the NOT NULL flag, the primary-key
                // position (1 for id, 0 for the rest), the default and the definition source;
                // equals compares all of these with what TableInfo.read finds.
                _columnsLocalVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLocalVideo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                _columnsLocalVideo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsLocalVideo.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsLocalVideo.put("thumbUri", new TableInfo.Column("thumbUri", "TEXT", false, 0, null, 1));
                _columnsLocalVideo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                _columnsLocalVideo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocalVideo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocalVideo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLocalVideo = new TableInfo("local_video", _columnsLocalVideo, _foreignKeysLocalVideo, _indicesLocalVideo);
                final TableInfo _existingLocalVideo = TableInfo.read(_db, "local_video");
                // A mismatch returns false with both layouts in the message, and RoomOpenHelper
                // then fails the open instead of letting queries run against a different table.
                if (!_infoLocalVideo.equals(_existingLocalVideo)) {
                    return new RoomOpenHelper.ValidationResult(false, "local_video(entity.LocalVideo).\n"
                            + " Expected:\n" + _infoLocalVideo + "\n"
                            + " Found:\n" + _existingLocalVideo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5c48e87aedaee3c479cebca05287e878", "0c1c9d50dbeb354344b6cb95b5415984");
        // Installing the RoomOpenHelper as the SQLite callback routes creation, upgrade and open
        // of the named file through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations are declared, so only migrations added on the builder can upgrade the
        // file.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // LocalVideoDao needs no type converters, so its entry maps to the empty list from
        // getRequiredConverters.
        _typeConvertersMap.put(LocalVideoDao.class, LocalVideoDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
