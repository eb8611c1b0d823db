/*
 * Keeps cached feature collection JSON in the compartment_cache table, with rows identified by
 * bboxKey and stamped with their fetch time, and reads it back. The two writes, purgeOlderThan and
 * upsert, are suspend calls that run inside a database transaction. all and findByBbox are
 * one-shot cancellable reads, while observeLatest and observeFresh return Flows that re-run their
 * query whenever compartment_cache changes. Every read maps cursor rows to CompartmentCacheEntity
 * the same way, keeping NULL strings as null. A row counts as fresh at exactly the observeFresh
 * threshold and is purged only when strictly below the purge threshold.
 */
package pl.velrenex.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CompartmentCacheDao_Impl implements CompartmentCacheDao {
  private final RoomDatabase __db;

  // Compiled DELETE shared across calls. purgeOlderThan acquires it, binds the threshold and
  // releases it, so repeated purges can reuse one statement.
  private final SharedSQLiteStatement __preparedStmtOfPurgeOlderThan;

  // Pairs an INSERT adapter with an UPDATE adapter. On upsert it tries the insert first and, when
  // that hits a unique-constraint conflict, runs the update instead.
  private final EntityUpsertionAdapter<CompartmentCacheEntity> __upsertionAdapterOfCompartmentCacheEntity;

  public CompartmentCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfPurgeOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Strict less-than: a row whose fetchedAtEpochMs equals the threshold survives. With
        // threshold 1000, a row at 999 is deleted and one at 1000 is kept.
        final String _query = "DELETE FROM compartment_cache WHERE fetchedAtEpochMs < ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfCompartmentCacheEntity = new EntityUpsertionAdapter<CompartmentCacheEntity>(new EntityInsertionAdapter<CompartmentCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT with no conflict clause. A clash surfaces as a constraint error, which the
        // upsertion adapter treats as the cue to fall back to the UPDATE.
        return "INSERT INTO `compartment_cache` (`bboxKey`,`featureCollectionJson`,`fetchedAtEpochMs`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CompartmentCacheEntity entity) {
        // Placeholders are 1-based and follow the column list order. Null strings are bound as SQL
        // NULL instead of being passed to bindString.
        if (entity.getBboxKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getBboxKey());
        }
        if (entity.getFeatureCollectionJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFeatureCollectionJson());
        }
        // The timestamp is a primitive long, so it needs no null branch.
        statement.bindLong(3, entity.getFetchedAtEpochMs());
      }
    }, new EntityDeletionOrUpdateAdapter<CompartmentCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Four placeholders: the first three set the new values, and the fourth selects the row by
        // its current bboxKey.
        return "UPDATE `compartment_cache` SET `bboxKey` = ?,`featureCollectionJson` = ?,`fetchedAtEpochMs` = ? WHERE `bboxKey` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CompartmentCacheEntity entity) {
        if (entity.getBboxKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getBboxKey());
        }
        if (entity.getFeatureCollectionJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFeatureCollectionJson());
        }
        statement.bindLong(3, entity.getFetchedAtEpochMs());
        // The same key fills the WHERE clause. If bboxKey is null, the comparison with NULL
        // matches no row, so nothing is updated.
        if (entity.getBboxKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getBboxKey());
        }
      }
    });
  }

  // Deletes every row fetched before thresholdEpochMs and suspends until done. The true flag tells
  // Room the callable runs in a transaction.
  @Override
  public Object purgeOlderThan(final long thresholdEpochMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The outer finally hands the statement back through release even when the delete throws,
        // so a later purge can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeOlderThan.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, thresholdEpochMs);
        try {
          // setTransactionSuccessful is reached only when the delete returns normally. An
          // exception skips it, so endTransaction rolls the delete back.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfPurgeOlderThan.release(_stmt);
        }
      }
    }, $completion);
  }

  // Inserts or updates one entity inside a transaction and suspends until it is committed. A
  // failed write leaves the table unchanged.
  @Override
  public Object upsert(final CompartmentCacheEntity cache,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfCompartmentCacheEntity.upsert(cache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Emits the most recently fetched row, or null when the table is empty, and re-emits after any
  // change to compartment_cache. With tied timestamps, which row wins is left to the database.
  @Override
  public Flow<CompartmentCacheEntity> observeLatest() {
    final String _sql = "SELECT * FROM compartment_cache ORDER BY fetchedAtEpochMs DESC LIMIT 1";
    // The query object lives as long as the flow and is released only in finalize, because each
    // re-emission runs it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"compartment_cache"}, new Callable<CompartmentCacheEntity>() {
      @Override
      @Nullable
      public CompartmentCacheEntity call() throws Exception {
        // Column indexes are looked up by name on every run, so a missing column throws rather
        // than reading the wrong field.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBboxKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxKey");
          final int _cursorIndexOfFeatureCollectionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "featureCollectionJson");
          final int _cursorIndexOfFetchedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtEpochMs");
          final CompartmentCacheEntity _result;
          // Only the first row is read, and LIMIT 1 already caps the result at one.
          if (_cursor.moveToFirst()) {
            final String _tmpBboxKey;
            if (_cursor.isNull(_cursorIndexOfBboxKey)) {
              _tmpBboxKey = null;
            } else {
              _tmpBboxKey = _cursor.getString(_cursorIndexOfBboxKey);
            }
            final String _tmpFeatureCollectionJson;
            if (_cursor.isNull(_cursorIndexOfFeatureCollectionJson)) {
              _tmpFeatureCollectionJson = null;
            } else {
              _tmpFeatureCollectionJson = _cursor.getString(_cursorIndexOfFeatureCollectionJson);
            }
            final long _tmpFetchedAtEpochMs;
            _tmpFetchedAtEpochMs = _cursor.getLong(_cursorIndexOfFetchedAtEpochMs);
            _result = new CompartmentCacheEntity(_tmpBboxKey,_tmpFeatureCollectionJson,_tmpFetchedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits all rows with fetchedAtEpochMs at or above threshold, re-running on each table change.
  // The threshold is bound once when the flow is built, so it does not advance as time passes.
  // Callers wanting a moving window must request a new flow.
  @Override
  public Flow<List<CompartmentCacheEntity>> observeFresh(final long threshold) {
    final String _sql = "SELECT * FROM compartment_cache WHERE fetchedAtEpochMs >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threshold);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"compartment_cache"}, new Callable<List<CompartmentCacheEntity>>() {
      @Override
      @NonNull
      public List<CompartmentCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBboxKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxKey");
          final int _cursorIndexOfFeatureCollectionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "featureCollectionJson");
          final int _cursorIndexOfFetchedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtEpochMs");
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<CompartmentCacheEntity> _result = new ArrayList<CompartmentCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CompartmentCacheEntity _item;
            final String _tmpBboxKey;
            if (_cursor.isNull(_cursorIndexOfBboxKey)) {
              _tmpBboxKey = null;
            } else {
              _tmpBboxKey = _cursor.getString(_cursorIndexOfBboxKey);
            }
            final String _tmpFeatureCollectionJson;
            if (_cursor.isNull(_cursorIndexOfFeatureCollectionJson)) {
              _tmpFeatureCollectionJson = null;
            } else {
              _tmpFeatureCollectionJson = _cursor.getString(_cursorIndexOfFeatureCollectionJson);
            }
            final long _tmpFetchedAtEpochMs;
            _tmpFetchedAtEpochMs = _cursor.getLong(_cursorIndexOfFetchedAtEpochMs);
            _item = new CompartmentCacheEntity(_tmpBboxKey,_tmpFeatureCollectionJson,_tmpFetchedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of the whole table. The cancellation signal lets Room abort the query if the
  // calling coroutine is cancelled.
  @Override
  public Object all(
      final Continuation<? super List<CompartmentCacheEntity>> $completion) {
    final String _sql = "SELECT * FROM compartment_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CompartmentCacheEntity>>() {
      @Override
      @NonNull
      public List<CompartmentCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBboxKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxKey");
          final int _cursorIndexOfFeatureCollectionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "featureCollectionJson");
          final int _cursorIndexOfFetchedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtEpochMs");
          final List<CompartmentCacheEntity> _result = new ArrayList<CompartmentCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CompartmentCacheEntity _item;
            final String _tmpBboxKey;
            if (_cursor.isNull(_cursorIndexOfBboxKey)) {
              _tmpBboxKey = null;
            } else {
              _tmpBboxKey = _cursor.getString(_cursorIndexOfBboxKey);
            }
            final String _tmpFeatureCollectionJson;
            if (_cursor.isNull(_cursorIndexOfFeatureCollectionJson)) {
              _tmpFeatureCollectionJson = null;
            } else {
              _tmpFeatureCollectionJson = _cursor.getString(_cursorIndexOfFeatureCollectionJson);
            }
            final long _tmpFetchedAtEpochMs;
            _tmpFetchedAtEpochMs = _cursor.getLong(_cursorIndexOfFetchedAtEpochMs);
            _item = new CompartmentCacheEntity(_tmpBboxKey,_tmpFeatureCollectionJson,_tmpFetchedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the flow queries, the statement is released right after its single run because
          // it is never executed again.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the row whose bboxKey equals the argument, or null when none matches.
  @Override
  public Object findByBbox(final String bboxKey,
      final Continuation<? super CompartmentCacheEntity> $completion) {
    final String _sql = "SELECT * FROM compartment_cache WHERE bboxKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds SQL NULL, and bboxKey = NULL is never true, so a null argument always
    // produces a null result.
    if (bboxKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bboxKey);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CompartmentCacheEntity>() {
      @Override
      @Nullable
      public CompartmentCacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBboxKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bboxKey");
          final int _cursorIndexOfFeatureCollectionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "featureCollectionJson");
          final int _cursorIndexOfFetchedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtEpochMs");
          final CompartmentCacheEntity _result;
          // If several rows matched, only the first is mapped and the rest are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpBboxKey;
            if (_cursor.isNull(_cursorIndexOfBboxKey)) {
              _tmpBboxKey = null;
            } else {
              _tmpBboxKey = _cursor.getString(_cursorIndexOfBboxKey);
            }
            final String _tmpFeatureCollectionJson;
            if (_cursor.isNull(_cursorIndexOfFeatureCollectionJson)) {
              _tmpFeatureCollectionJson = null;
            } else {
              _tmpFeatureCollectionJson = _cursor.getString(_cursorIndexOfFeatureCollectionJson);
            }
            final long _tmpFetchedAtEpochMs;
            _tmpFetchedAtEpochMs = _cursor.getLong(_cursorIndexOfFetchedAtEpochMs);
            _result = new CompartmentCacheEntity(_tmpBboxKey,_tmpFeatureCollectionJson,_tmpFetchedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed, since every column maps straight to a String or a long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
