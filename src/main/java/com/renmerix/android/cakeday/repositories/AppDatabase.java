/*
 * Room database that holds only the App table at schema version 1, reached through daoAccess.
 */
package com.renmerix.android.cakeday.repositories;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.renmerix.android.cakeday.models.App;

@Database(entities = {App.class},version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract AppDao daoAccess();
}
