/*
 * Maps DiaryActivity objects to rows of the diary_activity table and back, running every operation
 * on the shared RoomDatabase through Room's coroutine helpers. The constructor builds an insert,
 * an update and a delete adapter. Each write method runs one of them inside a transaction that
 * commits only if the statement completes. The two reads select activities either for one child
 * within a time window or for one report, sorted by start_time. Each read binds its arguments into
 * a RoomSQLiteQuery, turns the cursor rows into DiaryActivity objects and releases the query once
 * it is done.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrazo.app.data.diary.entity.DiaryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiaryActivityDao over the `diary_activity` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryActivityDao_Impl implements DiaryActivityDao {
  // Database that all three adapters and both queries run against; the constructor passes it to
  // each adapter.
  private final RoomDatabase __db;

  // Used by insert and insertAll. A clash makes the write throw instead of replacing the existing
  // row.
  private final EntityInsertionAdapter<DiaryActivity> __insertionAdapterOfDiaryActivity;

  // Deletes by primary key, so only the activity's id decides which row is removed.
  private final EntityDeletionOrUpdateAdapter<DiaryActivity> __deletionAdapterOfDiaryActivity;

  // Overwrites every column of the row whose id equals the activity's id.
  private final EntityDeletionOrUpdateAdapter<DiaryActivity> __updateAdapterOfDiaryActivity;

  public DiaryActivityDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryActivity = new EntityInsertionAdapter<DiaryActivity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_activity` (`id`,`child_id`,`report_id`,`activity_name`,`start_time`,`end_time`,`description`,`participation`,`engagement_score`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Values are bound in the order of the column list: id, then child_id, then the nullable
      // report, name, times, description and participation, then engagement_score. id, child id
      // and engagement score are primitives and are always bound as numbers. The other fields get
      // bindNull when they are null. An activity with id 0 binds 0 at slot 1, which nullif turns
      // into NULL so SQLite picks the id.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryActivity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getReportId());
        }
        if (entity.getActivityName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getActivityName());
        }
        if (entity.getStartTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getStartTime());
        }
        if (entity.getEndTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getEndTime());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getParticipation() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParticipation());
        }
        statement.bindLong(9, entity.getEngagementScore());
      }
    };
    this.__deletionAdapterOfDiaryActivity = new EntityDeletionOrUpdateAdapter<DiaryActivity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `diary_activity` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryActivity entity) {
        // Binds the id to the only placeholder; every other field of the activity is ignored.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfDiaryActivity = new EntityDeletionOrUpdateAdapter<DiaryActivity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `diary_activity` SET `id` = ?,`child_id` = ?,`report_id` = ?,`activity_name` = ?,`start_time` = ?,`end_time` = ?,`description` = ?,`participation` = ?,`engagement_score` = ? WHERE `id` = ?";
      }

      // Slots 1 to 9 repeat the insert binding. Slot 10 binds the id again for the WHERE clause,
      // so the id column is rewritten with the value it already had.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryActivity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getReportId());
        }
        if (entity.getActivityName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getActivityName());
        }
        if (entity.getStartTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getStartTime());
        }
        if (entity.getEndTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getEndTime());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getParticipation() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParticipation());
        }
        statement.bindLong(9, entity.getEngagementScore());
        statement.bindLong(10, entity.getId());
      }
    };
  }

  // Reads one child's activities whose start time falls in a window, giving the earliest first.
  @Override
  public Object getByChildAndDateRange(final long childId, final long startOfDay, final long endOfDay, final Continuation<? super List<DiaryActivity>> continuation) {
    // The window is half-open: with startOfDay 1000 and endOfDay 2000, an activity starting at
    // 1000 is included and one starting at 2000 is not, so adjacent windows never share a row.
    // Rows with a NULL start_time never satisfy the comparisons and are left out.
    final String _sql = "SELECT * FROM diary_activity WHERE child_id = ? AND start_time >= ? AND start_time < ? ORDER BY start_time";
    // Three placeholders, filled below in the order child, window start, window end; swapping
    // these bindings would filter on the wrong values.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, childId);
    _statement.bindLong(2, startOfDay);
    _statement.bindLong(3, endOfDay);
    // The signal is passed to CoroutinesRoom.execute so Room can link the read to the calling
    // coroutine's cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryActivity>>() {
      @Override
      @NonNull
      public List<DiaryActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter. A
          // missing column throws rather than reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_name");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfParticipation = CursorUtil.getColumnIndexOrThrow(_cursor, "participation");
          final int _cursorIndexOfEngagementScore = CursorUtil.getColumnIndexOrThrow(_cursor, "engagement_score");
          // Sized from the row count; a window with no activities yields an empty list, never
          // null.
          final List<DiaryActivity> _result = new ArrayList<DiaryActivity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryActivity _item;
            final long _tmpId;
            // id, child_id and engagement_score are primitives, so they are read without an isNull
            // check.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final Long _tmpReportId;
            // Nullable columns are checked first, so a SQL NULL becomes a Java null rather than
            // zero or an empty string.
            if (_cursor.isNull(_cursorIndexOfReportId)) {
              _tmpReportId = null;
            } else {
              _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpParticipation;
            if (_cursor.isNull(_cursorIndexOfParticipation)) {
              _tmpParticipation = null;
            } else {
              _tmpParticipation = _cursor.getString(_cursorIndexOfParticipation);
            }
            final int _tmpEngagementScore;
            _tmpEngagementScore = _cursor.getInt(_cursorIndexOfEngagementScore);
            // The argument order has to match the entity's constructor; a mismatch between two
            // Long or two String arguments would still compile but swap the fields.
            _item = new DiaryActivity(_tmpId,_tmpChildId,_tmpReportId,_tmpActivityName,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpParticipation,_tmpEngagementScore);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are freed in the finally, so an exception while
          // mapping leaks neither.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getByReport(final long reportId, final Continuation<? super List<DiaryActivity>> continuation) {
    // Rows whose report_id is NULL never equal the bound id, so they are never returned here. In
    // SQLite, NULL start times sort before all others in this ascending order.
    final String _sql = "SELECT * FROM diary_activity WHERE report_id = ? ORDER BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, reportId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryActivity>>() {
      @Override
      @NonNull
      public List<DiaryActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_name");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfParticipation = CursorUtil.getColumnIndexOrThrow(_cursor, "participation");
          final int _cursorIndexOfEngagementScore = CursorUtil.getColumnIndexOrThrow(_cursor, "engagement_score");
          final List<DiaryActivity> _result = new ArrayList<DiaryActivity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryActivity _item;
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
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpParticipation;
            if (_cursor.isNull(_cursorIndexOfParticipation)) {
              _tmpParticipation = null;
            } else {
              _tmpParticipation = _cursor.getString(_cursorIndexOfParticipation);
            }
            final int _tmpEngagementScore;
            _tmpEngagementScore = _cursor.getInt(_cursorIndexOfEngagementScore);
            _item = new DiaryActivity(_tmpId,_tmpChildId,_tmpReportId,_tmpActivityName,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpParticipation,_tmpEngagementScore);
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

  @Override
  public Object insert(final DiaryActivity activity,
      final Continuation<? super Long> continuation) {
    // The true flag marks this block as a write; an explicit transaction wraps the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, for example on a duplicate id under OR ABORT,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          // Yields the row id SQLite stored, which for an activity with id 0 is the id it just
          // assigned.
          final Long _result = __insertionAdapterOfDiaryActivity.insertAndReturnId(activity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<DiaryActivity> activities,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted under one transaction, so a conflict on any activity undoes
          // those inserted before it. An empty list commits without writing anything.
          __insertionAdapterOfDiaryActivity.insert(activities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final DiaryActivity activity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE for this activity. The count of changed rows is not passed on, so a
          // missing row goes unnoticed by the caller.
          __updateAdapterOfDiaryActivity.handle(activity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final DiaryActivity activity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Matches on the activity's id alone; an id with no row deletes nothing and raises no
          // error.
          __deletionAdapterOfDiaryActivity.handle(activity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every DiaryActivity column is bound and read as a plain String,
  // long or int, so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
