/*
 * Writes and reads rows of the SQLite table teacher_style_profile through Room, as suspend
 * functions that take a Kotlin Continuation. The constructor builds two statement adapters that
 * bind an entity's fields to positional parameters. insert and update each run one of these
 * adapters inside a write transaction on Room's coroutine executor. getByTeacherId binds a teacher
 * id, reads at most one row, and maps it back into a TeacherStyleProfile. Calls share only the
 * database handle and the two adapters.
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

import com.torrazo.app.data.diary.entity.TeacherStyleProfile;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TeacherStyleProfileDao_Impl implements TeacherStyleProfileDao {
  // Every adapter, query and transaction in this class runs against this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TeacherStyleProfile> __insertionAdapterOfTeacherStyleProfile;

  private final EntityDeletionOrUpdateAdapter<TeacherStyleProfile> __updateAdapterOfTeacherStyleProfile;

  public TeacherStyleProfileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Parameters 1 to 7 take id, teacher_id, tone, emoji_style, preferred_length, sample_texts and
    // learned_at in the same order as the column list, so reordering either one alone would put
    // values in the wrong columns.
    this.__insertionAdapterOfTeacherStyleProfile = new EntityInsertionAdapter<TeacherStyleProfile>(__db) {
      @Override
      protected String createQuery() {
        // A zero id is turned into NULL so SQLite assigns a fresh row id; any nonzero id is kept.
        // OR ABORT (the plain @Insert) fails on a row that clashes on the id or any other unique
        // constraint.
        return "INSERT OR ABORT INTO `teacher_style_profile` (`id`,`teacher_id`,`tone`,`emoji_style`,`preferred_length`,`sample_texts`,`learned_at`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherStyleProfile entity) {
        // The id is always bound as a number, so the nullif in the query can turn an id of 0 into
        // a new row id.
        statement.bindLong(1, entity.getId());
        // Each nullable text field is bound with bindNull when it is absent, so the column stores
        // SQL NULL rather than a string.
        if (entity.getTeacherId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTeacherId());
        }
        if (entity.getTone() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTone());
        }
        if (entity.getEmojiStyle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEmojiStyle());
        }
        // preferredLength and learnedAt are primitives and are always bound as integers, never as
        // NULL.
        statement.bindLong(5, entity.getPreferredLength());
        if (entity.getSampleTexts() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSampleTexts());
        }
        statement.bindLong(7, entity.getLearnedAt());
      }
    };
    // Parameters 1 to 7 fill the SET list, and parameter 8 is the key in the WHERE clause.
    this.__updateAdapterOfTeacherStyleProfile = new EntityDeletionOrUpdateAdapter<TeacherStyleProfile>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `teacher_style_profile` SET `id` = ?,`teacher_id` = ?,`tone` = ?,`emoji_style` = ?,`preferred_length` = ?,`sample_texts` = ?,`learned_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeacherStyleProfile entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTeacherId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTeacherId());
        }
        if (entity.getTone() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTone());
        }
        if (entity.getEmojiStyle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEmojiStyle());
        }
        statement.bindLong(5, entity.getPreferredLength());
        if (entity.getSampleTexts() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSampleTexts());
        }
        statement.bindLong(7, entity.getLearnedAt());
        // The entity's own id is bound twice, once to SET and once to match, so the row keeps its
        // id; when no row has that id, nothing changes and no error is raised.
        statement.bindLong(8, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final TeacherStyleProfile profile,
      final Continuation<? super Long> continuation) {
    // The true flag runs the callable as a transaction on Room's coroutine executor, and the Long
    // result resumes the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction commits only if setTransactionSuccessful is reached; if the insert
        // throws, endTransaction in finally rolls it back and the exception reaches the caller.
        __db.beginTransaction();
        try {
          // Returns the row id of the inserted row; a profile that already has a nonzero id gets
          // that same id back.
          final Long _result = __insertionAdapterOfTeacherStyleProfile.insertAndReturnId(profile);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final TeacherStyleProfile profile,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of updated rows is discarded, so the caller cannot tell whether a matching
          // row existed.
          __updateAdapterOfTeacherStyleProfile.handle(profile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getByTeacherId(final String teacherId,
      final Continuation<? super TeacherStyleProfile> continuation) {
    // LIMIT 1 with no ORDER BY means that if several rows share a teacher_id, only one of them
    // comes back, and which one is not fixed.
    final String _sql = "SELECT * FROM teacher_style_profile WHERE teacher_id = ? LIMIT 1";
    // The argument count of 1 matches the single placeholder; the statement is released in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null teacherId binds NULL, and teacher_id = NULL is never true in SQL, so the result is
    // then always null.
    if (teacherId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teacherId);
    }
    // The signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means this read runs without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TeacherStyleProfile>() {
      @Override
      @Nullable
      public TeacherStyleProfile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the order of columns returned by SELECT *
          // does not matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher_id");
          final int _cursorIndexOfTone = CursorUtil.getColumnIndexOrThrow(_cursor, "tone");
          final int _cursorIndexOfEmojiStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji_style");
          final int _cursorIndexOfPreferredLength = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_length");
          final int _cursorIndexOfSampleTexts = CursorUtil.getColumnIndexOrThrow(_cursor, "sample_texts");
          final int _cursorIndexOfLearnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "learned_at");
          final TeacherStyleProfile _result;
          // An empty result, for example an unknown teacher id, skips the mapping and returns
          // null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTeacherId;
            if (_cursor.isNull(_cursorIndexOfTeacherId)) {
              _tmpTeacherId = null;
            } else {
              _tmpTeacherId = _cursor.getString(_cursorIndexOfTeacherId);
            }
            final String _tmpTone;
            if (_cursor.isNull(_cursorIndexOfTone)) {
              _tmpTone = null;
            } else {
              _tmpTone = _cursor.getString(_cursorIndexOfTone);
            }
            final String _tmpEmojiStyle;
            if (_cursor.isNull(_cursorIndexOfEmojiStyle)) {
              _tmpEmojiStyle = null;
            } else {
              _tmpEmojiStyle = _cursor.getString(_cursorIndexOfEmojiStyle);
            }
            final int _tmpPreferredLength;
            _tmpPreferredLength = _cursor.getInt(_cursorIndexOfPreferredLength);
            final String _tmpSampleTexts;
            if (_cursor.isNull(_cursorIndexOfSampleTexts)) {
              _tmpSampleTexts = null;
            } else {
              _tmpSampleTexts = _cursor.getString(_cursorIndexOfSampleTexts);
            }
            final long _tmpLearnedAt;
            _tmpLearnedAt = _cursor.getLong(_cursorIndexOfLearnedAt);
            // The constructor arguments follow the entity's field order from id to learnedAt.
            _result = new TeacherStyleProfile(_tmpId,_tmpTeacherId,_tmpTone,_tmpEmojiStyle,_tmpPreferredLength,_tmpSampleTexts,_tmpLearnedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query statement returned to its pool even when mapping
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // No type converters are needed, because every field maps directly to a long, int or String
  // column.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
