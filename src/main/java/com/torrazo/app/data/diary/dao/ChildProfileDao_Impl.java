/*
 * Maps ChildProfile objects to rows of the child_profile table and back, running every operation
 * on the shared RoomDatabase through Room's coroutine helpers. The constructor builds one insert,
 * one update and one delete adapter, plus a reusable delete-all statement. The write methods run
 * these inside a transaction that commits only if the statement completes. Reads bind any id into
 * a RoomSQLiteQuery and turn each cursor row into a ChildProfile, looking up every column by name.
 * getAll returns a Flow that re-reads the table whenever it changes, while getAllList and getById
 * read once and release their query afterwards.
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

import com.torrazo.app.data.diary.entity.ChildProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * ChildProfileDao over the `child_profile` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChildProfileDao_Impl implements ChildProfileDao {
  // Database that every adapter, shared statement and query in this class runs against; the same
  // instance is handed to each adapter in the constructor.
  private final RoomDatabase __db;

  // Used by insert and insertAll; its statement overwrites any row that already has the same id.
  private final EntityInsertionAdapter<ChildProfile> __insertionAdapterOfChildProfile;

  // Deletes by primary key, so only the id of the passed profile affects which row goes.
  private final EntityDeletionOrUpdateAdapter<ChildProfile> __deletionAdapterOfChildProfile;

  // Writes every column of the passed profile over the row that has its id.
  private final EntityDeletionOrUpdateAdapter<ChildProfile> __updateAdapterOfChildProfile;

  // Holds the table-wide DELETE so deleteAll can reuse one compiled statement across calls instead
  // of preparing it each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChildProfileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChildProfile = new EntityInsertionAdapter<ChildProfile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. OR REPLACE
        // overwrites a row with the same id instead of failing.
        return "INSERT OR REPLACE INTO `child_profile` (`id`,`name`,`avatarPath`,`classroom`,`gender`,`birthday`,`enrolledDate`,`sort_order`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Parameters are bound in the order of the column list above: id, then the nullable text and
      // Long columns, then sort_order. Reordering either side would put values into the wrong
      // columns. Nullable fields get bindNull, while id and sort order are primitives and are
      // always bound as numbers. For example, a new profile with id 0 binds 0 at slot 1, which
      // nullif then turns into NULL.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChildProfile entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getAvatarPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAvatarPath());
        }
        if (entity.getClassroom() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getClassroom());
        }
        if (entity.getGender() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getGender());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getBirthday());
        }
        if (entity.getEnrolledDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getEnrolledDate());
        }
        statement.bindLong(8, entity.getSortOrder());
      }
    };
    this.__deletionAdapterOfChildProfile = new EntityDeletionOrUpdateAdapter<ChildProfile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `child_profile` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChildProfile entity) {
        // Binds the id to the single placeholder in the WHERE clause; no other field is read.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfChildProfile = new EntityDeletionOrUpdateAdapter<ChildProfile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `child_profile` SET `id` = ?,`name` = ?,`avatarPath` = ?,`classroom` = ?,`gender` = ?,`birthday` = ?,`enrolledDate` = ?,`sort_order` = ? WHERE `id` = ?";
      }

      // Slots 1 to 8 mirror the insert binding. Slot 9 binds the id a second time for the WHERE
      // clause, so the row targeted is the one whose id equals the profile's id, and that id is
      // written back unchanged.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChildProfile entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getAvatarPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAvatarPath());
        }
        if (entity.getClassroom() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getClassroom());
        }
        if (entity.getGender() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getGender());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getBirthday());
        }
        if (entity.getEnrolledDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getEnrolledDate());
        }
        statement.bindLong(8, entity.getSortOrder());
        statement.bindLong(9, entity.getId());
      }
    };
    // Takes no parameters; when executed it removes every row of child_profile at once.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM child_profile";
        return _query;
      }
    };
  }

  @Override
  public Flow<List<ChildProfile>> getAll() {
    // Sorted by sort_order, with id breaking ties. Two profiles that both have sort order 0 and
    // ids 7 and 3 therefore come out as 3, then 7.
    final String _sql = "SELECT * FROM child_profile ORDER BY sort_order ASC, id ASC";
    // Has no bind arguments. This query object is kept for the life of the flow instead of being
    // released after a run, because every emission executes it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever child_profile changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"child_profile"}, new Callable<List<ChildProfile>>() {
      @Override
      @NonNull
      public List<ChildProfile> call() throws Exception {
        // Runs once for the first emission and again after each change to child_profile. The null
        // argument passes no cancellation signal to this read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order that SELECT * returns does not matter. A
          // column that is missing throws here instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfClassroom = CursorUtil.getColumnIndexOrThrow(_cursor, "classroom");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          // Sized from the row count so the list does not grow while rows are added. An empty
          // table yields an empty list, not null.
          final List<ChildProfile> _result = new ArrayList<ChildProfile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChildProfile _item;
            final long _tmpId;
            // id and sort_order are primitives, so they are read without a null check.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            // Each nullable column is checked with isNull first, so a SQL NULL becomes a Java null
            // rather than a zero or empty value.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpClassroom;
            if (_cursor.isNull(_cursorIndexOfClassroom)) {
              _tmpClassroom = null;
            } else {
              _tmpClassroom = _cursor.getString(_cursorIndexOfClassroom);
            }
            final String _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getString(_cursorIndexOfGender);
            }
            final Long _tmpBirthday;
            if (_cursor.isNull(_cursorIndexOfBirthday)) {
              _tmpBirthday = null;
            } else {
              _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
            }
            final Long _tmpEnrolledDate;
            if (_cursor.isNull(_cursorIndexOfEnrolledDate)) {
              _tmpEnrolledDate = null;
            } else {
              _tmpEnrolledDate = _cursor.getLong(_cursorIndexOfEnrolledDate);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            // The constructor arguments follow the entity's parameter order, which has to match
            // the reads above.
            _item = new ChildProfile(_tmpId,_tmpName,_tmpAvatarPath,_tmpClassroom,_tmpGender,_tmpBirthday,_tmpEnrolledDate,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed even when a column lookup throws, so no run leaves a cursor open.
          _cursor.close();
        }
      }

      // The shared query is released only when this callable is garbage collected, because it has
      // to outlive every emission of the flow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllList(final Continuation<? super List<ChildProfile>> continuation) {
    // Same ordering as getAll, but read once and not observed.
    final String _sql = "SELECT * FROM child_profile ORDER BY sort_order ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is passed to CoroutinesRoom.execute so Room can link this read to the calling
    // coroutine's cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read that needs no transaction; the list reaches the caller through
    // the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChildProfile>>() {
      @Override
      @NonNull
      public List<ChildProfile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfClassroom = CursorUtil.getColumnIndexOrThrow(_cursor, "classroom");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          final List<ChildProfile> _result = new ArrayList<ChildProfile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChildProfile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpClassroom;
            if (_cursor.isNull(_cursorIndexOfClassroom)) {
              _tmpClassroom = null;
            } else {
              _tmpClassroom = _cursor.getString(_cursorIndexOfClassroom);
            }
            final String _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getString(_cursorIndexOfGender);
            }
            final Long _tmpBirthday;
            if (_cursor.isNull(_cursorIndexOfBirthday)) {
              _tmpBirthday = null;
            } else {
              _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
            }
            final Long _tmpEnrolledDate;
            if (_cursor.isNull(_cursorIndexOfEnrolledDate)) {
              _tmpEnrolledDate = null;
            } else {
              _tmpEnrolledDate = _cursor.getLong(_cursorIndexOfEnrolledDate);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _item = new ChildProfile(_tmpId,_tmpName,_tmpAvatarPath,_tmpClassroom,_tmpGender,_tmpBirthday,_tmpEnrolledDate,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike getAll, the query is released right after its single use, because nothing runs
          // it again.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getById(final long id, final Continuation<? super ChildProfile> continuation) {
    final String _sql = "SELECT * FROM child_profile WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The requested id fills the only placeholder; the query is built before execute so the
    // callable only has to run it.
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChildProfile>() {
      @Override
      @Nullable
      public ChildProfile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfClassroom = CursorUtil.getColumnIndexOrThrow(_cursor, "classroom");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          final ChildProfile _result;
          // Only the first row is read. When no row has this id, the method yields null, which
          // callers must be ready for.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpClassroom;
            if (_cursor.isNull(_cursorIndexOfClassroom)) {
              _tmpClassroom = null;
            } else {
              _tmpClassroom = _cursor.getString(_cursorIndexOfClassroom);
            }
            final String _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getString(_cursorIndexOfGender);
            }
            final Long _tmpBirthday;
            if (_cursor.isNull(_cursorIndexOfBirthday)) {
              _tmpBirthday = null;
            } else {
              _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
            }
            final Long _tmpEnrolledDate;
            if (_cursor.isNull(_cursorIndexOfEnrolledDate)) {
              _tmpEnrolledDate = null;
            } else {
              _tmpEnrolledDate = _cursor.getLong(_cursorIndexOfEnrolledDate);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _result = new ChildProfile(_tmpId,_tmpName,_tmpAvatarPath,_tmpClassroom,_tmpGender,_tmpBirthday,_tmpEnrolledDate,_tmpSortOrder);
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

  @Override
  public Object insert(final ChildProfile profile,
      final Continuation<? super Long> continuation) {
    // The true flag marks this block as a write. Inside it, an explicit transaction wraps the
    // insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally rolls the write back.
        __db.beginTransaction();
        try {
          // Yields the row id that SQLite stored. For a profile with id 0 this is the id SQLite
          // just chose; for any other id it is that same id, because OR REPLACE keeps it.
          final Long _result = __insertionAdapterOfChildProfile.insertAndReturnId(profile);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<ChildProfile> profiles,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All profiles go in under one transaction, so a failure part way through also undoes
          // the rows inserted before it. An empty list commits without writing anything.
          __insertionAdapterOfChildProfile.insert(profiles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final ChildProfile profile,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE for this one profile. The count of changed rows is not passed on, so
          // callers cannot tell whether a row matched.
          __updateAdapterOfChildProfile.handle(profile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final ChildProfile profile,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Matches on the profile's id alone. An id with no row deletes nothing and raises no
          // error.
          __deletionAdapterOfChildProfile.handle(profile);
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
        // The shared statement is acquired before the transaction and released in the outer
        // finally, so it is handed back whether the delete commits or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row; the returned count of deleted rows is not used.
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

  // Returns an empty list because every ChildProfile column is bound and read as a plain String,
  // long or int, so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
