package com.renmerix.android.cakeday.repositories;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.DateUtility;

/**
 * Room database for the Person table; field types SQLite cannot store directly go through
 * DateUtility.
 */
@Database(entities = {Person.class}, version = 1, exportSchema = false)
@TypeConverters(value = {DateUtility.class})
public abstract class PersonDatabase extends RoomDatabase {
    public abstract PersonDao daoAccess();
}
