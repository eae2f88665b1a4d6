/*
 * Reads and writes a parent's daily observation rows in diary_parent_observe through Room, for
 * coroutine callers. The constructor builds one insert adapter and one update adapter over the
 * shared RoomDatabase. insert and update run those adapters inside a write transaction, while
 * getByChildAndDate runs a single cancellable SELECT with no transaction. Each nullable entity
 * field is bound as SQL NULL when absent and read back as null, so a round trip keeps a missing
 * value apart from zero. Each suspend method returns Object because its real result is delivered
 * through the Continuation argument.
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

import com.torrazo.app.data.diary.entity.DiaryParentObserve;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiaryParentObserveDao over the `diary_parent_observe` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryParentObserveDao_Impl implements DiaryParentObserveDao {
  // Shared by both adapters and by the query method, so every statement in this class compiles and
  // runs against this one database.
  private final RoomDatabase __db;

  // Supplies the INSERT text and its bindings used by insert(); it is built once in the
  // constructor and lives as long as this DAO.
  private final EntityInsertionAdapter<DiaryParentObserve> __insertionAdapterOfDiaryParentObserve;

  // Supplies the UPDATE text and its bindings used by update(); rows are matched only by the
  // entity's id.
  private final EntityDeletionOrUpdateAdapter<DiaryParentObserve> __updateAdapterOfDiaryParentObserve;

  public DiaryParentObserveDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryParentObserve = new EntityInsertionAdapter<DiaryParentObserve>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_parent_observe` (`id`,`child_id`,`report_date`,`mood`,`water_amount`,`appetite`,`night_sleep`,`comment`,`submitted_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Parameter positions follow the column list in createQuery one to one, so adding or
      // reordering a column means changing both the SQL and every position below. Position 1 feeds
      // nullif, so an id of 0 gets a new row id while any other id is written as given.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryParentObserve entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        // Absent values take bindNull. Passing a null Integer or Long to bindLong would unbox it
        // and throw NullPointerException, so each boxed or String field needs this branch.
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        // mood is a primitive int, so it is bound on every insert and this column is never written
        // as NULL from here.
        statement.bindLong(4, entity.getMood());
        if (entity.getWaterAmount() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getWaterAmount());
        }
        if (entity.getAppetite() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getAppetite());
        }
        if (entity.getNightSleep() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getNightSleep());
        }
        if (entity.getComment() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getComment());
        }
        // submittedAt is a boxed Long and is bound through bindLong, which keeps the full 64-bit
        // value.
        if (entity.getSubmittedAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getSubmittedAt());
        }
      }
    };
    this.__updateAdapterOfDiaryParentObserve = new EntityDeletionOrUpdateAdapter<DiaryParentObserve>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `diary_parent_observe` SET `id` = ?,`child_id` = ?,`report_date` = ?,`mood` = ?,`water_amount` = ?,`appetite` = ?,`night_sleep` = ?,`comment` = ?,`submitted_at` = ? WHERE `id` = ?";
      }

      // Positions 1 to 9 mirror the insert binding, and position 10 feeds the WHERE clause. The
      // same id at positions 1 and 10 rewrites the key with its own value, so the row keeps its
      // id.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryParentObserve entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        statement.bindLong(4, entity.getMood());
        if (entity.getWaterAmount() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getWaterAmount());
        }
        if (entity.getAppetite() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getAppetite());
        }
        if (entity.getNightSleep() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getNightSleep());
        }
        if (entity.getComment() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getComment());
        }
        if (entity.getSubmittedAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getSubmittedAt());
        }
        // Without this binding the WHERE id = ? parameter would have no value and the update would
        // match no row.
        statement.bindLong(10, entity.getId());
      }
    };
  }

  @Override
  public Object getByChildAndDate(final long childId, final String date, final Continuation<? super DiaryParentObserve> continuation) {
    // LIMIT 1 caps the result at one row. With no ORDER BY, SQLite decides which row comes first
    // if several match.
    final String _sql = "SELECT * FROM diary_parent_observe WHERE child_id = ? AND report_date = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, childId);
    // A null date binds NULL. In SQL, report_date = NULL is never true, so a null date always
    // gives a null result, even when rows with no date exist.
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    // The signal lets a cancelled coroutine stop the query that is already running in SQLite.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means Room opens no transaction for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DiaryParentObserve>() {
      @Override
      @Nullable
      public DiaryParentObserve call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because the query selects *, so column order in the table
          // does not matter. A column missing from the result throws here, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfMood = CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfWaterAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "water_amount");
          final int _cursorIndexOfAppetite = CursorUtil.getColumnIndexOrThrow(_cursor, "appetite");
          final int _cursorIndexOfNightSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "night_sleep");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submitted_at");
          final DiaryParentObserve _result;
          // If no row matches, _result stays null, and the caller receives null as the suspend
          // result.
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
            final int _tmpMood;
            _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            final Integer _tmpWaterAmount;
            if (_cursor.isNull(_cursorIndexOfWaterAmount)) {
              _tmpWaterAmount = null;
            } else {
              _tmpWaterAmount = _cursor.getInt(_cursorIndexOfWaterAmount);
            }
            final Integer _tmpAppetite;
            if (_cursor.isNull(_cursorIndexOfAppetite)) {
              _tmpAppetite = null;
            } else {
              _tmpAppetite = _cursor.getInt(_cursorIndexOfAppetite);
            }
            final Integer _tmpNightSleep;
            if (_cursor.isNull(_cursorIndexOfNightSleep)) {
              _tmpNightSleep = null;
            } else {
              _tmpNightSleep = _cursor.getInt(_cursorIndexOfNightSleep);
            }
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final Long _tmpSubmittedAt;
            if (_cursor.isNull(_cursorIndexOfSubmittedAt)) {
              _tmpSubmittedAt = null;
            } else {
              _tmpSubmittedAt = _cursor.getLong(_cursorIndexOfSubmittedAt);
            }
            // The arguments must follow the order of the entity's constructor parameters. Swapping
            // two Integer fields would still compile but would store values in the wrong fields.
            _result = new DiaryParentObserve(_tmpId,_tmpChildId,_tmpReportDate,_tmpMood,_tmpWaterAmount,_tmpAppetite,_tmpNightSleep,_tmpComment,_tmpSubmittedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled query are freed whether mapping succeeds or throws. The
          // statement is used once, so it is released right after that single run.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final DiaryParentObserve observe,
      final Continuation<? super Long> continuation) {
    // true sends the callable through Room's transaction path, so this insert does not interleave
    // with other writes run the same way.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped, endTransaction rolls
        // the insert back, and the exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          // The value returned is the row id SQLite reports for the new row. For an entity with id
          // 0, that is the id SQLite just assigned.
          final Long _result = __insertionAdapterOfDiaryParentObserve.insertAndReturnId(observe);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final DiaryParentObserve observe,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the count of rows changed, but the count is dropped here. An update for
          // an id that is not in the table therefore finishes normally with Unit.
          __updateAdapterOfDiaryParentObserve.handle(observe);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Room reads this list to learn which type converters the DAO needs. It is empty because every
  // column here maps to a String, int or long binding.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
