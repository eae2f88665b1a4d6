/*
 * Maps DiarySleepRecord objects to and from rows of diary_sleep_record for coroutine callers.
 * Writes go through two adapters built once in the constructor, each binding the entity's fields
 * to numbered placeholders in column order, and each write runs in its own transaction on the
 * shared RoomDatabase. The single read binds a child id and a date, then turns at most one cursor
 * row back into an entity, or returns null when nothing matches. Nullable columns are written and
 * read through explicit null checks, so an absent value stays null instead of becoming zero.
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

import com.torrazo.app.data.diary.entity.DiarySleepRecord;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiarySleepRecordDao over the `diary_sleep_record` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiarySleepRecordDao_Impl implements DiarySleepRecordDao {
  // Every adapter and query in this DAO runs against this database, and insert and update open and
  // close their transactions on it.
  private final RoomDatabase __db;

  // Holds the INSERT text and its binding, and is called by insert() inside a transaction.
  private final EntityInsertionAdapter<DiarySleepRecord> __insertionAdapterOfDiarySleepRecord;

  // Writes every column of one existing row located by its id, and is used only by update().
  private final EntityDeletionOrUpdateAdapter<DiarySleepRecord> __updateAdapterOfDiarySleepRecord;

  public DiarySleepRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiarySleepRecord = new EntityInsertionAdapter<DiarySleepRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_sleep_record` (`id`,`child_id`,`report_date`,`sleep_start`,`sleep_end`,`duration_min`,`quality`,`wake_state`,`ai_description`,`fall_asleep_minutes`,`photos`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders 1 to 11 follow the column list in createQuery, so reordering either side
      // moves values into the wrong columns. Through nullif, a record with id 0 gets a fresh row
      // id, while a record with id 7 is stored as 7.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiarySleepRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        // For each optional field, a null is written as SQL NULL through bindNull. For the boxed
        // Long and Integer fields, passing the getter straight to bindLong would unbox a null and
        // throw.
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        if (entity.getSleepStart() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSleepStart());
        }
        if (entity.getSleepEnd() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getSleepEnd());
        }
        // Duration and quality are primitive ints, so they are always written as numbers, and 0 is
        // stored as 0, not NULL.
        statement.bindLong(6, entity.getDurationMin());
        statement.bindLong(7, entity.getQuality());
        if (entity.getWakeState() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getWakeState());
        }
        if (entity.getAiDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAiDescription());
        }
        if (entity.getFallAsleepMinutes() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getFallAsleepMinutes());
        }
        if (entity.getPhotos() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getPhotos());
        }
      }
    };
    this.__updateAdapterOfDiarySleepRecord = new EntityDeletionOrUpdateAdapter<DiarySleepRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `diary_sleep_record` SET `id` = ?,`child_id` = ?,`report_date` = ?,`sleep_start` = ?,`sleep_end` = ?,`duration_min` = ?,`quality` = ?,`wake_state` = ?,`ai_description` = ?,`fall_asleep_minutes` = ?,`photos` = ? WHERE `id` = ?";
      }

      // Binds the same eleven values as the insert, in the same order, plus placeholder 12 for the
      // WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiarySleepRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        if (entity.getSleepStart() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSleepStart());
        }
        if (entity.getSleepEnd() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getSleepEnd());
        }
        statement.bindLong(6, entity.getDurationMin());
        statement.bindLong(7, entity.getQuality());
        if (entity.getWakeState() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getWakeState());
        }
        if (entity.getAiDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAiDescription());
        }
        if (entity.getFallAsleepMinutes() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getFallAsleepMinutes());
        }
        if (entity.getPhotos() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getPhotos());
        }
        // SET id and WHERE id receive the same value, so an update never moves a row to another
        // id.
        statement.bindLong(12, entity.getId());
      }
    };
  }

  // Returns one record for the child and report date, the one with the earliest sleep_start when
  // several exist. In SQLite's ascending order a NULL sleep_start sorts before any value, so such
  // a row is picked first. The date is compared as text and must match the stored form exactly.
  @Override
  public Object getByChildAndDate(final long childId, final String date, final Continuation<? super DiarySleepRecord> continuation) {
    final String _sql = "SELECT * FROM diary_sleep_record WHERE child_id = ? AND report_date = ? ORDER BY sleep_start LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, childId);
    // A null date binds NULL, and report_date = NULL is never true in SQL, so a null date always
    // gives a null result.
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read runs without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DiarySleepRecord>() {
      @Override
      @Nullable
      public DiarySleepRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the mapping does not depend on the column order of
          // SELECT *. A missing column throws instead of feeding the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfSleepStart = CursorUtil.getColumnIndexOrThrow(_cursor, "sleep_start");
          final int _cursorIndexOfSleepEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "sleep_end");
          final int _cursorIndexOfDurationMin = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_min");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfWakeState = CursorUtil.getColumnIndexOrThrow(_cursor, "wake_state");
          final int _cursorIndexOfAiDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_description");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fall_asleep_minutes");
          final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "photos");
          final DiarySleepRecord _result;
          // On an empty cursor moveToFirst is false, which is how no match becomes a null result.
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
            final Long _tmpSleepStart;
            // isNull is checked first because getLong on a NULL column gives 0, and that could not
            // be told apart from a stored value of 0.
            if (_cursor.isNull(_cursorIndexOfSleepStart)) {
              _tmpSleepStart = null;
            } else {
              _tmpSleepStart = _cursor.getLong(_cursorIndexOfSleepStart);
            }
            final Long _tmpSleepEnd;
            if (_cursor.isNull(_cursorIndexOfSleepEnd)) {
              _tmpSleepEnd = null;
            } else {
              _tmpSleepEnd = _cursor.getLong(_cursorIndexOfSleepEnd);
            }
            final int _tmpDurationMin;
            _tmpDurationMin = _cursor.getInt(_cursorIndexOfDurationMin);
            final int _tmpQuality;
            _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
            final String _tmpWakeState;
            if (_cursor.isNull(_cursorIndexOfWakeState)) {
              _tmpWakeState = null;
            } else {
              _tmpWakeState = _cursor.getString(_cursorIndexOfWakeState);
            }
            final String _tmpAiDescription;
            if (_cursor.isNull(_cursorIndexOfAiDescription)) {
              _tmpAiDescription = null;
            } else {
              _tmpAiDescription = _cursor.getString(_cursorIndexOfAiDescription);
            }
            final Integer _tmpFallAsleepMinutes;
            if (_cursor.isNull(_cursorIndexOfFallAsleepMinutes)) {
              _tmpFallAsleepMinutes = null;
            } else {
              _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            }
            final String _tmpPhotos;
            if (_cursor.isNull(_cursorIndexOfPhotos)) {
              _tmpPhotos = null;
            } else {
              _tmpPhotos = _cursor.getString(_cursorIndexOfPhotos);
            }
            // The argument order must match the entity constructor. Swapping two same-typed
            // values, such as sleepStart and sleepEnd, would still compile but read them reversed.
            _result = new DiarySleepRecord(_tmpId,_tmpChildId,_tmpReportDate,_tmpSleepStart,_tmpSleepEnd,_tmpDurationMin,_tmpQuality,_tmpWakeState,_tmpAiDescription,_tmpFallAsleepMinutes,_tmpPhotos);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled query object are freed in finally, so an exception while
          // mapping still releases both.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the row id from insertAndReturnId, which for an entity with id 0 is the id SQLite
  // assigned. An aborted insert rolls back and reaches the caller as an exception.
  @Override
  public Object insert(final DiarySleepRecord record,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfDiarySleepRecord.insertAndReturnId(record);
          // Without this call, endTransaction would roll the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The row count from handle is dropped, so a caller cannot tell from the result whether any row
  // matched the id.
  @Override
  public Object update(final DiarySleepRecord record,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfDiarySleepRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The list is empty because every column maps to a primitive, a boxed number or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
