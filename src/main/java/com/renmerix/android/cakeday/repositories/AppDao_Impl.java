/*
 * Implements AppDao on a RoomDatabase. Writes go through an insertion adapter that holds an INSERT
 * OR REPLACE statement. The backup-time read runs a fixed query and maps its first row to an App.
 */
package com.renmerix.android.cakeday.repositories;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renmerix.android.cakeday.models.App;

@SuppressWarnings("unchecked")
public final class AppDao_Impl implements AppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfApp;

  public AppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApp = new EntityInsertionAdapter<App>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is key and 2 is value, and bind must use the same order.
        return "INSERT OR REPLACE INTO `App`(`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, App value) {
        // Null fields are bound as SQL NULL instead of going to bindString.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
  }

  @Override
  public void update(final App app) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfApp.insert(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public App checkLastBackupTimeLocal() {
    final String _sql = "SELECT * FROM app WHERE `key` = 'LastBackupTimeLocal'";
    // The query has nothing to bind, so the statement is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result has no key or value column.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final App _result;
      // Only the first row is read; when there are no rows the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new App();
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _result.setKey(_tmpKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result.setValue(_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cleanup steps run even when mapping throws; release gives the statement back to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
