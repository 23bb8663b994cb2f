package com.pelbetix.app.imagepicker.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.LocalVideo;

@Dao
public interface LocalVideoDao {

    /**
     * REPLACE matches the INSERT OR REPLACE statement in the implementation, so inserting
     * an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocalVideo videoEntity);

    @Query("SELECT * FROM local_video")
    List<LocalVideo> getAll();

    /**
     * Path is not unique; when several rows share a path, only the first returned row is used, and
     * a null path never matches.
     */
    @Query("SELECT * FROM local_video WHERE path = :path")
    LocalVideo getByPath(String path);

    /**
     * Ids are stored as 64-bit values but looked up with an int here.
     */
    @Query("SELECT * FROM local_video WHERE id = :id")
    LocalVideo getById(int id);
}
