/*
 * Stores TeacherImportPhoto rows in the teacher_import_photo table through Room and reads them
 * back. Writes go through the insertion, update and deletion adapters or one of two shared
 * statements, and each write runs inside its own transaction on Room's coroutine executor. Reads
 * map each cursor row, column by column, into a new TeacherImportPhoto. getAll and getByStatus
 * return Flows that Room re-queries whenever the table changes, so any write here makes them emit
 * again. getByStatusList and getByChildAndSection run once as suspend calls. All members share the
 * one RoomDatabase passed to the constructor.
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

import com.torrazo.app.data.diary.entity.TeacherImportPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * TeacherImportPhotoDao over the `teacher_import_photo` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TeacherImportPhotoDao_Impl implements TeacherImportPhotoDao {
  // Database that every adapter, shared statement and query here runs against. It owns the
  // transactions and the invalidation tracking that the two Flows rely on.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one entity. As a SharedSQLiteStatement subclass it compiles
  // the SQL once and reuses it while no other call holds it.
  private final EntityInsertionAdapter<TeacherImportPhoto> __insertionAdapterOfTeacherImportPhoto;

  // Deletes by primary key only; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<TeacherImportPhoto> __deletionAdapterOfTeacherImportPhoto;

  // Rewrites all ten columns of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<TeacherImportPhoto> __updateAdapterOfTeacherImportPhoto;

  // Reusable statement that changes only the status column of one row. It does not touch
  // updated_at, so that column keeps its old value after a status change.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Reusable statement that empties the whole table; the SQL has no WHERE clause.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only creates the adapter and statement objects. No SQL is compiled or run until a method first
  // acquires one of them.
  public TeacherImportPhotoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeacherImportPhoto = new EntityInsertionAdapter<TeacherImportPhoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `teacher_import_photo` (`id`,`local_path`,`child_id`,`section`,`confidence`,`status`,`confirmed_child_id`,`confirmed_section`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Parameter order must match the column list in createQuery: id, local_path, child_id,
      // section, confidence, status, confirmed_child_id, confirmed_section, created_at,
      // updated_at. Each nullable field gets an explicit bindNull branch, because the typed bind
      // calls take primitives or non-null strings.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherImportPhoto entity) {
        // The id is bound as it is, even for a new row; the SQL, not this code, decides that 0
        // means a new row.
        statement.bindLong(1, entity.getId());
        if (entity.getLocalPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalPath());
        }
        if (entity.getChildId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getChildId());
        }
        if (entity.getSection() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSection());
        }
        if (entity.getConfidence() == null) {
          statement.bindNull(5);
        } else {
          // The Float is widened to double for binding and narrowed back with getFloat on read.
          // For example, 0.1f is stored as 0.10000000149011612 and read back as 0.1f.
          statement.bindDouble(5, entity.getConfidence());
        }
        // status, created_at and updated_at have no null branch and are always bound. The int
        // status is widened to long.
        statement.bindLong(6, entity.getStatus());
        if (entity.getConfirmedChildId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getConfirmedChildId());
        }
        if (entity.getConfirmedSection() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getConfirmedSection());
        }
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindLong(10, entity.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfTeacherImportPhoto = new EntityDeletionOrUpdateAdapter<TeacherImportPhoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `teacher_import_photo` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherImportPhoto entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTeacherImportPhoto = new EntityDeletionOrUpdateAdapter<TeacherImportPhoto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `teacher_import_photo` SET `id` = ?,`local_path` = ?,`child_id` = ?,`section` = ?,`confidence` = ?,`status` = ?,`confirmed_child_id` = ?,`confirmed_section` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?";
      }

      // Uses the same ten bindings as the insert, in the same order, then binds the id again as
      // parameter 11 for the WHERE clause. Setting id to its own value leaves the key unchanged.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherImportPhoto entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getLocalPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLocalPath());
        }
        if (entity.getChildId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getChildId());
        }
        if (entity.getSection() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSection());
        }
        if (entity.getConfidence() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getConfidence());
        }
        statement.bindLong(6, entity.getStatus());
        if (entity.getConfirmedChildId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getConfirmedChildId());
        }
        if (entity.getConfirmedSection() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getConfirmedSection());
        }
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindLong(10, entity.getUpdatedAt());
        statement.bindLong(11, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE teacher_import_photo SET status = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM teacher_import_photo";
        return _query;
      }
    };
  }

  // Returns a cold Flow. The query runs when the Flow is collected and again after each change to
  // the table, and each run builds a fresh list.
  @Override
  public Flow<List<TeacherImportPhoto>> getAll() {
    // The table has no shot time; rows are newest import first.
    final String _sql = "SELECT * FROM teacher_import_photo ORDER BY created_at DESC";
    // The statement stays acquired for the Flow's whole life because every re-run reuses it. It is
    // released only in finalize, not after the first run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever teacher_import_photo changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"teacher_import_photo"}, new Callable<List<TeacherImportPhoto>>() {
      @Override
      @NonNull
      public List<TeacherImportPhoto> call() throws Exception {
        // Passing false for maybeCopy means the cursor is read directly rather than copied into
        // memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so the mapping below still works
          // if SELECT * returns the columns in another order. A missing column throws instead of
          // being read from the wrong position.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfConfirmedChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_child_id");
          final int _cursorIndexOfConfirmedSection = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_section");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // The list is presized to the row count. An empty table gives an empty list, never null.
          final List<TeacherImportPhoto> _result = new ArrayList<TeacherImportPhoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherImportPhoto _item;
            final long _tmpId;
            // id is read with no null check. Each nullable column below turns SQL NULL into a Java
            // null rather than the 0 that getLong or getFloat would return for NULL.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpChildId;
            if (_cursor.isNull(_cursorIndexOfChildId)) {
              _tmpChildId = null;
            } else {
              _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            }
            final String _tmpSection;
            if (_cursor.isNull(_cursorIndexOfSection)) {
              _tmpSection = null;
            } else {
              _tmpSection = _cursor.getString(_cursorIndexOfSection);
            }
            final Float _tmpConfidence;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmpConfidence = null;
            } else {
              _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            }
            final int _tmpStatus;
            // status is read as a plain int with no null branch, matching the primitive the
            // adapters bind.
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final Long _tmpConfirmedChildId;
            if (_cursor.isNull(_cursorIndexOfConfirmedChildId)) {
              _tmpConfirmedChildId = null;
            } else {
              _tmpConfirmedChildId = _cursor.getLong(_cursorIndexOfConfirmedChildId);
            }
            final String _tmpConfirmedSection;
            if (_cursor.isNull(_cursorIndexOfConfirmedSection)) {
              _tmpConfirmedSection = null;
            } else {
              _tmpConfirmedSection = _cursor.getString(_cursorIndexOfConfirmedSection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Constructor arguments follow the column order. A new object is built per row, so an
            // emitted list does not share items with the next emission.
            _item = new TeacherImportPhoto(_tmpId,_tmpLocalPath,_tmpChildId,_tmpSection,_tmpConfidence,_tmpStatus,_tmpConfirmedChildId,_tmpConfirmedSection,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so that a mapping exception does not leak the cursor. The statement
          // is not released here because the Flow runs this callable again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query only once the callable is garbage-collected, which happens
        // after the Flow and its collectors are gone.
        _statement.release();
      }
    });
  }

  // Uses the same mapping and newest-created_at-first order as getAll, but keeps only one status.
  // For example, with rows of status 0, 1 and 1, passing 1 emits the two status-1 rows. The Flow
  // also re-runs after changes to rows of other statuses, since Room tracks the table, not
  // individual rows.
  @Override
  public Flow<List<TeacherImportPhoto>> getByStatus(final int status) {
    final String _sql = "SELECT * FROM teacher_import_photo WHERE status = ? ORDER BY created_at DESC";
    // Acquires a pooled query with one argument slot. acquire and release must stay paired; here
    // they are paired through finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The status is bound once, before the Flow exists, and every re-run uses this same value.
    _statement.bindLong(1, status);
    // The flow re-runs the query whenever teacher_import_photo changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"teacher_import_photo"}, new Callable<List<TeacherImportPhoto>>() {
      @Override
      @NonNull
      public List<TeacherImportPhoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfConfirmedChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_child_id");
          final int _cursorIndexOfConfirmedSection = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_section");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<TeacherImportPhoto> _result = new ArrayList<TeacherImportPhoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherImportPhoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpChildId;
            if (_cursor.isNull(_cursorIndexOfChildId)) {
              _tmpChildId = null;
            } else {
              _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            }
            final String _tmpSection;
            if (_cursor.isNull(_cursorIndexOfSection)) {
              _tmpSection = null;
            } else {
              _tmpSection = _cursor.getString(_cursorIndexOfSection);
            }
            final Float _tmpConfidence;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmpConfidence = null;
            } else {
              _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final Long _tmpConfirmedChildId;
            if (_cursor.isNull(_cursorIndexOfConfirmedChildId)) {
              _tmpConfirmedChildId = null;
            } else {
              _tmpConfirmedChildId = _cursor.getLong(_cursorIndexOfConfirmedChildId);
            }
            final String _tmpConfirmedSection;
            if (_cursor.isNull(_cursorIndexOfConfirmedSection)) {
              _tmpConfirmedSection = null;
            } else {
              _tmpConfirmedSection = _cursor.getString(_cursorIndexOfConfirmedSection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new TeacherImportPhoto(_tmpId,_tmpLocalPath,_tmpChildId,_tmpSection,_tmpConfidence,_tmpStatus,_tmpConfirmedChildId,_tmpConfirmedSection,_tmpCreatedAt,_tmpUpdatedAt);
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

  // One-shot suspend form of getByStatus. The query runs once and the list goes to the
  // continuation, with no later updates when the table changes.
  @Override
  public Object getByStatusList(final int status, final Continuation<? super List<TeacherImportPhoto>> continuation) {
    // Uses the same SQL as getByStatus, so both return rows in the same order for the same status.
    final String _sql = "SELECT * FROM teacher_import_photo WHERE status = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeacherImportPhoto>>() {
      @Override
      @NonNull
      public List<TeacherImportPhoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfConfirmedChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_child_id");
          final int _cursorIndexOfConfirmedSection = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_section");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<TeacherImportPhoto> _result = new ArrayList<TeacherImportPhoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherImportPhoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpChildId;
            if (_cursor.isNull(_cursorIndexOfChildId)) {
              _tmpChildId = null;
            } else {
              _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            }
            final String _tmpSection;
            if (_cursor.isNull(_cursorIndexOfSection)) {
              _tmpSection = null;
            } else {
              _tmpSection = _cursor.getString(_cursorIndexOfSection);
            }
            final Float _tmpConfidence;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmpConfidence = null;
            } else {
              _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final Long _tmpConfirmedChildId;
            if (_cursor.isNull(_cursorIndexOfConfirmedChildId)) {
              _tmpConfirmedChildId = null;
            } else {
              _tmpConfirmedChildId = _cursor.getLong(_cursorIndexOfConfirmedChildId);
            }
            final String _tmpConfirmedSection;
            if (_cursor.isNull(_cursorIndexOfConfirmedSection)) {
              _tmpConfirmedSection = null;
            } else {
              _tmpConfirmedSection = _cursor.getString(_cursorIndexOfConfirmedSection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new TeacherImportPhoto(_tmpId,_tmpLocalPath,_tmpChildId,_tmpSection,_tmpConfidence,_tmpStatus,_tmpConfirmedChildId,_tmpConfirmedSection,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, unlike the Flow queries, so the statement is released right
          // after the cursor closes, whether the mapping succeeds or throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Rows are matched on the confirmed_ columns only; child_id and section play no part. There is
  // no ORDER BY, so the list comes back in whatever order SQLite reads the rows.
  @Override
  public Object getByChildAndSection(final long childId, final String section, final Continuation<? super List<TeacherImportPhoto>> continuation) {
    // The assignment a teacher made is kept in the confirmed_ columns.
    final String _sql = "SELECT * FROM teacher_import_photo WHERE confirmed_child_id = ? AND confirmed_section = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, childId);
    // A null section binds NULL. Because = NULL is never true in SQL, a null section returns an
    // empty list.
    if (section == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, section);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeacherImportPhoto>>() {
      @Override
      @NonNull
      public List<TeacherImportPhoto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfConfirmedChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_child_id");
          final int _cursorIndexOfConfirmedSection = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmed_section");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<TeacherImportPhoto> _result = new ArrayList<TeacherImportPhoto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TeacherImportPhoto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpChildId;
            if (_cursor.isNull(_cursorIndexOfChildId)) {
              _tmpChildId = null;
            } else {
              _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            }
            final String _tmpSection;
            if (_cursor.isNull(_cursorIndexOfSection)) {
              _tmpSection = null;
            } else {
              _tmpSection = _cursor.getString(_cursorIndexOfSection);
            }
            final Float _tmpConfidence;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmpConfidence = null;
            } else {
              _tmpConfidence = _cursor.getFloat(_cursorIndexOfConfidence);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final Long _tmpConfirmedChildId;
            if (_cursor.isNull(_cursorIndexOfConfirmedChildId)) {
              _tmpConfirmedChildId = null;
            } else {
              _tmpConfirmedChildId = _cursor.getLong(_cursorIndexOfConfirmedChildId);
            }
            final String _tmpConfirmedSection;
            if (_cursor.isNull(_cursorIndexOfConfirmedSection)) {
              _tmpConfirmedSection = null;
            } else {
              _tmpConfirmedSection = _cursor.getString(_cursorIndexOfConfirmedSection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new TeacherImportPhoto(_tmpId,_tmpLocalPath,_tmpChildId,_tmpSection,_tmpConfidence,_tmpStatus,_tmpConfirmedChildId,_tmpConfirmedSection,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Passing true makes CoroutinesRoom.execute run the block on Room's transaction dispatcher. The
  // returned Long is the row id of the inserted row, which for an entity with id 0 is the one
  // SQLite generated.
  @Override
  public Object insert(final TeacherImportPhoto photo,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // endTransaction in finally commits only if setTransactionSuccessful ran. An exception
        // from the insert skips that call, the transaction rolls back, and the exception reaches
        // the caller. Room notifies the Flows after a commit.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfTeacherImportPhoto.insertAndReturnId(photo);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserts the entities one at a time inside one transaction, so a row that aborts undoes every
  // row inserted before it in the same call. An empty list commits with no change. Generated ids
  // are not returned.
  @Override
  public Object insertAll(final List<TeacherImportPhoto> photos,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTeacherImportPhoto.insert(photos);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Matches by id. An entity whose id has no row changes nothing and still returns normally. A
  // constraint clash throws out of handle and rolls the transaction back.
  @Override
  public Object update(final TeacherImportPhoto photo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfTeacherImportPhoto.handle(photo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Sets only the status of one row. For example, updateStatus(5, 2) changes row 5's status to 2
  // and leaves updated_at and every other column as they were. An unknown id changes no row and
  // raises no error.
  @Override
  public Object updateStatus(final long id, final int status, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        // Arguments are bound before the transaction opens. The compiled statement is shared, so
        // every acquire must be matched by the release in the outer finally, even when the update
        // throws.
        _stmt.bindLong(1, status);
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
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes the row with the entity's id. The rest of the entity is not compared, so a stale copy
  // still removes the current row.
  @Override
  public Object delete(final TeacherImportPhoto photo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfTeacherImportPhoto.handle(photo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes every row with one statement. Collectors of getAll and getByStatus then receive an
  // empty list.
  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    // As in updateStatus, the statement is acquired before the transaction and released after it,
    // even on failure.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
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

  // Returns no type converters, because every column binds as a long, double or string with no
  // custom type to convert.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
