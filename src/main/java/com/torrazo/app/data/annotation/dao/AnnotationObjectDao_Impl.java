/*
 * Implements AnnotationObjectDao over the annotation_object table through Room. The constructor
 * prepares one insert, one update and one delete adapter plus five shared statements. Each suspend
 * method hands a Callable to CoroutinesRoom.execute, which runs it and resumes the continuation
 * with its result. Writes open a transaction, mark it successful and end it in finally, so an
 * exception rolls the change back. Reads acquire a pooled query, map every cursor row to an
 * AnnotationObject column by column, and release the cursor and query in finally. is_selected is
 * stored as 1 or 0 throughout.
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

import com.torrazo.app.data.annotation.entity.AnnotationObject;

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
public final class AnnotationObjectDao_Impl implements AnnotationObjectDao {
  // The database that every adapter, statement and query here is bound to; transactions are opened
  // on it directly.
  private final RoomDatabase __db;

  // Insert adapter shared by insert and insertAll; its statement is compiled on first use and
  // reused after that.
  private final EntityInsertionAdapter<AnnotationObject> __insertionAdapterOfAnnotationObject;

  // Update adapter that rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<AnnotationObject> __updateAdapterOfAnnotationObject;

  // Delete adapter that matches only on id; the other fields of the passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<AnnotationObject> __deleteAdapterOfAnnotationObject;

  // Each shared statement is compiled once and handed out through acquire and release. Every
  // method binds its own arguments after acquiring and must release in finally so the statement
  // can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSelected;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSelectedBySessionId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapters and statements. No SQL is compiled until an adapter or statement is
  // first used, so building the DAO does not touch the database.
  public AnnotationObjectDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnnotationObject = new EntityInsertionAdapter<AnnotationObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an unsaved entity's id of 0 into NULL, so SQLite picks the next
        // rowid, while a nonzero id such as 5 is inserted as given. OR ABORT makes a clash with an
        // existing id throw a constraint exception instead of replacing the row.
        return "INSERT OR ABORT INTO `annotation_object` (`id`,`session_id`,`label`,`confidence`,`contour_points`,`is_selected`,`color_index`,`sort_order`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnnotationObject entity) {
        // Placeholders are 1-based and follow the column order in the INSERT text. Adding a column
        // therefore means shifting every later index in both adapters.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        // label and contour_points are the only nullable strings, and they need an explicit
        // bindNull; the other columns are bound as primitives.
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLabel());
        }
        // The float is widened to double for a REAL column. The widening is exact, so getFloat
        // later reads back the same value.
        statement.bindDouble(4, entity.getConfidence());
        if (entity.getContourPoints() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getContourPoints());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Reads treat any
        // nonzero value as true.
        final int _tmp6 = entity.isSelected() ? 1 : 0;
        statement.bindLong(6, _tmp6);
        statement.bindLong(7, entity.getColorIndex());
        statement.bindLong(8, entity.getSortOrder());
      }
    };
    this.__updateAdapterOfAnnotationObject = new EntityDeletionOrUpdateAdapter<AnnotationObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, id included, is set again. The ninth placeholder is the WHERE id, so the
        // row is located by the entity's current id. An id with no row updates nothing and raises
        // no error.
        return "UPDATE OR ABORT `annotation_object` SET `id` = ?,`session_id` = ?,`label` = ?,`confidence` = ?,`contour_points` = ?,`is_selected` = ?,`color_index` = ?,`sort_order` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnnotationObject entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLabel());
        }
        statement.bindDouble(4, entity.getConfidence());
        if (entity.getContourPoints() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getContourPoints());
        }
        final int _tmp6 = entity.isSelected() ? 1 : 0;
        statement.bindLong(6, _tmp6);
        statement.bindLong(7, entity.getColorIndex());
        statement.bindLong(8, entity.getSortOrder());
        // The id is bound a second time, this time for the WHERE clause.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__deleteAdapterOfAnnotationObject = new EntityDeletionOrUpdateAdapter<AnnotationObject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deleting a row that is already gone affects zero rows and raises no error.
        return "DELETE FROM `annotation_object` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnnotationObject entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Removes every object of one session in a single statement; only annotation_object rows are
    // affected.
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM annotation_object WHERE session_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM annotation_object WHERE id = ?";
        return _query;
      }
    };
    // Sets is_selected on one object. The caller binds 1 or 0, converted from the boolean, first
    // and the id second.
    this.__preparedStmtOfUpdateSelected = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE annotation_object SET is_selected = ? WHERE id = ?";
        return _query;
      }
    };
    // Sets the same is_selected value on every object of one session at once, for example to
    // select or clear them all.
    this.__preparedStmtOfUpdateSelectedBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE annotation_object SET is_selected = ? WHERE session_id = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so it empties the table for every session.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM annotation_object";
        return _query;
      }
    };
  }

  // Resolves to the rowid of the new row: the one SQLite picked when id was 0, otherwise the given
  // id. A clash with an existing id throws rather than returning a value.
  @Override
  public Object insert(final AnnotationObject obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The single write still runs in a transaction. endTransaction in finally rolls back
        // whenever setTransactionSuccessful was not reached, for example when the insert throws.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfAnnotationObject.insertAndReturnId(obj);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // All objects go in one transaction, so a failure on any of them, such as a duplicate id, rolls
  // back the whole list. An empty list commits without writing anything.
  @Override
  public Object insertAll(final List<AnnotationObject> objects, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAnnotationObject.insert(objects);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Matches the row by id. The Unit result does not tell whether any row was found.
  @Override
  public Object update(final AnnotationObject obj, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAnnotationObject.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes by the entity's id inside a transaction. A missing row is not reported.
  @Override
  public Object delete(final AnnotationObject obj, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deleteAdapterOfAnnotationObject.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reads one session's objects ordered by sort_order ascending. A session with no objects gives
  // an empty list, never null. Rows with equal sort_order have no defined order between them.
  @Override
  public Object getBySessionId(final long sessionId, final Continuation<? super List<AnnotationObject>> $completion) {
    final String _sql = "SELECT * FROM annotation_object WHERE session_id = ? ORDER BY sort_order ASC";
    // The query object comes from Room's shared pool. release in finally hands it back, so it must
    // not be touched after the Callable ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a read that does not need a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationObject>>() {
      @Override
      @Nullable
      public List<AnnotationObject> call() throws Exception {
        // false skips copying the cursor into memory, so rows are mapped while the cursor is still
        // open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, so the column order of SELECT *
          // does not matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfContourPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "contour_points");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_selected");
          final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          // getCount sizes the list to the number of rows up front.
          final List<AnnotationObject> _result = new ArrayList<AnnotationObject>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationObject _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpLabel;
            // label and contour_points are checked for NULL and come back as null. The primitive
            // columns are read directly, and on an Android cursor a NULL would read as 0 there.
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final float _tmpConfidence;
            // getFloat narrows the stored REAL back to float, which matches the precision the
            // value was written with.
            _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            final String _tmpContourPoints;
            if (_cursor.isNull(_cursorIndexOfContourPoints)) {
              _tmpContourPoints = null;
            } else {
              _tmpContourPoints = _cursor.getString(_cursorIndexOfContourPoints);
            }
            final boolean _tmpIsSelected;
            final int _tmp__tmpIsSelected;
            _tmp__tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected);
            // Any nonzero value reads as true: 1 gives true and 0 gives false.
            _tmpIsSelected = _tmp__tmpIsSelected != 0;
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _item = new AnnotationObject(_tmpId,_tmpSessionId,_tmpLabel,_tmpConfidence,_tmpContourPoints,_tmpIsSelected,_tmpColorIndex,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns null when no row has that id, rather than throwing.
  @Override
  public Object getById(final long id, final Continuation<? super AnnotationObject> $completion) {
    final String _sql = "SELECT * FROM annotation_object WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnnotationObject>() {
      @Override
      @Nullable
      public AnnotationObject call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfContourPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "contour_points");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_selected");
          final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          final AnnotationObject _result;
          // Only the first row is read, even if more than one matched.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final float _tmpConfidence;
            _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            final String _tmpContourPoints;
            if (_cursor.isNull(_cursorIndexOfContourPoints)) {
              _tmpContourPoints = null;
            } else {
              _tmpContourPoints = _cursor.getString(_cursorIndexOfContourPoints);
            }
            final boolean _tmpIsSelected;
            final int _tmp__tmpIsSelected;
            _tmp__tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp__tmpIsSelected != 0;
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _result = new AnnotationObject(_tmpId,_tmpSessionId,_tmpLabel,_tmpConfidence,_tmpContourPoints,_tmpIsSelected,_tmpColorIndex,_tmpSortOrder);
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

  // The statement is acquired and bound before the transaction starts and released in the outer
  // finally. That way it returns to the pool even when the delete or the transaction throws.
  @Override
  public Object deleteBySessionId(final long sessionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Binding happens right after acquire, because the statement is shared and still holds the
        // arguments from its previous use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySessionId.acquire();
        _stmt.bindLong(1, sessionId);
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
          __preparedStmtOfDeleteBySessionId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes by a bare id, unlike delete, which takes a whole entity. An id with no row removes
  // nothing and raises no error.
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

  // Unlike getBySessionId, this has no ORDER BY, so rows arrive in whatever order SQLite returns
  // them. An empty result gives an empty list.
  @Override
  public Object getSelectedBySessionId(final long sessionId, final Continuation<? super List<AnnotationObject>> $completion) {
    // is_selected = 1 matches only rows stored as exactly 1. The writes in this class only ever
    // store 1 or 0.
    final String _sql = "SELECT * FROM annotation_object WHERE session_id = ? AND is_selected = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationObject>>() {
      @Override
      @Nullable
      public List<AnnotationObject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfContourPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "contour_points");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_selected");
          final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          final List<AnnotationObject> _result = new ArrayList<AnnotationObject>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationObject _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final float _tmpConfidence;
            _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            final String _tmpContourPoints;
            if (_cursor.isNull(_cursorIndexOfContourPoints)) {
              _tmpContourPoints = null;
            } else {
              _tmpContourPoints = _cursor.getString(_cursorIndexOfContourPoints);
            }
            final boolean _tmpIsSelected;
            final int _tmp__tmpIsSelected;
            _tmp__tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp__tmpIsSelected != 0;
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _item = new AnnotationObject(_tmpId,_tmpSessionId,_tmpLabel,_tmpConfidence,_tmpContourPoints,_tmpIsSelected,_tmpColorIndex,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The boolean becomes 1 or 0 before binding. The value goes in the first placeholder and the id
  // in the second, matching the SQL.
  @Override
  public Object updateSelected(final long id, final boolean isSelected, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelected.acquire();
        final int _tmp1 = isSelected ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        _stmt.bindLong(2, id);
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
          __preparedStmtOfUpdateSelected.release(_stmt);
        }
      }
    }, $completion);
  }

  // Uses the same binding order as updateSelected, with session_id in place of id. For example,
  // false with session 7 clears the selection on every object of session 7 in one statement.
  @Override
  public Object updateSelectedBySessionId(final long sessionId, final boolean isSelected, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelectedBySessionId.acquire();
        final int _tmp1 = isSelected ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        _stmt.bindLong(2, sessionId);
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
          __preparedStmtOfUpdateSelectedBySessionId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes all rows of every session in one transaction.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Nothing is bound, because the SQL has no placeholders.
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

  // No type converters are needed, because every column maps to a primitive or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
