/*
 * Reads and writes diary_feedback rows through Room's coroutine API: each public method wraps its
 * SQL in a Callable and passes it to CoroutinesRoom.execute, which suspends the caller until the
 * work finishes on Room's executors. The two reads bind one id into a pooled RoomSQLiteQuery and
 * map every cursor row to a DiaryFeedback. The insert uses the single EntityInsertionAdapter built
 * in the constructor and runs inside its own transaction. The only state is the database handle
 * and that adapter, both fixed at construction, so nothing carries over from one call to the next.
 */
package com.torrazo.app.data.diary.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrazo.app.data.diary.entity.DiaryFeedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiaryFeedbackDao over the `diary_feedback` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryFeedbackDao_Impl implements DiaryFeedbackDao {
  // Database that every query, transaction and adapter in this class runs against; assigned once
  // in the constructor.
  private final RoomDatabase __db;

  // Insert statement for one DiaryFeedback, built once so each insert call reuses the same
  // compiled SQL.
  private final EntityInsertionAdapter<DiaryFeedback> __insertionAdapterOfDiaryFeedback;

  public DiaryFeedbackDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The bind indexes 1 to 6 below follow the column list in createQuery one to one, so a new
    // column must be added to both in the same position.
    this.__insertionAdapterOfDiaryFeedback = new EntityInsertionAdapter<DiaryFeedback>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_feedback` (`id`,`child_id`,`report_id`,`content`,`feedback_type`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryFeedback entity) {
        // An entity built with a non-zero id, for example 42, is written with id 42, and the
        // statement aborts if row 42 already exists.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        // The nullable columns bind an explicit NULL, because passing a null Long to bindLong
        // would fail when it is unboxed.
        if (entity.getReportId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getReportId());
        }
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContent());
        }
        // feedback_type and created_at are primitives, so they are always bound as integers and
        // have no null case.
        statement.bindLong(5, entity.getFeedbackType());
        statement.bindLong(6, entity.getCreatedAt());
      }
    };
  }

  // Returns every feedback row of one child, newest created_at first. A child with no rows yields
  // an empty list, not null, and rows with equal created_at come back in no fixed order.
  @Override
  public Object getByChild(final long childId, final Continuation<? super List<DiaryFeedback>> continuation) {
    final String _sql = "SELECT * FROM diary_feedback WHERE child_id = ? ORDER BY created_at DESC";
    // acquire takes a query with one argument slot from Room's pool; the release in finally
    // returns it, so release must run exactly once per call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, childId);
    // The signal lets Room cancel the running SQLite query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction: this is a plain read on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryFeedback>>() {
      @Override
      @NonNull
      public List<DiaryFeedback> call() throws Exception {
        // false means the cursor is not copied into memory first, so rows are read straight from
        // it until it is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. A missing column throws
          // instead of silently reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_type");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The list is presized to the cursor's row count, so it does not grow while rows are
          // added.
          final List<DiaryFeedback> _result = new ArrayList<DiaryFeedback>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryFeedback _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final Long _tmpReportId;
            // report_id can be NULL. The isNull check keeps it null, where getLong alone would
            // return 0.
            if (_cursor.isNull(_cursorIndexOfReportId)) {
              _tmpReportId = null;
            } else {
              _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final int _tmpFeedbackType;
            _tmpFeedbackType = _cursor.getInt(_cursorIndexOfFeedbackType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Arguments are passed in the order of DiaryFeedback's constructor parameters, not by
            // name, so reordering those parameters breaks this line silently when the types match.
            _item = new DiaryFeedback(_tmpId,_tmpChildId,_tmpReportId,_tmpContent,_tmpFeedbackType,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing and releasing in finally means an exception during mapping still reaches the
          // caller without leaking the pooled query.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the same mapping as getByChild, but filters by report_id and sorts ascending, oldest
  // created_at first. Rows whose report_id is NULL never match, because a bound long never equals
  // NULL.
  @Override
  public Object getByReport(final long reportId, final Continuation<? super List<DiaryFeedback>> continuation) {
    final String _sql = "SELECT * FROM diary_feedback WHERE report_id = ? ORDER BY created_at";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, reportId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryFeedback>>() {
      @Override
      @NonNull
      public List<DiaryFeedback> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_type");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final List<DiaryFeedback> _result = new ArrayList<DiaryFeedback>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryFeedback _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final Long _tmpReportId;
            if (_cursor.isNull(_cursorIndexOfReportId)) {
              _tmpReportId = null;
            } else {
              _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final int _tmpFeedbackType;
            _tmpFeedbackType = _cursor.getInt(_cursorIndexOfFeedbackType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new DiaryFeedback(_tmpId,_tmpChildId,_tmpReportId,_tmpContent,_tmpFeedbackType,_tmpCreatedAt);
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

  // Inserts one row inside its own transaction and returns the row id; for an id of 0, that is the
  // id SQLite assigned.
  @Override
  public Object insert(final DiaryFeedback feedback,
      final Continuation<? super Long> continuation) {
    // true runs the work on Room's transaction executor rather than the query executor used by the
    // reads.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, for example on an id clash, setTransactionSuccessful is
        // skipped and endTransaction rolls back; the exception then resumes the caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfDiaryFeedback.insertAndReturnId(feedback);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns no type converters, since every column maps directly to a long, int, Long or String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
