/*
 * Stores and reads a child's meal entries in diary_meal_record, keyed by child id and a report
 * date string. Reads bind their arguments into a pooled RoomSQLiteQuery and map each row to a
 * DiaryMealRecord. Writes use an insertion adapter, an update adapter matched on id, and one
 * shared DELETE statement, all created once in the constructor and reused. Every method hands a
 * Callable to CoroutinesRoom.execute, and every write opens its own transaction, so a failure
 * partway through insertAll leaves no partial rows. Dates are compared as exact strings, so the
 * same format must be used both to write and to query a day.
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

import com.torrazo.app.data.diary.entity.DiaryMealRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DiaryMealRecordDao over the `diary_meal_record` table as BabyDiaryDatabase_Impl creates it. The SQL names the
 * schema's tables and columns; the @Query text in the interface states the intent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryMealRecordDao_Impl implements DiaryMealRecordDao {
  // Database handle shared by the adapters, the shared statement and every query below.
  private final RoomDatabase __db;

  // Insert statement for DiaryMealRecord, reused by both insert and insertAll.
  private final EntityInsertionAdapter<DiaryMealRecord> __insertionAdapterOfDiaryMealRecord;

  // Update statement matched on the row id, used by update.
  private final EntityDeletionOrUpdateAdapter<DiaryMealRecord> __updateAdapterOfDiaryMealRecord;

  // Compiled DELETE for one child and date, reused across calls instead of being compiled again
  // each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChildAndDate;

  public DiaryMealRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryMealRecord = new EntityInsertionAdapter<DiaryMealRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id. A clash on the
        // id or a unique index aborts the statement.
        return "INSERT OR ABORT INTO `diary_meal_record` (`id`,`child_id`,`report_date`,`meal_type`,`meal_name`,`amount`,`description`,`ai_description`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryMealRecord entity) {
        // Bind indexes follow the column list of the insert SQL. An id of, for example, 7 is
        // written as 7 and aborts if row 7 exists.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        // A null report date is stored as NULL. Such rows can never be returned or deleted by the
        // date methods, because report_date = ? never matches NULL.
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        statement.bindLong(4, entity.getMealType());
        if (entity.getMealName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMealName());
        }
        // amount is a primitive int, always bound as an integer with no null case.
        statement.bindLong(6, entity.getAmount());
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getAiDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAiDescription());
        }
      }
    };
    // Writes every column of an existing row, taking all values from the entity passed in.
    this.__updateAdapterOfDiaryMealRecord = new EntityDeletionOrUpdateAdapter<DiaryMealRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched by id; a row that does not exist is skipped without an error.
        return "UPDATE OR ABORT `diary_meal_record` SET `id` = ?,`child_id` = ?,`report_date` = ?,`meal_type` = ?,`meal_name` = ?,`amount` = ?,`description` = ?,`ai_description` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiaryMealRecord entity) {
        // Index 1 sets id and index 9 is the WHERE key, and both come from getId, so an update
        // never changes a row's id.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getChildId());
        if (entity.getReportDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getReportDate());
        }
        statement.bindLong(4, entity.getMealType());
        if (entity.getMealName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMealName());
        }
        statement.bindLong(6, entity.getAmount());
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getAiDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAiDescription());
        }
        // This is the match key: an id of 0, or any id not in the table, updates zero rows.
        statement.bindLong(9, entity.getId());
      }
    };
    // DELETE shared through acquire and release in deleteByChildAndDate.
    this.__preparedStmtOfDeleteByChildAndDate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // diary_meal_record has no status column, so every record of that child and date is removed.
        final String _query = "DELETE FROM diary_meal_record WHERE child_id = ? AND report_date = ?";
        return _query;
      }
    };
  }

  // Rows are sorted by a CASE rank, not by the raw meal_type: types 0, 1, 3 and 2 rank 1, 2, 3 and
  // 5, and any other type ranks 6. Stored types [2, 7, 0, 3, 1] therefore come back as 0, 1, 3, 2,
  // 7. Rows with the same rank, such as two type-0 entries, have no fixed order.
  @Override
  public Object getByChildAndDate(final long childId, final String date, final Continuation<? super List<DiaryMealRecord>> continuation) {
    // meal_type is stored as 0 breakfast, 1 lunch, 2 afternoon snack, 3 dinner; the three main meals come before the snack, any other type last.
    final String _sql = "SELECT * FROM diary_meal_record WHERE child_id = ? AND report_date = ? ORDER BY CASE meal_type WHEN 0 THEN 1 WHEN 1 THEN 2 WHEN 3 THEN 3 WHEN 2 THEN 5 ELSE 6 END";
    // Two slots, bound in the order of the ? marks: child id first, then the date.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, childId);
    // Binding NULL makes the condition report_date = NULL, which is never true in SQL, so a null
    // date returns an empty list rather than the rows with no date.
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    // Lets Room cancel the SQLite query if the caller's coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A read outside any transaction, on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiaryMealRecord>>() {
      @Override
      @NonNull
      public List<DiaryMealRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once, so the SELECT * column order does not
          // matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "report_date");
          final int _cursorIndexOfMealType = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_type");
          final int _cursorIndexOfMealName = CursorUtil.getColumnIndexOrThrow(_cursor, "meal_name");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAiDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_description");
          final List<DiaryMealRecord> _result = new ArrayList<DiaryMealRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryMealRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final String _tmpReportDate;
            // Nullable text columns are checked with isNull, so a NULL stays null instead of being
            // read through getString.
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmpReportDate = null;
            } else {
              _tmpReportDate = _cursor.getString(_cursorIndexOfReportDate);
            }
            final int _tmpMealType;
            // meal_type is read as any int, including values the ORDER BY puts last.
            _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
            final String _tmpMealName;
            if (_cursor.isNull(_cursorIndexOfMealName)) {
              _tmpMealName = null;
            } else {
              _tmpMealName = _cursor.getString(_cursorIndexOfMealName);
            }
            final int _tmpAmount;
            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpAiDescription;
            if (_cursor.isNull(_cursorIndexOfAiDescription)) {
              _tmpAiDescription = null;
            } else {
              _tmpAiDescription = _cursor.getString(_cursorIndexOfAiDescription);
            }
            // Arguments follow the parameter order of DiaryMealRecord's constructor.
            _item = new DiaryMealRecord(_tmpId,_tmpChildId,_tmpReportDate,_tmpMealType,_tmpMealName,_tmpAmount,_tmpDescription,_tmpAiDescription);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed and released in finally, so the pooled query returns to the pool even if
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Inserts one record in its own transaction and returns its row id; with id 0, that is the id
  // SQLite assigned.
  @Override
  public Object insert(final DiaryMealRecord record,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // An abort here skips setTransactionSuccessful, so endTransaction rolls the insert back
          // before the exception reaches the caller.
          final Long _result = __insertionAdapterOfDiaryMealRecord.insertAndReturnId(record);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserts each record with the same compiled statement inside one transaction. If any row
  // aborts, for example a duplicate non-zero id, the rows already inserted from the list roll back
  // too. An empty list changes nothing.
  @Override
  public Object insertAll(final List<DiaryMealRecord> records,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDiaryMealRecord.insert(records);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Rewrites the row whose id equals record.getId() inside a transaction. The row count that
  // handle reports is not passed on, so a record with an unknown id still returns Unit.
  @Override
  public Object update(final DiaryMealRecord record,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfDiaryMealRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes every row of one child whose report_date equals the given string, inside a
  // transaction. A null date removes nothing, for the same NULL-comparison reason as in
  // getByChildAndDate.
  @Override
  public Object deleteByChildAndDate(final long childId, final String date, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the transaction opens; the statement goes back to the shared
        // slot in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChildAndDate.acquire();
        _stmt.bindLong(1, childId);
        if (date == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, date);
        }
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is discarded, so deleting zero rows is not treated as an
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released after endTransaction, whether or not the delete threw, so the next call can
          // reuse the statement.
          __preparedStmtOfDeleteByChildAndDate.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns no type converters, since all columns are plain integers or strings.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
