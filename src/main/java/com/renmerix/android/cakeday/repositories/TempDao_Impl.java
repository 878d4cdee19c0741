/*
 * Stores and reads `Temp` objects in the `temp` table through a RoomDatabase, one write or one
 * query per method call. Writes use an insert-or-replace batch adapter, an update adapter keyed on
 * uniqueId, and three shared statements that set replaceFlag on every row or empty the table; each
 * write runs in its own transaction that commits only if it reaches setTransactionSuccessful.
 * Reads run one of five fixed SELECTs and turn each cursor row back into a new Temp, reversing the
 * write conversions: dates as longs via DateUtility, Booleans as 0/1 integers, and SQL NULL kept
 * as Java null. The altered and replaceFlag columns together split altered rows between the two
 * retrieveItemsToReplace queries, so marking or unmarking every row moves altered rows from one of
 * those queries to the other.
 */
package com.renmerix.android.cakeday.repositories;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter and statement fields are declared with raw types, which is what the unchecked
 * warning suppression covers.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TempDao_Impl implements TempDao {
  // All adapters, shared statements, queries and transactions in this class go through this one
  // database, passed in at construction.
  private final RoomDatabase __db;

  // Binds a Temp's ten fields into an INSERT OR REPLACE, so a row that conflicts on a unique key
  // with an existing row replaces it instead of failing the batch.
  private final EntityInsertionAdapter __insertionAdapterOfTemp;

  // Binds a Temp into an UPDATE whose WHERE clause matches on uniqueId; a Temp whose uniqueId
  // matches no stored row changes nothing.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTemp;

  // Each shared statement is compiled once and handed out by acquire, so callers must release it
  // after use for it to be reused.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllItemsForReplace;

  private final SharedSQLiteStatement __preparedStmtOfUnMarkAllItemsForReplace;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTemp;

  public TempDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemp = new EntityInsertionAdapter<Temp>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the meaning of placeholders 1 to 10 in bind below;
        // reordering a column here without reordering its bind call would store values in the
        // wrong columns.
        return "INSERT OR REPLACE INTO `Temp`(`uniqueId`,`name`,`date`,`source`,`event`,`favourite`,`altered`,`type`,`replaceFlag`,`picture`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Temp value) {
        // Every nullable field is checked first so a null value is bound as SQL NULL rather than
        // passed to bindString.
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
        // DateUtility.fromDate turns the Date into a Long, and a null result is stored as NULL
        // rather than as a number.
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
        // Boolean fields are stored as integers: true binds 1, false binds 0, and null stays NULL,
        // so a Temp with favourite true gives a row that the favourite = 1 query later finds.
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
        // The Integer type is bound as a long; retrieveMyProfileEvents later selects rows whose
        // type is 1 or 2.
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getType());
        }
        final Integer _tmp_3;
        if (value.getReplaceFlag() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getReplaceFlag() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_3);
        }
        // The picture bytes go into the tenth column as a blob, or NULL when there is no picture.
        if (value.getPicture() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getPicture());
        }
      }
    };
    this.__updateAdapterOfTemp = new EntityDeletionOrUpdateAdapter<Temp>(__db) {
      @Override
      public String createQuery() {
        // Ten SET placeholders plus an eleventh for the WHERE key; OR ABORT makes a constraint
        // violation abort this statement and raise an error rather than skipping the row.
        return "UPDATE OR ABORT `Temp` SET `uniqueId` = ?,`name` = ?,`date` = ?,`source` = ?,`event` = ?,`favourite` = ?,`altered` = ?,`type` = ?,`replaceFlag` = ?,`picture` = ? WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Temp value) {
        // Placeholders 1 to 10 are bound exactly as in the insertion adapter, so both adapters
        // store a Temp in the same column format.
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
        final Integer _tmp_3;
        if (value.getReplaceFlag() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getReplaceFlag() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_3);
        }
        if (value.getPicture() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getPicture());
        }
        // The eleventh placeholder is the WHERE key; it carries the same uniqueId as the SET, so
        // the row keeps its key, and a null uniqueId matches no row because NULL never equals NULL
        // in SQL.
        if (value.getUniqueId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUniqueId());
        }
      }
    };
    // With no WHERE clause, this sets replaceFlag to 1 on every row, which moves all altered rows
    // into the result of retrieveItemsToReplaceWithNewData.
    this.__preparedStmtOfMarkAllItemsForReplace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `temp` SET replaceFlag = 1";
        return _query;
      }
    };
    // Also without a WHERE clause, this sets replaceFlag to 0 on every row, so all altered rows
    // afterwards fall into retrieveItemsToReplaceWithOldData.
    this.__preparedStmtOfUnMarkAllItemsForReplace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `temp` SET replaceFlag = 0";
        return _query;
      }
    };
    // Removes every row of the table in one statement.
    this.__preparedStmtOfDeleteTemp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `temp`";
        return _query;
      }
    };
  }

  @Override
  public Long[] insertAll(List<Temp> tempList) {
    // The whole list is inserted in one transaction, so if any row throws partway, endTransaction
    // rolls back the rows already written in this call.
    __db.beginTransaction();
    try {
      // Returns one boxed row id per list element, in list order.
      Long[] _result = __insertionAdapterOfTemp.insertAndReturnIdsArrayBox(tempList);
      // Marks the transaction for commit; if an exception skips this line, the endTransaction in
      // finally rolls the work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTemp(Temp temp) {
    __db.beginTransaction();
    try {
      // handle binds the Temp and runs the UPDATE; the count of changed rows it works out is not
      // returned to the caller.
      __updateAdapterOfTemp.handle(temp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAllItemsForReplace() {
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it goes back to the shared holder even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllItemsForReplace.acquire();
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded; a table with no rows simply changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllItemsForReplace.release(_stmt);
    }
  }

  @Override
  public void unMarkAllItemsForReplace() {
    // Same acquire, execute, commit and release order as markAllItemsForReplace, with replaceFlag
    // set to 0 instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnMarkAllItemsForReplace.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnMarkAllItemsForReplace.release(_stmt);
    }
  }

  @Override
  public void deleteTemp() {
    // Same order as the two flag updates; after a successful call every select in this class
    // returns an empty list until rows are inserted again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTemp.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTemp.release(_stmt);
    }
  }

  @Override
  public List<Temp> retrieveFavourites() {
    // Only rows storing exactly 1 match; rows whose favourite is NULL or 0 are left out, because
    // NULL = 1 is not true in SQL.
    final String _sql = "SELECT * FROM `temp` WHERE favourite = 1";
    // The query has no placeholders, so it takes zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs outside any transaction and reads whatever rows are committed when the cursor
    // is filled.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up by name and throws if the column is missing, so a schema
      // mismatch fails before any row is read.
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfFavourite = _cursor.getColumnIndexOrThrow("favourite");
      final int _cursorIndexOfAltered = _cursor.getColumnIndexOrThrow("altered");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfReplaceFlag = _cursor.getColumnIndexOrThrow("replaceFlag");
      final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
      // The list is sized from the cursor's row count; an empty result gives an empty list, never
      // null.
      final List<Temp> _result = new ArrayList<Temp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Temp _item;
        _item = new Temp();
        final String _tmpUniqueId;
        // getString returns null for a NULL column, so text fields need no separate null check.
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp;
        // The isNull check is needed because getLong returns 0 for NULL, which DateUtility.toDate
        // would otherwise treat as a real value rather than a missing date.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final Date _tmpDate;
        _tmpDate = DateUtility.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final Boolean _tmpFavourite;
        final Integer _tmp_1;
        // Integers are read back as Booleans the reverse of bind: NULL gives null, 0 gives false,
        // and any other value is true, so a stored 2 also reads as true.
        if (_cursor.isNull(_cursorIndexOfFavourite)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
        }
        if (_tmp_1 == null) {
          _tmpFavourite = null;
        } else {
          _tmpFavourite = _tmp_1 != 0;
        }
        _item.setFavourite(_tmpFavourite);
        final Boolean _tmpAltered;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAltered)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAltered);
        }
        if (_tmp_2 == null) {
          _tmpAltered = null;
        } else {
          _tmpAltered = _tmp_2 != 0;
        }
        _item.setAltered(_tmpAltered);
        final Integer _tmpType;
        // Type also needs an isNull check, since getInt would turn NULL into 0 rather than null.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final Boolean _tmpReplaceFlag;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfReplaceFlag)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfReplaceFlag);
        }
        if (_tmp_3 == null) {
          _tmpReplaceFlag = null;
        } else {
          _tmpReplaceFlag = _tmp_3 != 0;
        }
        _item.setReplaceFlag(_tmpReplaceFlag);
        final byte[] _tmpPicture;
        // getBlob returns null for a NULL picture, which setPicture then receives unchanged.
        _tmpPicture = _cursor.getBlob(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released back to its pool in finally, so both are freed
      // even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Temp> retrieveMyProfileEvents() {
    // Selects rows whose type is 1 or 2; rows with NULL type are excluded.
    final String _sql = "SELECT * FROM `temp` WHERE type IN (1,2)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfFavourite = _cursor.getColumnIndexOrThrow("favourite");
      final int _cursorIndexOfAltered = _cursor.getColumnIndexOrThrow("altered");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfReplaceFlag = _cursor.getColumnIndexOrThrow("replaceFlag");
      final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
      final List<Temp> _result = new ArrayList<Temp>(_cursor.getCount());
      // Each row is mapped exactly as in retrieveFavourites, with the same null handling for date,
      // flags, type and picture.
      while(_cursor.moveToNext()) {
        final Temp _item;
        _item = new Temp();
        final String _tmpUniqueId;
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp;
        // Guards against getLong turning a NULL date into 0, as in retrieveFavourites.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final Date _tmpDate;
        _tmpDate = DateUtility.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final Boolean _tmpFavourite;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFavourite)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
        }
        if (_tmp_1 == null) {
          _tmpFavourite = null;
        } else {
          _tmpFavourite = _tmp_1 != 0;
        }
        _item.setFavourite(_tmpFavourite);
        final Boolean _tmpAltered;
        final Integer _tmp_2;
        // altered follows the same NULL, 0, nonzero to null, false, true mapping as the other
        // flags.
        if (_cursor.isNull(_cursorIndexOfAltered)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAltered);
        }
        if (_tmp_2 == null) {
          _tmpAltered = null;
        } else {
          _tmpAltered = _tmp_2 != 0;
        }
        _item.setAltered(_tmpAltered);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final Boolean _tmpReplaceFlag;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfReplaceFlag)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfReplaceFlag);
        }
        if (_tmp_3 == null) {
          _tmpReplaceFlag = null;
        } else {
          _tmpReplaceFlag = _tmp_3 != 0;
        }
        _item.setReplaceFlag(_tmpReplaceFlag);
        final byte[] _tmpPicture;
        _tmpPicture = _cursor.getBlob(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        _result.add(_item);
      }
      // The list is in whatever order SQLite returns, since the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Temp> retrieveAltered() {
    // Selects every altered row regardless of replaceFlag, so its result is at least the union of
    // the two retrieveItemsToReplace queries.
    final String _sql = "SELECT * FROM `temp` WHERE altered = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfFavourite = _cursor.getColumnIndexOrThrow("favourite");
      final int _cursorIndexOfAltered = _cursor.getColumnIndexOrThrow("altered");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfReplaceFlag = _cursor.getColumnIndexOrThrow("replaceFlag");
      final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
      final List<Temp> _result = new ArrayList<Temp>(_cursor.getCount());
      // The row mapping is the same as in the other select methods.
      while(_cursor.moveToNext()) {
        final Temp _item;
        _item = new Temp();
        final String _tmpUniqueId;
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final Date _tmpDate;
        _tmpDate = DateUtility.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final Boolean _tmpFavourite;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFavourite)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
        }
        if (_tmp_1 == null) {
          _tmpFavourite = null;
        } else {
          _tmpFavourite = _tmp_1 != 0;
        }
        _item.setFavourite(_tmpFavourite);
        final Boolean _tmpAltered;
        final Integer _tmp_2;
        // Every row this query returns had altered stored as 1, so this reads back as true.
        if (_cursor.isNull(_cursorIndexOfAltered)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAltered);
        }
        if (_tmp_2 == null) {
          _tmpAltered = null;
        } else {
          _tmpAltered = _tmp_2 != 0;
        }
        _item.setAltered(_tmpAltered);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final Boolean _tmpReplaceFlag;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfReplaceFlag)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfReplaceFlag);
        }
        if (_tmp_3 == null) {
          _tmpReplaceFlag = null;
        } else {
          _tmpReplaceFlag = _tmp_3 != 0;
        }
        _item.setReplaceFlag(_tmpReplaceFlag);
        final byte[] _tmpPicture;
        _tmpPicture = _cursor.getBlob(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Temp> retrieveItemsToReplaceWithOldData() {
    // Altered rows whose replaceFlag is 0; right after unMarkAllItemsForReplace this is every
    // altered row with a non-null flag.
    final String _sql = "SELECT * FROM `temp` WHERE altered = 1 AND replaceFlag = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfFavourite = _cursor.getColumnIndexOrThrow("favourite");
      final int _cursorIndexOfAltered = _cursor.getColumnIndexOrThrow("altered");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfReplaceFlag = _cursor.getColumnIndexOrThrow("replaceFlag");
      final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
      final List<Temp> _result = new ArrayList<Temp>(_cursor.getCount());
      // Rows are mapped as in the other select methods.
      while(_cursor.moveToNext()) {
        final Temp _item;
        _item = new Temp();
        final String _tmpUniqueId;
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final Date _tmpDate;
        _tmpDate = DateUtility.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final Boolean _tmpFavourite;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFavourite)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
        }
        if (_tmp_1 == null) {
          _tmpFavourite = null;
        } else {
          _tmpFavourite = _tmp_1 != 0;
        }
        _item.setFavourite(_tmpFavourite);
        final Boolean _tmpAltered;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAltered)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAltered);
        }
        if (_tmp_2 == null) {
          _tmpAltered = null;
        } else {
          _tmpAltered = _tmp_2 != 0;
        }
        _item.setAltered(_tmpAltered);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final Boolean _tmpReplaceFlag;
        final Integer _tmp_3;
        // Rows here always store replaceFlag 0, so this reads back as false.
        if (_cursor.isNull(_cursorIndexOfReplaceFlag)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfReplaceFlag);
        }
        if (_tmp_3 == null) {
          _tmpReplaceFlag = null;
        } else {
          _tmpReplaceFlag = _tmp_3 != 0;
        }
        _item.setReplaceFlag(_tmpReplaceFlag);
        final byte[] _tmpPicture;
        _tmpPicture = _cursor.getBlob(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Temp> retrieveItemsToReplaceWithNewData() {
    // The other half of the altered rows, with replaceFlag 1; a row whose replaceFlag is NULL
    // matches neither this query nor retrieveItemsToReplaceWithOldData.
    final String _sql = "SELECT * FROM `temp` WHERE altered = 1 AND replaceFlag = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfFavourite = _cursor.getColumnIndexOrThrow("favourite");
      final int _cursorIndexOfAltered = _cursor.getColumnIndexOrThrow("altered");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfReplaceFlag = _cursor.getColumnIndexOrThrow("replaceFlag");
      final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("picture");
      final List<Temp> _result = new ArrayList<Temp>(_cursor.getCount());
      // Rows are mapped as in the other select methods.
      while(_cursor.moveToNext()) {
        final Temp _item;
        _item = new Temp();
        final String _tmpUniqueId;
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        _item.setUniqueId(_tmpUniqueId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        final Date _tmpDate;
        _tmpDate = DateUtility.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final Boolean _tmpFavourite;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFavourite)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
        }
        if (_tmp_1 == null) {
          _tmpFavourite = null;
        } else {
          _tmpFavourite = _tmp_1 != 0;
        }
        _item.setFavourite(_tmpFavourite);
        final Boolean _tmpAltered;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAltered)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAltered);
        }
        if (_tmp_2 == null) {
          _tmpAltered = null;
        } else {
          _tmpAltered = _tmp_2 != 0;
        }
        _item.setAltered(_tmpAltered);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final Boolean _tmpReplaceFlag;
        final Integer _tmp_3;
        // Rows here always store replaceFlag 1, so this reads back as true.
        if (_cursor.isNull(_cursorIndexOfReplaceFlag)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfReplaceFlag);
        }
        if (_tmp_3 == null) {
          _tmpReplaceFlag = null;
        } else {
          _tmpReplaceFlag = _tmp_3 != 0;
        }
        _item.setReplaceFlag(_tmpReplaceFlag);
        final byte[] _tmpPicture;
        _tmpPicture = _cursor.getBlob(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        _result.add(_item);
      }
      return _result;
    } finally {
      // As in every select here, the cursor is closed before the query is released, and both
      // happen even when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
