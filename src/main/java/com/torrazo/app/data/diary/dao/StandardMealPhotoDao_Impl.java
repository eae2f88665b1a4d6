/*
 * Stores and serves standard meal photos in standard_meal_photo for coroutine and Flow callers.
 * Inserts go through an adapter that binds all five fields, single deletes through one that binds
 * only the id, and clearing the table through one reusable statement, each write committing its
 * own transaction. getAll returns a Flow that keeps its query object for the Flow's lifetime.
 * getByMealType runs once and frees its query right after reading. Both reads map rows the same
 * way and order them by updated_at, newest first.
 */
package com.torrazo.app.data.diary.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrazo.app.data.diary.entity.StandardMealPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * StandardMealPhotoDao over the `standard_meal_photo` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StandardMealPhotoDao_Impl implements StandardMealPhotoDao {
  // The adapters, the shared delete-all statement and every query below all use this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StandardMealPhoto> __insertionAdapterOfStandardMealPhoto;

  // Only the id is bound, so the other fields of the passed photo never affect which row is
  // deleted.
  private final EntityDeletionOrUpdateAdapter<StandardMealPhoto> __deletionAdapterOfStandardMealPhoto;

  // Kept as a field so the same DELETE statement is reused across deleteAll calls, and each
  // acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StandardMealPhotoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStandardMealPhoto = new EntityInsertionAdapter<StandardMealPhoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `standard_meal_photo` (`id`,`meal_type`,`meal_name`,`photo_path`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      // Placeholders follow the column order in createQuery. Through nullif, a photo with id 0
      // gets a new id, while id 12 is kept as 12.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StandardMealPhoto entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMealType());
        // Meal name and photo path may be null and are then written as SQL NULL. Meal type and
        // updated_at are primitives and are always numeric.
        if (entity.getMealName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMealName());
        }
        if (entity.getPhotoPath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhotoPath());
        }
        // updated_at drives the newest-first order of both reads, and photos with equal values
        // come back in no defined order.
        statement.bindLong(5, entity.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfStandardMealPhoto = new EntityDeletionOrUpdateAdapter<StandardMealPhoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `standard_meal_photo` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StandardMealPhoto entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM standard_meal_photo";
        return _query;
      }
    };
  }

  @Override
  public Flow<List<StandardMealPhoto>> getAll() {
    // standard_meal_photo keeps only updated_at, so newest first goes by it.
    final String _sql = "SELECT * FROM standard_meal_photo ORDER BY updated_at DESC";
    // The count is 0 because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever standard_meal_photo changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"standard_meal_photo"}, new Callable<List<StandardMealPhoto>>() {
      @Override
      @NonNull
      public List<StandardMealPhoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMealType = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_type");
          final int _cursorIndexOfMealName = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_name");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // getCount presizes the list, and an empty table yields an empty list, never null.
          final List<StandardMealPhoto> _result = new ArrayList<StandardMealPhoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StandardMealPhoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpMealType;
            _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
            final String _tmpMealName;
            if (_cursor.isNull(_cursorIndexOfMealName)) {
              _tmpMealName = null;
            } else {
              _tmpMealName = _cursor.getString(_cursorIndexOfMealName);
            }
            final String _tmpPhotoPath;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmpPhotoPath = null;
            } else {
              _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new StandardMealPhoto(_tmpId,_tmpMealType,_tmpMealName,_tmpPhotoPath,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released here rather than in call's finally, because the Flow runs call again
      // after each table change and needs the same query every time. It is freed only when this
      // callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every photo of the given meal type, or an empty list when none match. It runs once per
  // call with a cancellation signal.
  @Override
  public Object getByMealType(final int mealType, final Continuation<? super List<StandardMealPhoto>> continuation) {
    // The table has no side-view flag; rows are newest first.
    final String _sql = "SELECT * FROM standard_meal_photo WHERE meal_type = ? ORDER BY updated_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, mealType);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read runs without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StandardMealPhoto>>() {
      @Override
      @NonNull
      public List<StandardMealPhoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMealType = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_type");
          final int _cursorIndexOfMealName = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_name");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<StandardMealPhoto> _result = new ArrayList<StandardMealPhoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StandardMealPhoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpMealType;
            _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
            final String _tmpMealName;
            if (_cursor.isNull(_cursorIndexOfMealName)) {
              _tmpMealName = null;
            } else {
              _tmpMealName = _cursor.getString(_cursorIndexOfMealName);
            }
            final String _tmpPhotoPath;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmpPhotoPath = null;
            } else {
              _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new StandardMealPhoto(_tmpId,_tmpMealType,_tmpMealName,_tmpPhotoPath,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike in getAll, this query is used once, so it goes back to the pool as soon as the
          // rows are mapped.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the row id of the inserted photo. An abort on a clash rolls back and reaches the
  // caller as an exception.
  @Override
  public Object insert(final StandardMealPhoto photo,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfStandardMealPhoto.insertAndReturnId(photo);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // All photos are inserted under one transaction. If any row aborts, setTransactionSuccessful is
  // skipped and endTransaction rolls back the rows already written. An empty list inserts nothing
  // and returns normally.
  @Override
  public Object insertAll(final List<StandardMealPhoto> photos,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfStandardMealPhoto.insert(photos);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row whose id matches the photo's id. When no row matches, nothing is deleted and
  // nothing is thrown.
  @Override
  public Object delete(final StandardMealPhoto photo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfStandardMealPhoto.handle(photo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released in the outer
        // finally, so it goes back to the shared holder even when the delete or the commit throws.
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
    }, continuation);
  }

  // The list is empty because all five columns map to primitives or Strings.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
