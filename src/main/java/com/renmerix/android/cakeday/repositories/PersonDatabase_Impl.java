/*
 * Builds the SQLite open helper for PersonDatabase through a RoomOpenHelper delegate at version 1.
 * The delegate creates the Person table on first open and, after a migration, checks that the
 * table still has exactly the expected columns. It also passes create and open events on to
 * registered callbacks. The invalidation tracker watches only Person, clearAllTables empties it,
 * and daoAccess hands out one PersonDao_Impl per database instance. The columns are defined twice,
 * in the CREATE statement and in validateMigration, and the two must change together.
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

@SuppressWarnings("unchecked")
public final class PersonDatabase_Impl extends PersonDatabase {
  private volatile PersonDao _personDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uniqueId is the primary key; it and myProfile are the NOT NULL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Person` (`uniqueId` TEXT NOT NULL, `name` TEXT, `date` INTEGER, `source` TEXT, `event` TEXT, `favourite` INTEGER, `altered` INTEGER, `type` INTEGER, `picture` BLOB, `myProfile` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        // room_master_table stores the identity hash written below, which must equal the first
        // hash passed to RoomOpenHelper, because Room compares them when the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"62835dbc8c9b1827aa6dfaea86a27911\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Person is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Person`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker set up before any callback
        // runs, so callbacks get a ready instance.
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
        // Each Column takes a name, a type, a not-null flag and a primary key position; uniqueId
        // is at key position 1, and only uniqueId and myProfile are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(10);
        _columnsPerson.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1));
        _columnsPerson.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPerson.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsPerson.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsPerson.put("event", new TableInfo.Column("event", "TEXT", false, 0));
        _columnsPerson.put("favourite", new TableInfo.Column("favourite", "INTEGER", false, 0));
        _columnsPerson.put("altered", new TableInfo.Column("altered", "INTEGER", false, 0));
        _columnsPerson.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsPerson.put("picture", new TableInfo.Column("picture", "BLOB", false, 0));
        _columnsPerson.put("myProfile", new TableInfo.Column("myProfile", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("Person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(_db, "Person");
        // Any difference from the table actually read, in a column, foreign key or index, stops
        // the open and puts both descriptions in the message.
        if (! _infoPerson.equals(_existingPerson)) {
          throw new IllegalStateException("Migration didn't properly handle Person(com.renmerix.android.cakeday.models.Person).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
      }
    }, "62835dbc8c9b1827aa6dfaea86a27911", "554443c8958238b35ee4795f8d6dbc6c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only Person is listed, so observers hear only about changes to that table.
    return new InvalidationTracker(this, "Person");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Person`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs once the transaction ends, whether or not the delete succeeded, to fold the
      // write-ahead log back into the database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PersonDao daoAccess() {
    // Double-checked locking: the volatile field lets calls skip the lock once it is set, and the
    // second check inside the lock stops two threads from each creating a DAO.
    if (_personDao != null) {
      return _personDao;
    } else {
      synchronized(this) {
        if(_personDao == null) {
          _personDao = new PersonDao_Impl(this);
        }
        return _personDao;
      }
    }
  }
}
