/*
 * Room access to the App key-value table: a write that replaces on conflict, and a lookup of the
 * 'LastBackupTimeLocal' row.
 */
package com.renmerix.android.cakeday.repositories;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renmerix.android.cakeday.models.App;

@Dao
public interface AppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void update(App app);

    /**
     * Returns null when no such row exists.
     */
    @Query("SELECT * FROM app WHERE `key` = 'LastBackupTimeLocal'")
    App checkLastBackupTimeLocal();
}
