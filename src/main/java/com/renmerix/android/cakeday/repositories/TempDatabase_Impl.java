/*
 * Implements TempDatabase on Room with a single `Temp` table at schema version 1. It builds an
 * open helper whose delegate creates, drops and checks that table. It watches writes to the table
 * and wipes it on request. The delegate's onCreate and onOpen pass the database to any registered
 * callbacks. onOpen also stores the opened database so later queries and the invalidation tracker
 * use it. The DAO is built on first request and shared after that.
 */
package com.renmerix.android.cakeday.repositories;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class TempDatabase_Impl extends TempDatabase {
  // Holds the one DAO instance. It is volatile so the unlocked null check in daoAccess sees a DAO
  // that another thread has fully built.
  private volatile TempDao _tempDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version. The two hash strings after it let
    // RoomOpenHelper tell whether an existing database file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uniqueId is the primary key and the only NOT NULL column, so two rows with the same
        // uniqueId conflict. Every other column may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Temp` (`uniqueId` TEXT NOT NULL, `name` TEXT, `date` INTEGER, `source` TEXT, `event` TEXT, `favourite` INTEGER, `altered` INTEGER, `type` INTEGER, `replaceFlag` INTEGER, `picture` BLOB, PRIMARY KEY(`uniqueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema hash in the master table so RoomOpenHelper can compare it when the
        // file is opened again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"27757a1f32c8ad71b94a061c835fe99b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Temp is dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `Temp`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks are optional, so the list is checked for null before each callback is told the
        // database was created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and before the callbacks run, so
        // both work against the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of Temp column by column. The true/false argument is NOT NULL.
        // The last number is the column's position in the primary key, where 1 is uniqueId and 0
        // means not part of it.
        final HashMap<String, TableInfo.Column> _columnsTemp = new HashMap<String, TableInfo.Column>(10);
        _columnsTemp.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1));
        _columnsTemp.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTemp.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsTemp.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsTemp.put("event", new TableInfo.Column("event", "TEXT", false, 0));
        _columnsTemp.put("favourite", new TableInfo.Column("favourite", "INTEGER", false, 0));
        _columnsTemp.put("altered", new TableInfo.Column("altered", "INTEGER", false, 0));
        _columnsTemp.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsTemp.put("replaceFlag", new TableInfo.Column("replaceFlag", "INTEGER", false, 0));
        _columnsTemp.put("picture", new TableInfo.Column("picture", "BLOB", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemp = new TableInfo("Temp", _columnsTemp, _foreignKeysTemp, _indicesTemp);
        // Reads the table as it exists in the file after migrations. Any difference in columns,
        // types, nullability, keys or indices makes the open fail, and the message shows both
        // shapes.
        final TableInfo _existingTemp = TableInfo.read(_db, "Temp");
        if (! _infoTemp.equals(_existingTemp)) {
          throw new IllegalStateException("Migration didn't properly handle Temp(com.renmerix.android.cakeday.models.Temp).\n"
                  + " Expected:\n" + _infoTemp + "\n"
                  + " Found:\n" + _existingTemp);
        }
      }
    }, "27757a1f32c8ad71b94a061c835fe99b", "8cb6db8363f6a6381055fe975182edbe");
    // The database name comes from the builder configuration, and the factory chooses which SQLite
    // open helper does the work.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only Temp is observed, so observers hear only of writes to that one table.
    return new InvalidationTracker(this, "Temp");
  }

  @Override
  public void clearAllTables() {
    // This check comes first because the delete, checkpoint and VACUUM below all block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If execSQL throws, setTransactionSuccessful is never reached. endTransaction in the
      // finally block then rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Temp`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint moves the deleted pages into the
      // main file and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is
      // skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TempDao daoAccess() {
    // Double-checked locking: once the DAO exists it is returned without taking the lock. The
    // second check inside the lock stops two threads from each building one.
    if (_tempDao != null) {
      return _tempDao;
    } else {
      synchronized(this) {
        if(_tempDao == null) {
          _tempDao = new TempDao_Impl(this);
        }
        return _tempDao;
      }
    }
  }
}
