/*
 * Keeps one process-wide Room database for the local_video table. It is built lazily on the first
 * getInstance call, using the application context from ApplicationHolder. Double-checked locking
 * on the class, with a volatile field, means concurrent first callers share one instance. The
 * builder registers the 1 to 2 migration so an existing version-1 file is upgraded in place, and
 * it allows queries on the main thread. Callers reach the table through localVideoDao.
 */
package com.pelbetix.app.imagepicker.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelbetix.app.imagepicker.db.dao.LocalVideoDao;
import com.soldaren.common.utils.ApplicationHolder;

import converter.DatabaseConverters;
import entity.LocalVideo;

@Database(entities = {LocalVideo.class}, version = 2, exportSchema = false)
@TypeConverters({DatabaseConverters.class})
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase INSTANCE;
    @NonNull
    private static final String DATABASE_NAME = "com.pelbetix.com.local-db";

    // Version 2 adds the width and height columns to local_video.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE local_video ADD COLUMN width INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE local_video ADD COLUMN height INTEGER DEFAULT 0");
        }
    };

    private static AppDatabase buildDatabase(Context appContext) {
        return Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    public static AppDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                // This second check inside the lock stops a thread that waited on the lock from
                // building another database after the first thread has already stored one.
                if (INSTANCE == null) {
                    Context context = ApplicationHolder.getApplication();
                    INSTANCE = buildDatabase(context);
                }
            }
        }
        return INSTANCE;
    }

    public abstract LocalVideoDao localVideoDao();
}
