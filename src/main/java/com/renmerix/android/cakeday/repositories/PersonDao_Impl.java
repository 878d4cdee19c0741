/*
 * Reads and writes Person rows in SQLite. Writes bind each field by position: Dates go through
 * DateUtility as Long, Booleans become 1 or 0, nulls stay NULL, and the myProfile column is bound
 * from getMyProfile, which follows type. Reads run a query, turn each cursor row into a Person
 * through the single converter at the end, and close the cursor and release the pooled query in
 * finally. Single-statement writes borrow one shared prepared statement, run it inside a
 * transaction and hand it back. Range queries take two Long bounds that are compared with the
 * stored date column.
 */
package com.renmerix.android.cakeday.repositories;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room data-access implementation of PersonDao over the `Person` table, running PersonDao's own
 * SQL. Every write runs in its own transaction, and every read builds fresh Person objects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonDao_Impl implements PersonDao {
  // Source of the transactions, the queries and the shared statements.
  private final RoomDatabase __db;

  // Binds all ten columns of a Person; used by insert and insertAll.
  private final EntityInsertionAdapter __insertionAdapterOfPerson;

  // Deletes by uniqueId alone; the other fields of the passed Person are not read.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPerson;

  // Rewrites every column of the row whose uniqueId matches.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPerson;

  // Each shared statement is compiled once and reused: it is acquired before binding and released
  // in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsFavourite;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsMyProfile;

  private final SharedSQLiteStatement __preparedStmtOfUnlinkThisEventFromMyProfile;

  private final SharedSQLiteStatement __preparedStmtOfUnlinkAllEventsFromMyProfile;

  public PersonDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 10 follow the column list in createQuery. Reordering one without the
    // other would store values in the wrong columns.
    this.__insertionAdapterOfPerson = new EntityInsertionAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // IGNORE gives -1 for a uniqueId that is already stored, and keeps the stored row.
        return "INSERT OR IGNORE INTO `Person`(`uniqueId`,`name`,`date`,`source`,`event`,`favourite`,`altered`,`type`,`picture`,`myProfile`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        // A null id binds SQL NULL.
        if (value.getUniqueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Long _tmp;
        // A null from fromDate is stored as NULL, and such rows never match the date range filters
        // below.
        _tmp = DateUtility.fromDate(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getSource() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSource());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEvent());
        }
        // true becomes 1 and false becomes 0. A null Boolean stays NULL, so that row matches
        // neither favourite = 1 nor favourite = 0.
        final Integer _tmp_1;
        if (value.getFavourite() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getFavourite() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getAltered() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getAltered() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        // type is stored as given, so the filters and counts on type = 0 or type = 1 see the raw
        // value.
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getType());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getPicture());
        }
        // A derived value rather than a field: type 2 binds 1, while type 0 or null binds 0.
        stmt.bindLong(10, value.getMyProfile());
      }
    };
    this.__deletionAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Person` WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        if (value.getUniqueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueId());
        }
      }
    };
    // Positions 1 to 10 set the columns and position 11 is the WHERE key.
    this.__updateAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // Setting uniqueId to the same object's id leaves the key unchanged. OR ABORT undoes this
        // statement on a constraint violation, and an id with no stored row updates nothing.
        return "UPDATE OR ABORT `Person` SET `uniqueId` = ?,`name` = ?,`date` = ?,`source` = ?,`event` = ?,`favourite` = ?,`altered` = ?,`type` = ?,`picture` = ?,`myProfile` = ? WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        if (value.getUniqueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Long _tmp;
        _tmp = DateUtility.fromDate(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getSource() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSource());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEvent());
        }
        final Integer _tmp_1;
        if (value.getFavourite() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getFavourite() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getAltered() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getAltered() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getType());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getPicture());
        }
        // Every update rewrites myProfile from type, replacing any value that markAsMyProfile or
        // an unlink statement stored.
        stmt.bindLong(10, value.getMyProfile());
        if (value.getUniqueId() == null) {
          stmt.bindNull(11);
        } else {
          // Position 11 repeats the id as the WHERE key.
          stmt.bindString(11, value.getUniqueId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose favourite is NULL also survive, since NULL = 0 is not true.
        final String _query = "DELETE FROM Person WHERE `favourite` = 0";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsFavourite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET `favourite`  = 1 WHERE `uniqueId` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsMyProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // myProfile is parameter 1 and uniqueId is parameter 2, which is the order markAsMyProfile
        // binds them in.
        final String _query = "UPDATE Person SET `myProfile`  = ? WHERE `uniqueId` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUnlinkThisEventFromMyProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Person SET `myProfile`  = 0 WHERE `uniqueId` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUnlinkAllEventsFromMyProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE 1 = 1 matches every row, so all events are unlinked in one statement.
        final String _query = "UPDATE Person SET `myProfile`  = 0 WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public List<Person> retrieveAll() {
    // There is no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM person";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Sized from the cursor's row count so the list never has to grow.
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long insert(final Person person) {
    __db.beginTransaction();
    try {
      // Boxed into a Long from the adapter's rowid result.
      long _result = __insertionAdapterOfPerson.insertAndReturnId(person);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insertAll(final List<Person> person) {
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so a failure rolls back every insert. Each array
      // slot matches the list position: for example [5, -1] when the second Person's id is already
      // stored.
      Long[] _result = __insertionAdapterOfPerson.insertAndReturnIdsArrayBox(person);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePerson(final Person person) {
    __db.beginTransaction();
    try {
      // A Person whose id is not stored leaves the table unchanged and raises no error.
      __updateAdapterOfPerson.handle(person);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction and returned in finally, even when the
    // delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count that executeUpdateDelete returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Person> retrieveFavourites() {
    // Only favourite = 1; rows with false or NULL are left out.
    final String _sql = "SELECT * FROM Person WHERE `favourite` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveMyProfileEvents() {
    // Reads myProfile as stored, whether it came from type on insert or update or from
    // markAsMyProfile.
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveFilteredData1(final Long startDate, final Long endDate) {
    // BETWEEN includes both ends: bounds 100 and 200 return dates 100, 150 and 200 in ascending
    // order. A null bound returns no rows.
    final String _sql = "SELECT * FROM Person WHERE `date` BETWEEN ? AND ? ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Bound by position: startDate at 1 and endDate at 2.
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveFilteredData2(final Long startDate, final Long endDate) {
    // Matches a range that wraps past the end: with start 300 and end 100, dates 50 and 350 match
    // but 200 does not. When start is not above end, every non-null date matches. A null bound
    // leaves only the other comparison in effect.
    final String _sql = "SELECT * FROM Person WHERE (`date` >= ? OR `date` <= ?) ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveFavouriteFilteredData1(final Long startDate, final Long endDate) {
    // The same inclusive range as retrieveFilteredData1, limited to favourite = 1.
    final String _sql = "SELECT * FROM person WHERE `favourite` = 1 AND `date` BETWEEN ? AND ? ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveFavouriteFilteredData2(final Long startDate, final Long endDate) {
    // The same wrap-around match as retrieveFilteredData2, limited to favourites.
    final String _sql = "SELECT * FROM person WHERE `favourite` = 1 AND (`date` >= ? OR `date` <= ?) ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveMyProfileFilteredData1(final Long startDate, final Long endDate) {
    // An inclusive range over rows whose myProfile is 1.
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 1 AND `date` BETWEEN ? AND ? ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveMyProfileFilteredData2(final Long startDate, final Long endDate) {
    // A wrap-around range over rows whose myProfile is 1.
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 1 AND (`date` >= ? OR `date` <= ?) ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveNonFavouriteFilteredData1(final Long startDate, final Long endDate) {
    // Filters on myProfile = 0, not on favourite; both bounds are inclusive.
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 0 AND `date` BETWEEN ? AND ? ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveNonFavouriteFilteredData2(final Long startDate, final Long endDate) {
    // A wrap-around range over rows whose myProfile is 0; favourite is not read.
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 0 AND (`date` >= ? OR `date` <= ?) ORDER BY `date` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void markAsFavourite(final String uniqueId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsFavourite.acquire();
    int _argIndex = 1;
    if (uniqueId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      // An id with no row changes nothing and raises no error.
      _stmt.bindString(_argIndex, uniqueId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsFavourite.release(_stmt);
    }
  }

  @Override
  public void markAsMyProfile(final String uniqueId, final int myProfile) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsMyProfile.acquire();
    int _argIndex = 1;
    // Any int is stored as given, though the queries here look only for 1 and 0.
    _stmt.bindLong(_argIndex, myProfile);
    _argIndex = 2;
    if (uniqueId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uniqueId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsMyProfile.release(_stmt);
    }
  }

  @Override
  public List<Person> retrieveAllEventsExceptMyProfile() {
    // The same query as retrieveOtherEvents.
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void unlinkThisEventFromMyProfile(final String uniqueId) {
    // Sets myProfile to 0 for one id and leaves type alone, so a later updatePerson derives
    // myProfile from type again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnlinkThisEventFromMyProfile.acquire();
    int _argIndex = 1;
    if (uniqueId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uniqueId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnlinkThisEventFromMyProfile.release(_stmt);
    }
  }

  @Override
  public void unlinkAllEventsFromMyProfile() {
    // There are no parameters to bind; the statement runs as compiled.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnlinkAllEventsFromMyProfile.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnlinkAllEventsFromMyProfile.release(_stmt);
    }
  }

  @Override
  public List<Person> retrieveBirthdayEvents() {
    // Raw type value 0 only; rows with a NULL type are not returned.
    final String _sql = "SELECT * FROM Person WHERE `type` = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveWeddingEvents() {
    // Rows whose type is exactly 1; type 2 rows are not returned.
    final String _sql = "SELECT * FROM Person WHERE `type` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveFacebookEvents() {
    // An exact, case-sensitive text match on source under SQLite's default collation.
    final String _sql = "SELECT * FROM Person WHERE `source` = 'Facebook'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveManuallyAddedEvents() {
    // The same exact match, for the 'Manual' source.
    final String _sql = "SELECT * FROM Person WHERE `source` = 'Manual'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveAlteredEvents() {
    // The same query as retrieveModified.
    final String _sql = "SELECT * FROM Person WHERE `altered` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveOtherEvents() {
    final String _sql = "SELECT * FROM Person WHERE `myProfile` = 0";
    // The same filter as retrieveAllEventsExceptMyProfile.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Person> retrieveModified() {
    // Identical to retrieveAlteredEvents.
    final String _sql = "SELECT * FROM Person WHERE `altered` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deletePerson(final Person deletePerson) {
    __db.beginTransaction();
    try {
      // Removes at most one row, the one with this uniqueId.
      __deletionAdapterOfPerson.handle(deletePerson);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer retrieveAllEventsCount() {
    // COUNT always yields one row, so an empty table gives 0. The null branches below serve only a
    // NULL in column 0.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveFavouritesCount() {
    // Rows whose favourite is NULL are not counted.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `favourite` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveBirthdaysCount() {
    // Counts raw type 0 only, matching retrieveBirthdayEvents.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `type` = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveWeddingAnniversariesCount() {
    // Counts raw type 1 only, matching retrieveWeddingEvents.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `type` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveOtherEventsCount() {
    // Uses the same filter as retrieveOtherEvents and retrieveAllEventsExceptMyProfile.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `myProfile` = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveManuallyAddedCount() {
    // The same exact 'Manual' match as retrieveManuallyAddedEvents.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `source` = 'Manual'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveAlteredCount() {
    // The same filter as retrieveAlteredEvents and retrieveModified.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `altered` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer retrieveFacebookCount() {
    // The same exact 'Facebook' match as retrieveFacebookEvents.
    final String _sql = "SELECT COUNT(uniqueId) FROM Person WHERE `source` = 'Facebook'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the row under the cursor; the myProfile column is not read, as Person derives it from
   * type.
   */
  private Person __entityCursorConverter_comRenmerixAndroidCakedayModelsPerson(Cursor cursor) {
    // Column indexes are looked up by name for each row. A query lacking any of these columns
    // throws IllegalArgumentException, which SELECT * avoids.
    final int _cursorIndexOfUniqueId = cursor.getColumnIndexOrThrow("uniqueId");
    final int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
    final int _cursorIndexOfSource = cursor.getColumnIndexOrThrow("source");
    final int _cursorIndexOfEvent = cursor.getColumnIndexOrThrow("event");
    final int _cursorIndexOfFavourite = cursor.getColumnIndexOrThrow("favourite");
    final int _cursorIndexOfAltered = cursor.getColumnIndexOrThrow("altered");
    final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
    final int _cursorIndexOfPicture = cursor.getColumnIndexOrThrow("picture");
    final Person _entity;
    _entity = new Person();
    final String _tmpUniqueId;
    // getString gives null for a NULL column, and setUniqueId stores it as it is.
    _tmpUniqueId = cursor.getString(_cursorIndexOfUniqueId);
    _entity.setUniqueId(_tmpUniqueId);
    final String _tmpName;
    _tmpName = cursor.getString(_cursorIndexOfName);
    _entity.setName(_tmpName);
    final Long _tmp;
    // A NULL date reaches toDate as a null Long.
    if (cursor.isNull(_cursorIndexOfDate)) {
      _tmp = null;
    } else {
      _tmp = cursor.getLong(_cursorIndexOfDate);
    }
    final Date _tmpDate;
    _tmpDate = DateUtility.toDate(_tmp);
    _entity.setDate(_tmpDate);
    final String _tmpSource;
    _tmpSource = cursor.getString(_cursorIndexOfSource);
    _entity.setSource(_tmpSource);
    final String _tmpEvent;
    _tmpEvent = cursor.getString(_cursorIndexOfEvent);
    _entity.setEvent(_tmpEvent);
    final Boolean _tmpFavourite;
    final Integer _tmp_1;
    if (cursor.isNull(_cursorIndexOfFavourite)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = cursor.getInt(_cursorIndexOfFavourite);
    }
    if (_tmp_1 == null) {
      _tmpFavourite = null;
    } else {
      // Any nonzero value reads as true, so 2 gives true; NULL stays null.
      _tmpFavourite = _tmp_1 != 0;
    }
    _entity.setFavourite(_tmpFavourite);
    final Boolean _tmpAltered;
    final Integer _tmp_2;
    if (cursor.isNull(_cursorIndexOfAltered)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = cursor.getInt(_cursorIndexOfAltered);
    }
    if (_tmp_2 == null) {
      _tmpAltered = null;
    } else {
      _tmpAltered = _tmp_2 != 0;
    }
    _entity.setAltered(_tmpAltered);
    final Integer _tmpType;
    // A NULL type stays null, which getMyProfile treats as 0.
    if (cursor.isNull(_cursorIndexOfType)) {
      _tmpType = null;
    } else {
      _tmpType = cursor.getInt(_cursorIndexOfType);
    }
    _entity.setType(_tmpType);
    final byte[] _tmpPicture;
    // getBlob returns null for a NULL picture.
    _tmpPicture = cursor.getBlob(_cursorIndexOfPicture);
    _entity.setPicture(_tmpPicture);
    return _entity;
  }
}
