/*
 * Stores and queries generated diary reports in diary_report through Room, for coroutine and Flow
 * callers. The constructor builds insert, delete and update adapters over one shared RoomDatabase,
 * and insert, update and delete run them inside a write transaction. getLatestByChild,
 * getByChildAndDate, getById and exists each run a single cancellable SELECT and release their
 * statement at once. getReportsByChild and getLatestByChildFlow instead return Flows that run
 * their query again after each change to diary_report and keep their bound statement until the
 * callable is finalized. Nullable text fields are bound and read as SQL NULL, while status and
 * both timestamps are primitives and always carry a value.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrazo.app.data.diary.entity.DiaryReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiaryReportDao over the `diary_report` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryReportDao_Impl implements DiaryReportDao {
  // Shared by all three adapters and by every query, so each read and write in this class goes to
  // this one database and its invalidation tracking.
  private final RoomDatabase __db;

  // Supplies the INSERT text and bindings used by insert(); it is built once in the constructor.
  private final EntityInsertionAdapter<DiaryReport> __insertionAdapterOfDiaryReport;

  // Supplies the DELETE text used by delete(), which matches rows by id alone.
  private final EntityDeletionOrUpdateAdapter<DiaryReport> __deletionAdapterOfDiaryReport;

  // Supplies the UPDATE text used by update(), which matches rows by id and rewrites every column.
  private final EntityDeletionOrUpdateAdapter<DiaryReport> __updateAdapterOfDiaryReport;

  public DiaryReportDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryReport = new EntityInsertionAdapter<DiaryReport>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_report` (`id`,`child_id`,`report_date`,`cover_text`,`overview_text`,`summary_text`,`mood_summary`,`status`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Positions follow the column list in createQuery. Position 1 feeds nullif, so a report with
      // id 0 gets a new row id and any other id is written as given.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryReport entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        // Each String field goes through bindNull when absent, so a missing text field is stored
        // as NULL rather than failing the bind.
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        if (entity.getCoverText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCoverText());
        }
        if (entity.getOverviewText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOverviewText());
        }
        if (entity.getSummaryText() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSummaryText());
        }
        if (entity.getMoodSummary() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMoodSummary());
        }
        // status, createdAt and updatedAt are primitives, so these three columns are always
        // written with a value; the entity cannot express an absent one.
        statement.bindLong(8, entity.getStatus());
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindLong(10, entity.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfDiaryReport = new EntityDeletionOrUpdateAdapter<DiaryReport>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `diary_report` WHERE `id` = ?";
      }

      // Only the id is bound, so a delete removes whatever row has that id; the entity's other
      // field values play no part.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryReport entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfDiaryReport = new EntityDeletionOrUpdateAdapter<DiaryReport>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `diary_report` SET `id` = ?,`child_id` = ?,`report_date` = ?,`cover_text` = ?,`overview_text` = ?,`summary_text` = ?,`mood_summary` = ?,`status` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?";
      }

      // Positions 1 to 10 mirror the insert binding, and position 11 feeds the WHERE clause. Every
      // column is rewritten, so a field left null in the entity clears that column in the row.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryReport entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        if (entity.getCoverText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCoverText());
        }
        if (entity.getOverviewText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOverviewText());
        }
        if (entity.getSummaryText() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSummaryText());
        }
        if (entity.getMoodSummary() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMoodSummary());
        }
        statement.bindLong(8, entity.getStatus());
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindLong(10, entity.getUpdatedAt());
        // This is the same id as position 1, so the key is written back unchanged. An entity whose
        // id is in no row updates nothing.
        statement.bindLong(11, entity.getId());
      }
    };
  }

  @Override
  public Flow<List<DiaryReport>> getReportsByChild(final long childId) {
    // report_date is compared as text, so descending order puts the newest first only while dates
    // are stored in a form that sorts by text. Rows with a NULL date come last, because SQLite
    // sorts NULL lowest. Rows sharing a date have no fixed order.
    final String _sql = "SELECT * FROM diary_report WHERE child_id = ? ORDER BY report_date DESC";
    // The statement is acquired and bound once here. Every re-run of the flow uses these same
    // bindings, so childId is fixed for the flow's whole life.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, childId);
    // The flow re-runs the query whenever diary_report changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"diary_report"}, new Callable<List<DiaryReport>>() {
      @Override
      @NonNull
      public List<DiaryReport> call() throws Exception {
        // false skips DBUtil's cursor copy, so rows are read straight from the open cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because the query selects *. A column missing from the
          // result throws before any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfOverviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "overview_text");
          final int _cursorIndexOfSummaryText = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_text");
          final int _cursorIndexOfMoodSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "mood_summary");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // Presizing to getCount avoids regrowth. A child with no reports gives an empty list,
          // never null.
          final List<DiaryReport> _result = new ArrayList<DiaryReport>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext both advances it and ends the
          // loop after the last row.
          while (_cursor.moveToNext()) {
            final DiaryReport _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final String _tmpReportDate;
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmpReportDate = null;
            } else {
              _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            }
            final String _tmpCoverText;
            if (_cursor.isNull(_cursorIndexOfCoverText)) {
              _tmpCoverText = null;
            } else {
              _tmpCoverText = _cursor.getString(_cursorIndexOfCoverText);
            }
            final String _tmpOverviewText;
            if (_cursor.isNull(_cursorIndexOfOverviewText)) {
              _tmpOverviewText = null;
            } else {
              _tmpOverviewText = _cursor.getString(_cursorIndexOfOverviewText);
            }
            final String _tmpSummaryText;
            if (_cursor.isNull(_cursorIndexOfSummaryText)) {
              _tmpSummaryText = null;
            } else {
              _tmpSummaryText = _cursor.getString(_cursorIndexOfSummaryText);
            }
            final String _tmpMoodSummary;
            if (_cursor.isNull(_cursorIndexOfMoodSummary)) {
              _tmpMoodSummary = null;
            } else {
              _tmpMoodSummary = _cursor.getString(_cursorIndexOfMoodSummary);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The constructor argument order must match DiaryReport's parameters. Swapping two
            // String fields would compile but would put text in the wrong fields.
            _item = new DiaryReport(_tmpId,_tmpChildId,_tmpReportDate,_tmpCoverText,_tmpOverviewText,_tmpSummaryText,_tmpMoodSummary,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement has to outlive this call because the
          // flow runs it again after each change.
          _cursor.close();
        }
      }

      // The pooled statement goes back to Room only when this callable object is finalized by the
      // garbage collector, not when collection stops.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getLatestByChild(final long childId, final Continuation<? super DiaryReport> continuation) {
    // Same query as getLatestByChildFlow, but run once. Among several reports on the latest date,
    // SQLite picks which one comes first.
    final String _sql = "SELECT * FROM diary_report WHERE child_id = ? ORDER BY report_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, childId);
    // The signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DiaryReport>() {
      @Override
      @Nullable
      public DiaryReport call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfOverviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "overview_text");
          final int _cursorIndexOfSummaryText = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_text");
          final int _cursorIndexOfMoodSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "mood_summary");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final DiaryReport _result;
          // moveToFirst is false when the child has no reports, and the method then yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final String _tmpReportDate;
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmpReportDate = null;
            } else {
              _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            }
            final String _tmpCoverText;
            if (_cursor.isNull(_cursorIndexOfCoverText)) {
              _tmpCoverText = null;
            } else {
              _tmpCoverText = _cursor.getString(_cursorIndexOfCoverText);
            }
            final String _tmpOverviewText;
            if (_cursor.isNull(_cursorIndexOfOverviewText)) {
              _tmpOverviewText = null;
            } else {
              _tmpOverviewText = _cursor.getString(_cursorIndexOfOverviewText);
            }
            final String _tmpSummaryText;
            if (_cursor.isNull(_cursorIndexOfSummaryText)) {
              _tmpSummaryText = null;
            } else {
              _tmpSummaryText = _cursor.getString(_cursorIndexOfSummaryText);
            }
            final String _tmpMoodSummary;
            if (_cursor.isNull(_cursorIndexOfMoodSummary)) {
              _tmpMoodSummary = null;
            } else {
              _tmpMoodSummary = _cursor.getString(_cursorIndexOfMoodSummary);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new DiaryReport(_tmpId,_tmpChildId,_tmpReportDate,_tmpCoverText,_tmpOverviewText,_tmpSummaryText,_tmpMoodSummary,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the Flow readers, this statement is used once and is released together with the
          // cursor.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<DiaryReport> getLatestByChildFlow(final long childId) {
    // The SQL and bindings match getLatestByChild; the difference is that results arrive through a
    // Flow that keeps emitting.
    final String _sql = "SELECT * FROM diary_report WHERE child_id = ? ORDER BY report_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, childId);
    // The flow re-runs the query whenever diary_report changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"diary_report"}, new Callable<DiaryReport>() {
      @Override
      @Nullable
      public DiaryReport call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfOverviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "overview_text");
          final int _cursorIndexOfSummaryText = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_text");
          final int _cursorIndexOfMoodSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "mood_summary");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final DiaryReport _result;
          // While the child has no reports the flow emits null. After any later write to
          // diary_report, it emits the newest report again, even when the write concerned another
          // child.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final String _tmpReportDate;
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmpReportDate = null;
            } else {
              _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            }
            final String _tmpCoverText;
            if (_cursor.isNull(_cursorIndexOfCoverText)) {
              _tmpCoverText = null;
            } else {
              _tmpCoverText = _cursor.getString(_cursorIndexOfCoverText);
            }
            final String _tmpOverviewText;
            if (_cursor.isNull(_cursorIndexOfOverviewText)) {
              _tmpOverviewText = null;
            } else {
              _tmpOverviewText = _cursor.getString(_cursorIndexOfOverviewText);
            }
            final String _tmpSummaryText;
            if (_cursor.isNull(_cursorIndexOfSummaryText)) {
              _tmpSummaryText = null;
            } else {
              _tmpSummaryText = _cursor.getString(_cursorIndexOfSummaryText);
            }
            final String _tmpMoodSummary;
            if (_cursor.isNull(_cursorIndexOfMoodSummary)) {
              _tmpMoodSummary = null;
            } else {
              _tmpMoodSummary = _cursor.getString(_cursorIndexOfMoodSummary);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new DiaryReport(_tmpId,_tmpChildId,_tmpReportDate,_tmpCoverText,_tmpOverviewText,_tmpSummaryText,_tmpMoodSummary,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The statement stays bound for the next emission, so only the cursor is closed.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once this callable is finalized, which ties the statement's
        // lifetime to the flow.
        _statement.release();
      }
    });
  }

  @Override
  public Object getByChildAndDate(final long childId, final String date, final Continuation<? super DiaryReport> continuation) {
    // The unique (child_id, report_date) index allows at most one match.
    final String _sql = "SELECT * FROM diary_report WHERE child_id = ? AND report_date = ? LIMIT 1";
    // Two parameters: position 1 is the child id and position 2 is the date.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, childId);
    // A null date binds NULL, and report_date = NULL never matches, so the call yields null even
    // for reports stored with no date.
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    // The signal lets cancelling the caller's coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DiaryReport>() {
      @Override
      @Nullable
      public DiaryReport call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfOverviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "overview_text");
          final int _cursorIndexOfSummaryText = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_text");
          final int _cursorIndexOfMoodSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "mood_summary");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final DiaryReport _result;
          // No row for that child and date leaves _result null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final String _tmpReportDate;
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmpReportDate = null;
            } else {
              _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            }
            final String _tmpCoverText;
            if (_cursor.isNull(_cursorIndexOfCoverText)) {
              _tmpCoverText = null;
            } else {
              _tmpCoverText = _cursor.getString(_cursorIndexOfCoverText);
            }
            final String _tmpOverviewText;
            if (_cursor.isNull(_cursorIndexOfOverviewText)) {
              _tmpOverviewText = null;
            } else {
              _tmpOverviewText = _cursor.getString(_cursorIndexOfOverviewText);
            }
            final String _tmpSummaryText;
            if (_cursor.isNull(_cursorIndexOfSummaryText)) {
              _tmpSummaryText = null;
            } else {
              _tmpSummaryText = _cursor.getString(_cursorIndexOfSummaryText);
            }
            final String _tmpMoodSummary;
            if (_cursor.isNull(_cursorIndexOfMoodSummary)) {
              _tmpMoodSummary = null;
            } else {
              _tmpMoodSummary = _cursor.getString(_cursorIndexOfMoodSummary);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new DiaryReport(_tmpId,_tmpChildId,_tmpReportDate,_tmpCoverText,_tmpOverviewText,_tmpSummaryText,_tmpMoodSummary,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after its single use, whether mapping succeeded or threw.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getById(final long id, final Continuation<? super DiaryReport> continuation) {
    // There is no LIMIT here. If more than one row matched, moveToFirst below would map only the
    // first.
    final String _sql = "SELECT * FROM diary_report WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    // Cancellation of the caller stops the query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DiaryReport>() {
      @Override
      @Nullable
      public DiaryReport call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfCoverText = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_text");
          final int _cursorIndexOfOverviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "overview_text");
          final int _cursorIndexOfSummaryText = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_text");
          final int _cursorIndexOfMoodSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "mood_summary");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final DiaryReport _result;
          // An id that matches no row yields null rather than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final String _tmpReportDate;
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmpReportDate = null;
            } else {
              _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            }
            final String _tmpCoverText;
            if (_cursor.isNull(_cursorIndexOfCoverText)) {
              _tmpCoverText = null;
            } else {
              _tmpCoverText = _cursor.getString(_cursorIndexOfCoverText);
            }
            final String _tmpOverviewText;
            if (_cursor.isNull(_cursorIndexOfOverviewText)) {
              _tmpOverviewText = null;
            } else {
              _tmpOverviewText = _cursor.getString(_cursorIndexOfOverviewText);
            }
            final String _tmpSummaryText;
            if (_cursor.isNull(_cursorIndexOfSummaryText)) {
              _tmpSummaryText = null;
            } else {
              _tmpSummaryText = _cursor.getString(_cursorIndexOfSummaryText);
            }
            final String _tmpMoodSummary;
            if (_cursor.isNull(_cursorIndexOfMoodSummary)) {
              _tmpMoodSummary = null;
            } else {
              _tmpMoodSummary = _cursor.getString(_cursorIndexOfMoodSummary);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new DiaryReport(_tmpId,_tmpChildId,_tmpReportDate,_tmpCoverText,_tmpOverviewText,_tmpSummaryText,_tmpMoodSummary,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt);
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
  public Object exists(final long childId, final String date, final Continuation<? super Integer> continuation) {
    // EXISTS always returns exactly one row, holding 1 when a report for that child and date
    // exists and 0 otherwise. A null date binds NULL and so gives 0.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM diary_report WHERE child_id = ? AND report_date = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, childId);
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Reads run without a transaction; false marks that.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // EXISTS produces a row every time, so this branch is taken for both outcomes.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // getInt(0) reads the 0 or 1 flag, which the Integer result carries to the caller.
              // With childId 3 and no stored report for that date, the caller gets 0.
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Both the cursor and the statement are freed even when reading fails.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final DiaryReport report,
      final Continuation<? super Long> continuation) {
    // true sends the callable through Room's transaction path, so this write does not interleave
    // with other writes run the same way.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the insert back; the exception then reaches the caller.
        __db.beginTransaction();
        try {
          // A constraint clash aborts the statement and throws here instead of returning an id. A
          // report whose non-zero id is already stored therefore leaves the table unchanged.
          final Long _result = __insertionAdapterOfDiaryReport.insertAndReturnId(report);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final DiaryReport report,
      final Continuation<? super Unit> continuation) {
    // Runs on the transaction path, like insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, and that count is dropped here. Updating a
          // report whose id is not stored finishes normally with Unit.
          __updateAdapterOfDiaryReport.handle(report);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final DiaryReport report,
      final Continuation<? super Unit> continuation) {
    // Runs on the transaction path, like insert and update.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deleting an entity whose id is not in the table changes nothing and still returns
          // Unit. Any open Flow from this class still gets a chance to re-run only if Room records
          // a change to diary_report.
          __deletionAdapterOfDiaryReport.handle(report);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Room reads this list to learn which type converters the DAO needs. It is empty because every
  // column maps to a String, int or long binding.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
