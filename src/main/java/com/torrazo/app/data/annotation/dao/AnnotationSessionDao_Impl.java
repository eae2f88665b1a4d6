/*
 * Maps AnnotationSession objects to rows of the annotation_session table and back, and exposes
 * each operation as a suspend-style call that takes a Continuation and completes through
 * CoroutinesRoom. Writes go either through entity adapters that bind all eight columns (insert,
 * update, delete) or through reusable compiled statements for the delete-by-id, status-update and
 * delete-all paths. Every write begins and ends its own transaction inside its callable. Reads
 * acquire a RoomSQLiteQuery and bind any arguments before the callable runs, map the cursor to
 * entities by column name, then release the query; the Flow query instead keeps its query alive
 * for repeated runs.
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

import com.torrazo.app.data.annotation.entity.AnnotationSession;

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
public final class AnnotationSessionDao_Impl implements AnnotationSessionDao {
  // Database handle shared by every adapter and statement below; each callable uses it to open
  // transactions and run queries.
  private final RoomDatabase __db;

  // Binds a whole AnnotationSession into the INSERT statement; insert and insertAll both use it,
  // and it reports the new row id.
  private final EntityInsertionAdapter<AnnotationSession> __insertionAdapterOfAnnotationSession;

  // Overwrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<AnnotationSession> __updateAdapterOfAnnotationSession;

  // Deletes by the entity's id alone; the entity's other fields are never bound.
  private final EntityDeletionOrUpdateAdapter<AnnotationSession> __deleteAdapterOfAnnotationSession;

  // Each of these three statements is compiled once and reused, so every acquire() must be paired
  // with a release(), which the write methods do in an outer finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AnnotationSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnnotationSession = new EntityInsertionAdapter<AnnotationSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity built with id 0 lets the
        // database choose its key; any other id is inserted as given. Example: id 0 is written as
        // NULL, while id 7 is written as 7 and aborts if that key is already taken.
        return "INSERT OR ABORT INTO `annotation_session` (`id`,`image_path`,`image_width`,`image_height`,`seg_model`,`status`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnnotationSession entity) {
        // Bind indexes 1 to 8 follow the column list in the INSERT text; reordering either side
        // without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        // Null strings go to bindNull rather than bindString, so a null path is stored as SQL
        // NULL.
        if (entity.getImagePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImagePath());
        }
        statement.bindLong(3, entity.getImageWidth());
        statement.bindLong(4, entity.getImageHeight());
        if (entity.getSegModel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSegModel());
        }
        statement.bindLong(6, entity.getStatus());
        statement.bindLong(7, entity.getCreatedAt());
        statement.bindLong(8, entity.getUpdatedAt());
      }
    };
    this.__updateAdapterOfAnnotationSession = new EntityDeletionOrUpdateAdapter<AnnotationSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // All eight columns are rewritten, including id set to its own value; the ninth
        // placeholder is the key in the WHERE clause.
        return "UPDATE OR ABORT `annotation_session` SET `id` = ?,`image_path` = ?,`image_width` = ?,`image_height` = ?,`seg_model` = ?,`status` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnnotationSession entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getImagePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImagePath());
        }
        statement.bindLong(3, entity.getImageWidth());
        statement.bindLong(4, entity.getImageHeight());
        if (entity.getSegModel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSegModel());
        }
        statement.bindLong(6, entity.getStatus());
        statement.bindLong(7, entity.getCreatedAt());
        statement.bindLong(8, entity.getUpdatedAt());
        // The ninth binding repeats the id for the WHERE clause. A row that does not exist is
        // simply not changed, and no error is raised.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__deleteAdapterOfAnnotationSession = new EntityDeletionOrUpdateAdapter<AnnotationSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the primary key is needed to find the row to delete.
        return "DELETE FROM `annotation_session` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnnotationSession entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same effect as the delete adapter, but it takes a bare id, so callers need no loaded
        // entity.
        final String _query = "DELETE FROM annotation_session WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder order is status, then updated_at, then id; updateStatus binds them in
        // exactly that order.
        final String _query = "UPDATE annotation_session SET status = ?, updated_at = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so running it empties the table.
        final String _query = "DELETE FROM annotation_session";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AnnotationSession session, final Continuation<? super Long> $completion) {
    // The true flag marks this as a write, so Room runs the callable in its transaction context;
    // the Long result resumes the caller's Continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, for example on an ABORT conflict, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls the insert back.
        __db.beginTransaction();
        try {
          // Returns the row id the insert produced, which is the generated key when the entity's
          // id was 0.
          final Long _result = __insertionAdapterOfAnnotationSession.insertAndReturnId(session);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<AnnotationSession> sessions, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All sessions are inserted in one transaction: one failing row rolls back the whole
          // list, and an empty list commits nothing.
          __insertionAdapterOfAnnotationSession.insert(sessions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final AnnotationSession session, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() returns the number of rows changed, which is ignored here, so an unknown id
          // completes normally without any effect.
          __updateAdapterOfAnnotationSession.handle(session);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final AnnotationSession session, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with update, deleting a session that is not stored just changes zero rows.
          __deleteAdapterOfAnnotationSession.handle(session);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final long id, final Continuation<? super AnnotationSession> $completion) {
    final String _sql = "SELECT * FROM annotation_session WHERE id = ?";
    // The query comes from Room's pool with one argument slot; it is returned to the pool in the
    // callable's finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    // The signal lets cancelling the calling coroutine also cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnnotationSession>() {
      @Override
      @Nullable
      public AnnotationSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order returned by SELECT * does not
          // matter; a missing column throws instead of silently reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "image_width");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "image_height");
          final int _cursorIndexOfSegModel = CursorUtil.getColumnIndexOrThrow(_cursor, "seg_model");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final AnnotationSession _result;
          // Only the first row is read; an empty result yields null rather than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpImagePath;
            // isNull is checked before getString so that a stored NULL comes back as a Java null
            // and not as some other value.
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final int _tmpImageWidth;
            _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
            final int _tmpImageHeight;
            _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
            final String _tmpSegModel;
            if (_cursor.isNull(_cursorIndexOfSegModel)) {
              _tmpSegModel = null;
            } else {
              _tmpSegModel = _cursor.getString(_cursorIndexOfSegModel);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The constructor arguments follow the same order as the column bindings in the
            // adapters: id, path, width, height, model, status, created, updated.
            _result = new AnnotationSession(_tmpId,_tmpImagePath,_tmpImageWidth,_tmpImageHeight,_tmpSegModel,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released back to the pool, and both happen
          // even if mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<AnnotationSession>> getAll() {
    // Newest sessions come first; the query has no arguments, hence zero slots.
    final String _sql = "SELECT * FROM annotation_session ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // Naming annotation_session makes Room re-run the callable and emit a fresh list after each
    // change to that table, so call() may run many times.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotation_session"}, new Callable<List<AnnotationSession>>() {
      @Override
      @NonNull
      public List<AnnotationSession> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "image_width");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "image_height");
          final int _cursorIndexOfSegModel = CursorUtil.getColumnIndexOrThrow(_cursor, "seg_model");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // The cursor's row count sets the initial capacity so the list does not need to grow
          // while filling.
          final List<AnnotationSession> _result = new ArrayList<AnnotationSession>(_cursor.getCount());
          // An empty table yields an empty list, never null.
          while (_cursor.moveToNext()) {
            final AnnotationSession _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final int _tmpImageWidth;
            _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
            final int _tmpImageHeight;
            _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
            final String _tmpSegModel;
            if (_cursor.isNull(_cursorIndexOfSegModel)) {
              _tmpSegModel = null;
            } else {
              _tmpSegModel = _cursor.getString(_cursorIndexOfSegModel);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new AnnotationSession(_tmpId,_tmpImagePath,_tmpImageWidth,_tmpImageHeight,_tmpSegModel,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query must stay usable for later re-runs of this
          // Flow.
          _cursor.close();
        }
      }

      // The query is released only when the callable itself is finalized, because releasing it
      // after the first run would break every later emission.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens; the outer
        // finally releases it even if the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded, so deleting an id that does not exist is not
            // reported as an error.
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
  public Object updateStatus(final long id, final int status, final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        // Example: updateStatus(5, 2, 1000) runs SET status = 2, updated_at = 1000 WHERE id = 5
        // and changes the other columns of row 5 not at all.
        _stmt.bindLong(1, status);
        _stmt.bindLong(2, updatedAt);
        _stmt.bindLong(3, id);
        try {
          __db.beginTransaction();
          try {
            // Only status and updated_at change; if no row has this id, nothing is written and the
            // call still returns normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByImagePath(final String imagePath, final Continuation<? super AnnotationSession> $completion) {
    // LIMIT 1 stops at the first match; if several rows share a path, which one is returned is not
    // fixed by this query.
    final String _sql = "SELECT * FROM annotation_session WHERE image_path = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null path is bound as NULL, and in SQL "image_path = NULL" is never true, so a null
    // argument always gives a null result even if rows have a NULL path.
    if (imagePath == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, imagePath);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnnotationSession>() {
      @Override
      @Nullable
      public AnnotationSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "image_width");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "image_height");
          final int _cursorIndexOfSegModel = CursorUtil.getColumnIndexOrThrow(_cursor, "seg_model");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final AnnotationSession _result;
          // A path with no matching row yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final int _tmpImageWidth;
            _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
            final int _tmpImageHeight;
            _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
            final String _tmpSegModel;
            if (_cursor.isNull(_cursorIndexOfSegModel)) {
              _tmpSegModel = null;
            } else {
              _tmpSegModel = _cursor.getString(_cursorIndexOfSegModel);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new AnnotationSession(_tmpId,_tmpImagePath,_tmpImageWidth,_tmpImageHeight,_tmpSegModel,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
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
  public Object getLatestSession(final Continuation<? super AnnotationSession> $completion) {
    // Returns the session with the largest created_at; rows with equal created_at have no defined
    // order among themselves.
    final String _sql = "SELECT * FROM annotation_session ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnnotationSession>() {
      @Override
      @Nullable
      public AnnotationSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "image_width");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "image_height");
          final int _cursorIndexOfSegModel = CursorUtil.getColumnIndexOrThrow(_cursor, "seg_model");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final AnnotationSession _result;
          // An empty table yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final int _tmpImageWidth;
            _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
            final int _tmpImageHeight;
            _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
            final String _tmpSegModel;
            if (_cursor.isNull(_cursorIndexOfSegModel)) {
              _tmpSegModel = null;
            } else {
              _tmpSegModel = _cursor.getString(_cursorIndexOfSegModel);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new AnnotationSession(_tmpId,_tmpImagePath,_tmpImageWidth,_tmpImageHeight,_tmpSegModel,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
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
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Nothing to bind, because the statement has no placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();

        try {
          __db.beginTransaction();
          try {
            // Removes every session row in a single transaction, so a failure leaves the table
            // unchanged.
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
    // Every column maps directly to a long, int or String, so no type converters are required.
    return Collections.emptyList();
  }
}
