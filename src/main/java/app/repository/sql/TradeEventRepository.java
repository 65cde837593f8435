/*
 * Stores and reads trade and event rows through Room, wrapping each operation in an RxJava
 * Completable or Single that does no database work until it is subscribed. The constructor
 * prepares insertion adapters and reusable update and delete statements that the write methods
 * share; each write acquires its statement, binds arguments, runs inside a transaction and
 * releases the statement in finally. Reads bind their argument when the method is called, run the
 * query on subscription and map each cursor row to a fresh entity. The trade and event paths
 * mirror each other table for table.
 */
package app.repository.sql;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import ir.zendelio.android.repository.DbRepository;
import ir.zendelio.android.repository.DbRepository.EventEntity;
import ir.zendelio.android.repository.DbRepository.TradeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TradeEventRepository implements DbRepository.RepositoryDao {
  /**
   * Shared by every adapter and statement below; all transactions begin and end on it.
   */
  private final RoomDatabase database;

  /**
   * Turns a TradeEntity into one INSERT on the trade table; used only by insertTrade.
   */
  private final EntityInsertionAdapter<TradeEntity> tradeInsertAdapter;

  private final EntityInsertionAdapter<EventEntity> eventInsertAdapter;

  /**
   * Each SharedSQLiteStatement hands out one reusable compiled statement per acquire/release pair;
   * these four are used only by the matching update and delete methods.
   */
  private final SharedSQLiteStatement tradeUpdateStatement;

  private final SharedSQLiteStatement eventUpdateStatement;

  private final SharedSQLiteStatement tradeDeleteStatement;

  private final SharedSQLiteStatement eventDeleteStatement;

  public TradeEventRepository(final RoomDatabase database) {
    this.database = database;
    this.tradeInsertAdapter = new EntityInsertionAdapter<TradeEntity>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so the enclosing transaction is never
        // marked successful and rolls back. nullif turns a key of 0 into NULL, so an entity whose
        // tradeId was never set is inserted with a NULL key instead of 0.
        return "INSERT OR ABORT INTO `trade` (`trade_id`,`id`,`object`,`createdTime`,`lastModifiedTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TradeEntity value) {
        // Bind order must match the column list in createQuery: trade_id, id, object, createdTime,
        // lastModifiedTime. The two int fields are bound directly; the three nullable fields get
        // bindNull when unset.
        stmt.bindLong(1, value.tradeId);
        stmt.bindLong(2, value.targetId);
        if (value.objectName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.objectName);
        }

        if (value.createdTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.createdTime);
        }

        if (value.lastModifiedTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.lastModifiedTime);
        }
      }
    };
    this.eventInsertAdapter = new EntityInsertionAdapter<EventEntity>(database) {
      @Override
      public String createQuery() {
        // Same insert shape as the trade adapter, against the event table with event_id first, so
        // a zero eventId is likewise sent as NULL.
        return "INSERT OR ABORT INTO `event` (`event_id`,`id`,`object`,`createdTime`,`lastModifiedTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.eventId);
        stmt.bindLong(2, value.targetId);
        if (value.objectName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.objectName);
        }

        if (value.createdTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.createdTime);
        }

        if (value.lastModifiedTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.lastModifiedTime);
        }
      }
    };
    // Matches rows by the id column, not trade_id, so one call updates every trade row sharing
    // that id.
    this.tradeUpdateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE trade SET object = ? WHERE id = ?";
        return _query;
      }
    };
    this.eventUpdateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE event SET object = ? WHERE id = ?";
        return _query;
      }
    };
    // Deletes every trade row whose id column matches, not a single trade_id.
    this.tradeDeleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trade WHERE id = ?";
        return _query;
      }
    };
    this.eventDeleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event WHERE id = ?";
        return _query;
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverterClasses() {
    return Collections.emptyList();
  }

  @Override
  public Completable insertTrade(final TradeEntity trade) {
    // fromCallable defers the insert until subscription; each subscribe runs it again, and a
    // thrown exception reaches the subscriber as onError.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // discards the change.
        database.beginTransaction();
        try {
          tradeInsertAdapter.insert(trade);
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
        return null;
      }
    });
  }

  @Override
  public Completable insertEvent(final EventEntity event) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          eventInsertAdapter.insert(event);
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
        return null;
      }
    });
  }

  @Override
  public Single<Integer> updateTradeObject(final int id, final String object) {
    // Emits the number of rows changed; 0 means no trade row has that id.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Binding happens before beginTransaction; release must run after endTransaction in
        // finally, or the shared statement stays marked in use.
        final SupportSQLiteStatement stmt = tradeUpdateStatement.acquire();
        // A null object is stored as SQL NULL rather than passed to bindString.
        if (object == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, object);
        }
        stmt.bindLong(2, id);
        database.beginTransaction();
        try {
          final Integer _result = stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          tradeUpdateStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> updateEventObject(final int id, final String object) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement stmt = eventUpdateStatement.acquire();
        if (object == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, object);
        }
        stmt.bindLong(2, id);
        database.beginTransaction();
        try {
          final Integer _result = stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          eventUpdateStatement.release(stmt);
        }
      }
    });
  }

  /**
   * Emits how many event rows with this id were removed, 0 when none matched, so a repeated delete
   * of the same id emits 0.
   */
  @Override
  public Single<Integer> deleteEvent(final int id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement stmt = eventDeleteStatement.acquire();
        stmt.bindLong(1, id);
        database.beginTransaction();
        try {
          final Integer _result = stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          eventDeleteStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> deleteTrade(final int id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement stmt = tradeDeleteStatement.acquire();
        stmt.bindLong(1, id);
        database.beginTransaction();
        try {
          final Integer _result = stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          tradeDeleteStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Single<List<EventEntity>> queryEvents(final int page) {
    // In SQLite, LIMIT a, b means skip a rows and return at most b, so pages are zero-based blocks
    // of 20 ordered by event_id: page 0 gives rows 1 to 20, page 2 skips 40 and gives rows 41 to
    // 60. A page past the end yields an empty list.
    final String _sql = "SELECT * FROM event ORDER BY event_id ASC LIMIT ? * 20, 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The page is bound now, at call time, so every subscription to the returned Single reruns the
    // query for this same page.
    _statement.bindLong(_argIndex, page);
    return RxRoom.createSingle(new Callable<List<EventEntity>>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public List<EventEntity> call() throws Exception {
        // Runs afresh on each subscription; the cursor is closed in finally even when a column
        // lookup or read throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if the result lacks an expected column, so a schema
          // mismatch surfaces as onError instead of misread data.
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfObjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
          // getCount presizes the list to the page's row count, at most 20.
          final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EventEntity _item;
            _item = new EventEntity();
            _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
            _item.targetId = _cursor.getInt(_cursorIndexOfTargetId);
            // Nullable columns are checked with isNull first because getLong on a NULL column
            // returns 0, which would be indistinguishable from a real zero time.
            if (_cursor.isNull(_cursorIndexOfObjectName)) {
              _item.objectName = null;
            } else {
              _item.objectName = _cursor.getString(_cursorIndexOfObjectName);
            }
            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
              _item.createdTime = null;
            } else {
              _item.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            }
            if (_cursor.isNull(_cursorIndexOfLastModifiedTime)) {
              _item.lastModifiedTime = null;
            } else {
              _item.lastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<List<TradeEntity>> queryTrades(final int page) {
    // Same paging as queryEvents, ordered by trade_id: page 1 skips 20 rows and returns rows 21 to
    // 40.
    final String _sql = "SELECT * FROM trade ORDER BY trade_id ASC LIMIT ? * 20, 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, page);
    return RxRoom.createSingle(new Callable<List<TradeEntity>>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public List<TradeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfObjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTime");
          final List<TradeEntity> _result = new ArrayList<TradeEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TradeEntity _item;
            _item = new TradeEntity();
            _item.tradeId = _cursor.getInt(_cursorIndexOfTradeId);
            _item.targetId = _cursor.getInt(_cursorIndexOfTargetId);
            if (_cursor.isNull(_cursorIndexOfObjectName)) {
              _item.objectName = null;
            } else {
              _item.objectName = _cursor.getString(_cursorIndexOfObjectName);
            }
            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
              _item.createdTime = null;
            } else {
              _item.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            }
            if (_cursor.isNull(_cursorIndexOfLastModifiedTime)) {
              _item.lastModifiedTime = null;
            } else {
              _item.lastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<Boolean> queryEventExists(final int id) {
    // EXISTS yields a single row holding 1 if any event has this id and 0 otherwise.
    final String _sql = "SELECT EXISTS (SELECT event_id FROM event WHERE id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<Boolean>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          // Any non-zero value maps to true: 1 gives true, 0 gives false.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing row or NULL value becomes
          // EmptyResultSetException, delivered as onError.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<Boolean> queryTradeExists(final int id) {
    // Checks the trade table the same way, matching the id column rather than trade_id.
    final String _sql = "SELECT EXISTS (SELECT trade_id FROM trade WHERE id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<Boolean>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
