/*
 * Declares a Room database whose only accessor hands out the TempDao.
 */
package com.renmerix.android.cakeday.repositories;

import androidx.room.RoomDatabase;

public abstract class TempDatabase extends RoomDatabase {

    public abstract TempDao daoAccess();
}
