/*
 * Keeps a child's photo moments in diary_moment and reads them either by a half-open window on
 * captured_at or by report id. Reads bind their arguments into a pooled RoomSQLiteQuery and map
 * rows to DiaryMoment. Writes use insertion, update and deletion adapters matched by id, plus one
 * shared DELETE over a time window, all created once in the constructor. Each method passes a
 * Callable to CoroutinesRoom.execute, and each write opens its own transaction, so a multi-row
 * insert lands whole or not at all. Both reads order rows by captured_at, newest first, not by
 * sort_order.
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

import com.torrazo.app.data.diary.entity.DiaryMoment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiaryMomentDao over the `diary_moment` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryMomentDao_Impl implements DiaryMomentDao {
  // Database handle shared by all adapters, the shared statement and the queries.
  private final RoomDatabase __db;

  // Insert statement for DiaryMoment, used by insert and insertAll.
  private final EntityInsertionAdapter<DiaryMoment> __insertionAdapterOfDiaryMoment;

  // Delete matched on id alone; the entity's other fields play no part.
  private final EntityDeletionOrUpdateAdapter<DiaryMoment> __deletionAdapterOfDiaryMoment;

  // Update statement matched on the row id, used by update.
  private final EntityDeletionOrUpdateAdapter<DiaryMoment> __updateAdapterOfDiaryMoment;

  // Compiled DELETE over a child and a time window, reused across calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChildAndDateRange;

  public DiaryMomentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryMoment = new EntityInsertionAdapter<DiaryMoment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_moment` (`id`,`child_id`,`report_id`,`captured_at`,`photo_path`,`caption`,`emotion_tag`,`sort_order`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryMoment entity) {
        // An id of 0 becomes a new SQLite row id; any other id, for example 12, is kept, and the
        // insert aborts if that id is taken.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        // A moment with no report is stored with NULL. It can be found through the time-window
        // query but never through getByReport.
        if (entity.getReportId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getReportId());
        }
        // captured_at is always an integer, which the window queries compare numerically.
        statement.bindLong(4, entity.getCapturedAt());
        if (entity.getPhotoPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPhotoPath());
        }
        if (entity.getCaption() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCaption());
        }
        if (entity.getEmotionTag() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEmotionTag());
        }
        // sort_order is stored here, but neither read in this class orders by it.
        statement.bindLong(8, entity.getSortOrder());
      }
    };
    this.__deletionAdapterOfDiaryMoment = new EntityDeletionOrUpdateAdapter<DiaryMoment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is used, so deleting an entity whose id is not in the table removes nothing
        // and raises no error.
        return "DELETE FROM `diary_moment` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryMoment entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfDiaryMoment = new EntityDeletionOrUpdateAdapter<DiaryMoment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `diary_moment` SET `id` = ?,`child_id` = ?,`report_id` = ?,`captured_at` = ?,`photo_path` = ?,`caption` = ?,`emotion_tag` = ?,`sort_order` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryMoment entity) {
        // Index 1 sets id and index 9 is the WHERE key, and both come from getId, so an update
        // keeps the row's id.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getReportId());
        }
        statement.bindLong(4, entity.getCapturedAt());
        if (entity.getPhotoPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPhotoPath());
        }
        if (entity.getCaption() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCaption());
        }
        if (entity.getEmotionTag() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEmotionTag());
        }
        statement.bindLong(8, entity.getSortOrder());
        // This is the match key: an unknown id or 0 updates zero rows.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByChildAndDateRange = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same bounds as getByChildAndDateRange, so a delete removes exactly the rows
        // that read would return for the same arguments.
        final String _query = "DELETE FROM diary_moment WHERE child_id = ? AND captured_at >= ? AND captured_at < ?";
        return _query;
      }
    };
  }

  // The window is half-open: with startOfDay 1000 and endOfDay 2000, captured_at values 1000 and
  // 1999 match but 2000 does not. Back-to-back windows, where one end equals the next start,
  // therefore never share a row. If endOfDay is less than or equal to startOfDay, the list is
  // empty.
  @Override
  public Object getByChildAndDateRange(final long childId, final long startOfDay, final long endOfDay, final Continuation<? super List<DiaryMoment>> continuation) {
    final String _sql = "SELECT * FROM diary_moment WHERE child_id = ? AND captured_at >= ? AND captured_at < ? ORDER BY captured_at DESC";
    // Three slots, bound in the order of the ? marks: child id, then the lower bound, then the
    // upper bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, childId);
    _statement.bindLong(2, startOfDay);
    _statement.bindLong(3, endOfDay);
    // Lets Room cancel the SQLite query when the caller's coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A read outside any transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryMoment>>() {
      @Override
      @NonNull
      public List<DiaryMoment> call() throws Exception {
        // The cursor is read in place, not copied first, and is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved once by name; a missing column throws instead of reading the
          // wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfCapturedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "captured_at");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
          final int _cursorIndexOfEmotionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "emotion_tag");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          // Presized to the row count.
          final List<DiaryMoment> _result = new ArrayList<DiaryMoment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryMoment _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final Long _tmpReportId;
            // A NULL report_id stays null instead of becoming 0 through getLong.
            if (_cursor.isNull(_cursorIndexOfReportId)) {
              _tmpReportId = null;
            } else {
              _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
            }
            final long _tmpCapturedAt;
            _tmpCapturedAt = _cursor.getLong(_cursorIndexOfCapturedAt);
            final String _tmpPhotoPath;
            // Each nullable text column is checked with isNull before getString, so a NULL is kept
            // as null.
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmpPhotoPath = null;
            } else {
              _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            final String _tmpCaption;
            if (_cursor.isNull(_cursorIndexOfCaption)) {
              _tmpCaption = null;
            } else {
              _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            }
            final String _tmpEmotionTag;
            if (_cursor.isNull(_cursorIndexOfEmotionTag)) {
              _tmpEmotionTag = null;
            } else {
              _tmpEmotionTag = _cursor.getString(_cursorIndexOfEmotionTag);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            // Arguments follow the parameter order of DiaryMoment's constructor.
            _item = new DiaryMoment(_tmpId,_tmpChildId,_tmpReportId,_tmpCapturedAt,_tmpPhotoPath,_tmpCaption,_tmpEmotionTag,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed and released in finally even if mapping throws, so the pooled query is always
          // returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every moment tied to one report, newest captured_at first, over any time span; an
  // unknown report id yields an empty list.
  @Override
  public Object getByReport(final long reportId, final Continuation<? super List<DiaryMoment>> continuation) {
    final String _sql = "SELECT * FROM diary_moment WHERE report_id = ? ORDER BY captured_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, reportId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryMoment>>() {
      @Override
      @NonNull
      public List<DiaryMoment> call() throws Exception {
        // Same mapping as the time-window read, so a column change must be applied to both loops.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "report_id");
          final int _cursorIndexOfCapturedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "captured_at");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
          final int _cursorIndexOfEmotionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "emotion_tag");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          final List<DiaryMoment> _result = new ArrayList<DiaryMoment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryMoment _item;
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
            final long _tmpCapturedAt;
            _tmpCapturedAt = _cursor.getLong(_cursorIndexOfCapturedAt);
            final String _tmpPhotoPath;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmpPhotoPath = null;
            } else {
              _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            final String _tmpCaption;
            if (_cursor.isNull(_cursorIndexOfCaption)) {
              _tmpCaption = null;
            } else {
              _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            }
            final String _tmpEmotionTag;
            if (_cursor.isNull(_cursorIndexOfEmotionTag)) {
              _tmpEmotionTag = null;
            } else {
              _tmpEmotionTag = _cursor.getString(_cursorIndexOfEmotionTag);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _item = new DiaryMoment(_tmpId,_tmpChildId,_tmpReportId,_tmpCapturedAt,_tmpPhotoPath,_tmpCaption,_tmpEmotionTag,_tmpSortOrder);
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

  // Inserts one moment in its own transaction and returns its row id, which is the new id when the
  // entity's id was 0.
  @Override
  public Object insert(final DiaryMoment moment,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // An abort here skips setTransactionSuccessful, so endTransaction rolls back and the
          // exception propagates to the caller.
          final Long _result = __insertionAdapterOfDiaryMoment.insertAndReturnId(moment);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserts all moments in one transaction with one compiled statement. A single aborted row rolls
  // back every row from the same list, and an empty list changes nothing.
  @Override
  public Object insertAll(final List<DiaryMoment> moments,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDiaryMoment.insert(moments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Rewrites the row matching moment.getId(). The affected-row count from handle is not returned,
  // so an unknown id still completes with Unit.
  @Override
  public Object update(final DiaryMoment moment,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfDiaryMoment.handle(moment);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes the child's moments whose captured_at lies in the half-open window, inside a
  // transaction, using the same bounds as the read.
  @Override
  public Object deleteByChildAndDateRange(final long childId, final long startOfDay, final long endOfDay, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired and bound before the transaction opens; the outer finally gives the statement
        // back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChildAndDateRange.acquire();
        _stmt.bindLong(1, childId);
        _stmt.bindLong(2, startOfDay);
        _stmt.bindLong(3, endOfDay);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is dropped, so an empty window is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released after the transaction ends, whether or not the delete threw, so later calls
          // can reuse the statement.
          __preparedStmtOfDeleteByChildAndDateRange.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes the row with the entity's id inside a transaction; no other field is compared.
  @Override
  public Object delete(final DiaryMoment moment,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle reports the number of deleted rows, which is not passed on to the caller.
          __deletionAdapterOfDiaryMoment.handle(moment);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns no type converters, since all columns map directly to long, int, Long or String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
