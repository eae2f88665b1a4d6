/*
 * Stores TeacherPhrase rows in the teacher_phrase table through Room and reads them back. Each
 * list read sorts by use_count descending and then updated_at descending, so the most used phrases
 * come first and ties go to the most recently changed one. getAll and getAllEnabled are Flows that
 * Room re-queries whenever the table changes, including after incrementUseCount. getByCategory and
 * getById run once as suspend calls. Writes go through the insert, update and delete adapters or a
 * shared increment statement, each inside its own transaction on the one RoomDatabase given to the
 * constructor.
 */
package com.torrazo.app.data.diary.dao;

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

import com.torrazo.app.data.diary.entity.TeacherPhrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * TeacherPhraseDao over the `teacher_phrase` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TeacherPhraseDao_Impl implements TeacherPhraseDao {
  // Database shared by every adapter and query here. Its invalidation tracking drives the two
  // Flows.
  private final RoomDatabase __db;

  // Compiled INSERT that is reused across calls. It writes the entity's lastModified field into
  // the updated_at column.
  private final EntityInsertionAdapter<TeacherPhrase> __insertionAdapterOfTeacherPhrase;

  // Deletes by id alone; the other fields of the passed phrase are ignored.
  private final EntityDeletionOrUpdateAdapter<TeacherPhrase> __deletionAdapterOfTeacherPhrase;

  // Rewrites all seven columns of the row whose id matches.
  private final EntityDeletionOrUpdateAdapter<TeacherPhrase> __updateAdapterOfTeacherPhrase;

  // Adds one to use_count inside SQL, so the new value comes from the stored count rather than
  // from a copy in memory.
  private final SharedSQLiteStatement __preparedStmtOfIncrementUseCount;

  public TeacherPhraseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeacherPhrase = new EntityInsertionAdapter<TeacherPhrase>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `teacher_phrase` (`id`,`category`,`content`,`enabled`,`use_count`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      // Parameter order must follow the column list: id, category, content, enabled, use_count,
      // created_at, updated_at. category and content are the only fields with a null branch.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherPhrase entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getCategory() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCategory());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContent());
        }
        // SQLite has no boolean type, so enabled is stored as 1 or 0. Reads treat any nonzero
        // value as true.
        final int _tmpEnabled = entity.getEnabled() ? 1 : 0;
        statement.bindLong(4, _tmpEnabled);
        statement.bindLong(5, entity.getUseCount());
        statement.bindLong(6, entity.getCreatedAt());
        // getLastModified supplies the updated_at column. Reads map updated_at back through the
        // LastModified index.
        statement.bindLong(7, entity.getLastModified());
      }
    };
    this.__deletionAdapterOfTeacherPhrase = new EntityDeletionOrUpdateAdapter<TeacherPhrase>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `teacher_phrase` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherPhrase entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTeacherPhrase = new EntityDeletionOrUpdateAdapter<TeacherPhrase>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `teacher_phrase` SET `id` = ?,`category` = ?,`content` = ?,`enabled` = ?,`use_count` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?";
      }

      // Uses the same seven bindings as the insert, then binds the id again as parameter 8 for the
      // WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherPhrase entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getCategory() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCategory());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContent());
        }
        final int _tmpEnabled = entity.getEnabled() ? 1 : 0;
        statement.bindLong(4, _tmpEnabled);
        statement.bindLong(5, entity.getUseCount());
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getLastModified());
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfIncrementUseCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Reading, adding and writing happen in one statement, so two increments on the same id
        // add two. For example, a count of 3 becomes 5.
        final String _query = "UPDATE teacher_phrase SET use_count = use_count + 1 WHERE id = ?";
        return _query;
      }
    };
  }

  // Emits every phrase, enabled or not, and emits again after each change to the table. For
  // example, phrases with use counts 4, 9 and 4 come out as the 9 first, then the two 4s with the
  // newer updated_at ahead.
  @Override
  public Flow<List<TeacherPhrase>> getAll() {
    final String _sql = "SELECT * FROM teacher_phrase ORDER BY use_count DESC, updated_at DESC";
    // The statement lives as long as the Flow because each re-run reuses it; finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever teacher_phrase changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"teacher_phrase"}, new Callable<List<TeacherPhrase>>() {
      @Override
      @NonNull
      public List<TeacherPhrase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The entity field is lastModified but the column is updated_at, so the lookup uses the
          // column name.
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<TeacherPhrase> _result = new ArrayList<TeacherPhrase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherPhrase _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            // Stored as an integer: 0 gives false and any other value gives true, so for example 2
            // reads as true.
            final boolean _tmpEnabled;
            final int _tmpEnabledInt;
            _tmpEnabledInt = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmpEnabledInt != 0;
            final int _tmpUseCount;
            // use_count is read as an int and the two timestamps as longs, with no null branch for
            // any of them.
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            _item = new TeacherPhrase(_tmpId,_tmpCategory,_tmpContent,_tmpEnabled,_tmpUseCount,_tmpCreatedAt,_tmpLastModified);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, but the statement stays acquired for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as getAll but filtered to enabled = 1, which is what the adapters store for true. A
  // phrase disabled through update drops out at the next emission.
  @Override
  public Flow<List<TeacherPhrase>> getAllEnabled() {
    final String _sql = "SELECT * FROM teacher_phrase WHERE enabled = 1 ORDER BY use_count DESC, updated_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever teacher_phrase changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"teacher_phrase"}, new Callable<List<TeacherPhrase>>() {
      @Override
      @NonNull
      public List<TeacherPhrase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<TeacherPhrase> _result = new ArrayList<TeacherPhrase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherPhrase _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final boolean _tmpEnabled;
            final int _tmpEnabledInt;
            _tmpEnabledInt = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmpEnabledInt != 0;
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            _item = new TeacherPhrase(_tmpId,_tmpCategory,_tmpContent,_tmpEnabled,_tmpUseCount,_tmpCreatedAt,_tmpLastModified);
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

  // One-shot read of the enabled phrases in one category, in the same use_count-then-updated_at
  // order. A null category binds NULL, which matches no row, so the list is empty.
  @Override
  public Object getByCategory(final String category, final Continuation<? super List<TeacherPhrase>> continuation) {
    final String _sql = "SELECT * FROM teacher_phrase WHERE category = ? AND enabled = 1 ORDER BY use_count DESC, updated_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (category == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, category);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeacherPhrase>>() {
      @Override
      @NonNull
      public List<TeacherPhrase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<TeacherPhrase> _result = new ArrayList<TeacherPhrase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherPhrase _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final boolean _tmpEnabled;
            final int _tmpEnabledInt;
            _tmpEnabledInt = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmpEnabledInt != 0;
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            _item = new TeacherPhrase(_tmpId,_tmpCategory,_tmpContent,_tmpEnabled,_tmpUseCount,_tmpCreatedAt,_tmpLastModified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs only once, so the statement goes back to the pool right after the
          // cursor closes.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Passes the phrase with this id to the continuation, or null when no row matches. Only the
  // first row of the cursor is read.
  @Override
  public Object getById(final long id, final Continuation<? super TeacherPhrase> continuation) {
    final String _sql = "SELECT * FROM teacher_phrase WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TeacherPhrase>() {
      @Override
      @Nullable
      public TeacherPhrase call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final TeacherPhrase _result;
          // moveToFirst is false on an empty result, and that is how the null case is chosen.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final boolean _tmpEnabled;
            final int _tmpEnabledInt;
            _tmpEnabledInt = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmpEnabledInt != 0;
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            _result = new TeacherPhrase(_tmpId,_tmpCategory,_tmpContent,_tmpEnabled,_tmpUseCount,_tmpCreatedAt,_tmpLastModified);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the row id SQLite gives the new row; for an id of 0 this is a freshly generated id. An
  // abort throws to the caller and the transaction rolls back.
  @Override
  public Object insert(final TeacherPhrase phrase,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfTeacherPhrase.insertAndReturnId(phrase);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Overwrites every column from the passed object, use_count included. An update built from an
  // older copy therefore writes back that copy's count, replacing any increments made since it was
  // read.
  @Override
  public Object update(final TeacherPhrase phrase,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfTeacherPhrase.handle(phrase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row by id. A phrase with no stored row deletes nothing and returns normally.
  @Override
  public Object delete(final TeacherPhrase phrase,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfTeacherPhrase.handle(phrase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Adds one to a single phrase's count inside a transaction; an unknown id changes no row. After
  // the commit the Flows emit again in the new order, so the phrase can move up the list.
  @Override
  public Object incrementUseCount(final long id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the transaction opens. The release in the outer finally
        // returns the shared statement even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementUseCount.acquire();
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
          __preparedStmtOfIncrementUseCount.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns no type converters, because every column maps to a long, int, boolean or string.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
