/*
 * Implements DGEventDao over the event_data table using Room statement adapters and cursors.
 * insert, update and delete each run in a transaction. It is committed only if
 * setTransactionSuccessful is reached and is always ended in finally, so an exception rolls the
 * write back. query and getAll map columns to DGEvent fields by column name, turning SQL NULL text
 * into null strings. The country field is stored in the country_code column.
 */
package com.melteno.sta.cn.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DGEventDao_Impl implements DGEventDao {
  // The database that every statement and transaction goes through.
  private final RoomDatabase __db;

  // Each adapter pairs an SQL string from createQuery with a bind method that fills its parameters
  // from a DGEvent.
  private final EntityInsertionAdapter<DGEvent> __insertionAdapterOfDGEvent;

  private final EntityDeletionOrUpdateAdapter<DGEvent> __deletionAdapterOfDGEvent;

  private final EntityDeletionOrUpdateAdapter<DGEvent> __updateAdapterOfDGEvent;

  public DGEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDGEvent = new EntityInsertionAdapter<DGEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, which lets SQLite choose the id. For example, id
        // 0 gets a new id, while id 7 is written as 7. OR ABORT makes a constraint conflict fail
        // the statement with an exception.
        return "INSERT OR ABORT INTO `event_data` (`id`,`event_id`,`event_name`,`event_params`,`app_version`,`app_time_stamp`,`country_code`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DGEvent value) {
        // Parameter indexes are 1-based and follow the column order in the INSERT.
        stmt.bindLong(1, value.getId());
        // Null strings use bindNull because bindString does not accept null.
        if (value.getEventId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventId());
        }
        if (value.getEventName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventName());
        }
        if (value.getEventParams() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEventParams());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAppVersion());
        }
        stmt.bindLong(6, value.getAppTimeStamp());
        if (value.getCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry());
        }
      }
    };
    this.__deletionAdapterOfDGEvent = new EntityDeletionOrUpdateAdapter<DGEvent>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed event are ignored. It affects 0
        // rows if that id is absent.
        return "DELETE FROM `event_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DGEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDGEvent = new EntityDeletionOrUpdateAdapter<DGEvent>(__db) {
      @Override
      public String createQuery() {
        // Writes every column, including id. The WHERE clause uses the same id, bound as the
        // eighth parameter, so the row keeps its id.
        return "UPDATE OR ABORT `event_data` SET `id` = ?,`event_id` = ?,`event_name` = ?,`event_params` = ?,`app_version` = ?,`app_time_stamp` = ?,`country_code` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DGEvent value) {
        stmt.bindLong(1, value.getId());
        if (value.getEventId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventId());
        }
        if (value.getEventName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventName());
        }
        if (value.getEventParams() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEventParams());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAppVersion());
        }
        stmt.bindLong(6, value.getAppTimeStamp());
        if (value.getCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry());
        }
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public long insert(final DGEvent event) {
    // A Room check that must pass before this blocking write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row.
      long _result = __insertionAdapterOfDGEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final DGEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 0 or 1 for a single id.
      _total += __deletionAdapterOfDGEvent.handle(event);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DGEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The number of rows updated, 0 when no row has that id.
      _total += __updateAdapterOfDGEvent.handle(event);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DGEvent query() {
    // With no ORDER BY, whichever row SQLite yields first is the one returned.
    final String _sql = "SELECT * FROM event_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing, so a schema mismatch fails before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
      final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "event_params");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfAppTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "app_time_stamp");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final DGEvent _result;
      // An empty table gives null rather than an empty event.
      if(_cursor.moveToFirst()) {
        _result = new DGEvent();
        final long _tmpId;
        // id and app_time_stamp are read as longs with no null check.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.setEventId(_tmpEventId);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        _result.setEventName(_tmpEventName);
        final String _tmpEventParams;
        if (_cursor.isNull(_cursorIndexOfEventParams)) {
          _tmpEventParams = null;
        } else {
          _tmpEventParams = _cursor.getString(_cursorIndexOfEventParams);
        }
        _result.setEventParams(_tmpEventParams);
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        _result.setAppVersion(_tmpAppVersion);
        final long _tmpAppTimeStamp;
        _tmpAppTimeStamp = _cursor.getLong(_cursorIndexOfAppTimeStamp);
        _result.setAppTimeStamp(_tmpAppTimeStamp);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _result.setCountry(_tmpCountry);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even on an exception, closing the cursor and releasing the statement.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DGEvent> getAll() {
    final String _sql = "SELECT * FROM event_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
      final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "event_params");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfAppTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "app_time_stamp");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      // Sized to the row count to avoid growing the list.
      final List<DGEvent> _result = new ArrayList<DGEvent>(_cursor.getCount());
      // Starts before the first row, so every row is read. An empty table returns an empty list,
      // not null.
      while(_cursor.moveToNext()) {
        final DGEvent _item;
        _item = new DGEvent();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        _item.setEventName(_tmpEventName);
        final String _tmpEventParams;
        if (_cursor.isNull(_cursorIndexOfEventParams)) {
          _tmpEventParams = null;
        } else {
          _tmpEventParams = _cursor.getString(_cursorIndexOfEventParams);
        }
        _item.setEventParams(_tmpEventParams);
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        _item.setAppVersion(_tmpAppVersion);
        final long _tmpAppTimeStamp;
        _tmpAppTimeStamp = _cursor.getLong(_cursorIndexOfAppTimeStamp);
        _item.setAppTimeStamp(_tmpAppTimeStamp);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _item.setCountry(_tmpCountry);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to a string or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
