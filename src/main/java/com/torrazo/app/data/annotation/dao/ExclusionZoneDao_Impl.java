/*
 * Stores and reads circular exclusion zones through a Room database handle. Each zone is a centre
 * point, a radius and a creation time tied to a session id. The constructor builds three entity
 * adapters and three shared delete statements once, and every DAO method reuses them. Each write
 * goes through CoroutinesRoom.execute and wraps its statement in begin, mark-successful and end,
 * so an exception before the mark rolls the change back. The two reads bind a pooled
 * RoomSQLiteQuery, map cursor rows to ExclusionZone by column name, and release both cursor and
 * query when done.
 */
package com.torrazo.app.data.annotation.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrazo.app.data.annotation.entity.ExclusionZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation in the generated form, written against the schema that
 * AnnotationDatabase_Impl creates (tables annotation_session, annotation_object, exclusion_zone
 * with snake_case columns); the @Query text on the interface names the entity fields instead.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExclusionZoneDao_Impl implements ExclusionZoneDao {
  // The one database handle that every adapter and shared statement below is built on, so all SQL
  // in this class runs against it.
  private final RoomDatabase __db;

  // Holds the single compiled INSERT that both insert and insertAll use.
  private final EntityInsertionAdapter<ExclusionZone> __insertionAdapterOfExclusionZone;

  private final EntityDeletionOrUpdateAdapter<ExclusionZone> __updateAdapterOfExclusionZone;

  private final EntityDeletionOrUpdateAdapter<ExclusionZone> __deleteAdapterOfExclusionZone;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ExclusionZoneDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExclusionZone = new EntityInsertionAdapter<ExclusionZone>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL and writes any other id as given, so id 0 lands
        // as NULL and SQLite can assign the key, while id 12 lands as 12. OR ABORT makes a clash
        // on an existing key throw, and that exception ends the surrounding transaction without a
        // commit.
        return "INSERT OR ABORT INTO `exclusion_zone` (`id`,`session_id`,`center_x`,`center_y`,`radius`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ExclusionZone entity) {
        // The bind indexes follow the column order in the INSERT text, so reordering one without
        // the other writes fields into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        // The centre and radius are bound as doubles but read back with getFloat, so they
        // round-trip as float values.
        statement.bindDouble(3, entity.getCenterX());
        statement.bindDouble(4, entity.getCenterY());
        statement.bindDouble(5, entity.getRadius());
        statement.bindLong(6, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfExclusionZone = new EntityDeletionOrUpdateAdapter<ExclusionZone>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id appears twice: slots 1 to 6 carry the new values and slot 7 is the WHERE key, so
        // the row is matched by the zone's current id.
        return "UPDATE OR ABORT `exclusion_zone` SET `id` = ?,`session_id` = ?,`center_x` = ?,`center_y` = ?,`radius` = ?,`created_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ExclusionZone entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        statement.bindDouble(3, entity.getCenterX());
        statement.bindDouble(4, entity.getCenterY());
        statement.bindDouble(5, entity.getRadius());
        statement.bindLong(6, entity.getCreatedAt());
        // If no row has this id, the UPDATE matches nothing and changes nothing, and no error is
        // raised.
        statement.bindLong(7, entity.getId());
      }
    };
    this.__deleteAdapterOfExclusionZone = new EntityDeletionOrUpdateAdapter<ExclusionZone>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The match is on id alone, so the other fields of the passed zone play no part in what
        // gets deleted.
        return "DELETE FROM `exclusion_zone` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ExclusionZone entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // A shared statement keeps one compiled statement that acquire hands out and release takes
    // back, which is why each delete method below releases it in a finally.
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM exclusion_zone WHERE session_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM exclusion_zone WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM exclusion_zone";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ExclusionZone zone, final Continuation<? super Long> $completion) {
    // The true flag sends the callable to Room's transaction dispatcher, and whatever the callable
    // returns becomes the result of the suspend call.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the new row id, which for an id-0 zone is the key the table
          // assigned.
          final Long _result = __insertionAdapterOfExclusionZone.insertAndReturnId(zone);
          // Marking success before the return is what makes endTransaction commit. If the insert
          // throws, this line is skipped and endTransaction rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<ExclusionZone> zones, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All zones go in under one transaction, so one row that aborts leaves none of the list
          // stored. An empty list inserts nothing and still commits.
          __insertionAdapterOfExclusionZone.insert(zones);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ExclusionZone zone, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle reports how many rows it changed, but that count is not passed back to the
          // caller.
          __updateAdapterOfExclusionZone.handle(zone);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ExclusionZone zone, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deleteAdapterOfExclusionZone.handle(zone);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getBySessionId(final long sessionId, final Continuation<? super List<ExclusionZone>> $completion) {
    // Rows come back oldest first by created_at, and SQL leaves the order of equal timestamps
    // open.
    final String _sql = "SELECT * FROM exclusion_zone WHERE session_id = ? ORDER BY created_at ASC";
    // acquire takes a query from Room's pool, sized for one argument. The finally below hands it
    // back after the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExclusionZone>>() {
      @Override
      @Nullable
      public List<ExclusionZone> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws if a column is absent rather than letting a wrong column be read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "center_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "center_y");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The list is sized from the row count up front. When no rows match, the result is an
          // empty list, not null.
          final List<ExclusionZone> _result = new ArrayList<ExclusionZone>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExclusionZone _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final float _tmpCenterX;
            _tmpCenterX = _cursor.getFloat(_cursorIndexOfCenterX);
            final float _tmpCenterY;
            _tmpCenterY = _cursor.getFloat(_cursorIndexOfCenterY);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Values go to the constructor in the order id, session id, centre x, centre y,
            // radius, created at.
            _item = new ExclusionZone(_tmpId,_tmpSessionId,_tmpCenterX,_tmpCenterY,_tmpRadius,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both closes run even when a row fails to map, so neither the cursor nor the pooled
          // query is left open.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final long id, final Continuation<? super ExclusionZone> $completion) {
    final String _sql = "SELECT * FROM exclusion_zone WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ExclusionZone>() {
      @Override
      @Nullable
      public ExclusionZone call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "center_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "center_y");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final ExclusionZone _result;
          // Only the first row is read, and when no row matches the id the result is null rather
          // than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final float _tmpCenterX;
            _tmpCenterX = _cursor.getFloat(_cursorIndexOfCenterX);
            final float _tmpCenterY;
            _tmpCenterY = _cursor.getFloat(_cursorIndexOfCenterY);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new ExclusionZone(_tmpId,_tmpSessionId,_tmpCenterX,_tmpCenterY,_tmpRadius,_tmpCreatedAt);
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

  @Override
  public Object deleteBySessionId(final long sessionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound outside the transaction and returned in the outer
        // finally, so it goes back even if begin or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySessionId.acquire();
        _stmt.bindLong(1, sessionId);
        try {
          __db.beginTransaction();
          try {
            // One statement removes every zone of the session. A session with no zones deletes
            // nothing and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteBySessionId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            // An id with no row removes nothing and raises no error, and the affected-row count is
            // dropped.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This is the only delete with nothing to bind, since its statement clears every row of
        // exclusion_zone.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();

        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps directly to a long or a float, so no type
    // converters are involved.
    return Collections.emptyList();
  }
}
