/*
 * Sets up the diary's SQLite storage through the Room library. The open helper built in
 * createOpenHelper carries a version 1 delegate that creates twelve data tables with their indices
 * plus room_master_table, checks existing tables against an expected column and index layout on
 * open, and drops them when a destructive migration runs. onOpen stores the opened connection in
 * mDatabase and starts the invalidation tracker before user callbacks run, and the tracker is told
 * about the same twelve tables so writes to them can reach observers. clearAllTables empties every
 * data table in one transaction. Twelve DAO accessors each build their instance once under the
 * database lock and then return it from a volatile field.
 */
package com.torrazo.app.data.diary;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torrazo.app.data.diary.dao.ChildProfileDao;
import com.torrazo.app.data.diary.dao.ChildProfileDao_Impl;
import com.torrazo.app.data.diary.dao.DiaryActivityDao;
import com.torrazo.app.data.diary.dao.DiaryActivityDao_Impl;
import com.torrazo.app.data.diary.dao.DiaryFeedbackDao;
import com.torrazo.app.data.diary.dao.DiaryFeedbackDao_Impl;
import com.torrazo.app.data.diary.dao.DiaryMealRecordDao;
import com.torrazo.app.data.diary.dao.DiaryMealRecordDao_Impl;
import com.torrazo.app.data.diary.dao.DiaryMomentDao;
import com.torrazo.app.data.diary.dao.DiaryMomentDao_Impl;
import com.torrazo.app.data.diary.dao.DiaryParentObserveDao;
import com.torrazo.app.data.diary.dao.DiaryParentObserveDao_Impl;
import com.torrazo.app.data.diary.dao.DiaryReportDao;
import com.torrazo.app.data.diary.dao.DiaryReportDao_Impl;
import com.torrazo.app.data.diary.dao.DiarySleepRecordDao;
import com.torrazo.app.data.diary.dao.DiarySleepRecordDao_Impl;
import com.torrazo.app.data.diary.dao.StandardMealPhotoDao;
import com.torrazo.app.data.diary.dao.StandardMealPhotoDao_Impl;
import com.torrazo.app.data.diary.dao.TeacherImportPhotoDao;
import com.torrazo.app.data.diary.dao.TeacherImportPhotoDao_Impl;
import com.torrazo.app.data.diary.dao.TeacherPhraseDao;
import com.torrazo.app.data.diary.dao.TeacherPhraseDao_Impl;
import com.torrazo.app.data.diary.dao.TeacherStyleProfileDao;
import com.torrazo.app.data.diary.dao.TeacherStyleProfileDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of BabyDiaryDatabase that supplies the open helper, the invalidation tracker,
 * table clearing and every DAO accessor; the unchecked and deprecation warning suppression covers
 * the whole class, including anything added to it later.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BabyDiaryDatabase_Impl extends BabyDiaryDatabase {
  // Stays null until childProfileDao() first runs; volatile so a thread that reads it without
  // taking the lock sees a fully constructed DAO once another thread has published it.
  private volatile ChildProfileDao _childProfileDao;

  // Filled once by diaryReportDao(), with the same null-until-first-use and volatile publication
  // rules as the field above.
  private volatile DiaryReportDao _diaryReportDao;

  // Filled once by diaryMomentDao().
  private volatile DiaryMomentDao _diaryMomentDao;

  // Filled once by diaryActivityDao().
  private volatile DiaryActivityDao _diaryActivityDao;

  // Filled once by diaryFeedbackDao().
  private volatile DiaryFeedbackDao _diaryFeedbackDao;

  // Filled once by diarySleepRecordDao().
  private volatile DiarySleepRecordDao _diarySleepRecordDao;

  // Filled once by diaryMealRecordDao().
  private volatile DiaryMealRecordDao _diaryMealRecordDao;

  // Filled once by standardMealPhotoDao().
  private volatile StandardMealPhotoDao _standardMealPhotoDao;

  // Filled once by teacherImportPhotoDao().
  private volatile TeacherImportPhotoDao _teacherImportPhotoDao;

  // Filled once by diaryParentObserveDao().
  private volatile DiaryParentObserveDao _diaryParentObserveDao;

  // Filled once by teacherPhraseDao().
  private volatile TeacherPhraseDao _teacherPhraseDao;

  // Filled once by teacherStyleProfileDao().
  private volatile TeacherStyleProfileDao _teacherStyleProfileDao;

  // Called by RoomDatabase during initialisation. It wraps the schema delegate in a RoomOpenHelper
  // callback, places that callback with the configured context and file name into a
  // SupportSQLiteOpenHelper configuration, and asks the configured factory for the helper. The
  // database file is not opened here. The helper opens it on its first readable or writable
  // access, which is when the delegate methods below run.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 passed to the delegate is the schema version. RoomOpenHelper compares it with the
    // file's stored version to decide whether to create the schema, run migrations, or only
    // validate the tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Runs only when the helper creates a new database file. Each table is created before its
      // indices because CREATE INDEX fails on a table that does not exist yet. IF NOT EXISTS lets
      // a statement run against a table or index that is already present without raising an error.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite hand out ids above any id it has used before, so ids of
        // deleted children are not reused. avatarPath and enrolledDate keep camelCase column
        // names, unlike the snake_case names elsewhere, and queries must use them exactly as
        // written. avatarPath, birthday and enrolledDate are the only nullable columns here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `child_profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `avatarPath` TEXT, `classroom` TEXT NOT NULL, `gender` TEXT NOT NULL, `birthday` INTEGER, `enrolledDate` INTEGER, `sort_order` INTEGER NOT NULL)");
        // Non-unique, so two children may share the same name.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_child_profile_name` ON `child_profile` (`name`)");
        // report_date is TEXT, so ordering and equality on it follow string comparison of whatever
        // format the callers store. status and both timestamps are NOT NULL, so every insert must
        // supply them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_date` TEXT NOT NULL, `cover_text` TEXT, `overview_text` TEXT, `summary_text` TEXT, `mood_summary` TEXT, `status` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)");
        // At most one report per child per report_date. Inserting child_id 5 with the same
        // report_date text a second time violates this index. Unless the insert uses a conflict
        // strategy such as REPLACE or IGNORE, it fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_diary_report_child_id_report_date` ON `diary_report` (`child_id`, `report_date`)");
        // Validation at onValidateSchema expects exactly these three diary_report indices.
        // Removing any one here without also removing it from the expected set makes every open of
        // a new file fail validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_report_child_id` ON `diary_report` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_report_report_date` ON `diary_report` (`report_date`)");
        // report_id is nullable and there is no foreign key, so a moment can exist without a
        // report. Deleting a report leaves its moments untouched. captured_at and sort_order are
        // required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_moment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_id` INTEGER, `captured_at` INTEGER NOT NULL, `photo_path` TEXT, `caption` TEXT, `emotion_tag` TEXT, `sort_order` INTEGER NOT NULL)");
        // The three single-column indices on diary_moment are all non-unique, so many moments may
        // share a child, a report or a capture time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_moment_child_id` ON `diary_moment` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_moment_report_id` ON `diary_moment` (`report_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_moment_captured_at` ON `diary_moment` (`captured_at`)");
        // start_time and end_time are both nullable and independent, so an activity may carry
        // either, both or neither. engagement_score is required, and a caller without a value must
        // still store some integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_activity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_id` INTEGER, `activity_name` TEXT NOT NULL, `start_time` INTEGER, `end_time` INTEGER, `description` TEXT, `participation` TEXT, `engagement_score` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_activity_child_id` ON `diary_activity` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_activity_report_id` ON `diary_activity` (`report_id`)");
        // content and feedback_type are required. report_id may be null, so feedback can be stored
        // against a child alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_feedback` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_id` INTEGER, `content` TEXT NOT NULL, `feedback_type` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_feedback_child_id` ON `diary_feedback` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_feedback_report_id` ON `diary_feedback` (`report_id`)");
        // duration_min is NOT NULL while sleep_start and sleep_end are nullable. The duration is
        // therefore stored on its own and is not computed by SQLite from the two times. photos is
        // a nullable TEXT column whose content format is decided by the code that writes it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_sleep_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_date` TEXT NOT NULL, `sleep_start` INTEGER, `sleep_end` INTEGER, `duration_min` INTEGER NOT NULL, `quality` INTEGER NOT NULL, `wake_state` TEXT, `ai_description` TEXT, `fall_asleep_minutes` INTEGER, `photos` TEXT)");
        // Allows one sleep record per child per report_date. A second insert for the same pair
        // collides just as described for diary_report.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_diary_sleep_record_child_id_report_date` ON `diary_sleep_record` (`child_id`, `report_date`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_sleep_record_child_id` ON `diary_sleep_record` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_sleep_record_report_date` ON `diary_sleep_record` (`report_date`)");
        // meal_type is an INTEGER and meal_name a required TEXT. amount is required, while both
        // descriptions may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_meal_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_date` TEXT NOT NULL, `meal_type` INTEGER NOT NULL, `meal_name` TEXT NOT NULL, `amount` INTEGER NOT NULL, `description` TEXT, `ai_description` TEXT)");
        // Uniqueness spans three columns. Child 3 may have rows with meal_type 1 and meal_type 2
        // on the same report_date, but a second meal_type 1 row for that child and date collides.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_diary_meal_record_child_id_report_date_meal_type` ON `diary_meal_record` (`child_id`, `report_date`, `meal_type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_meal_record_child_id` ON `diary_meal_record` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_meal_record_report_date` ON `diary_meal_record` (`report_date`)");
        // standard_meal_photo has no child or date column, so its rows are keyed only by meal_type
        // and meal_name. photo_path and updated_at are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `standard_meal_photo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meal_type` INTEGER NOT NULL, `meal_name` TEXT NOT NULL, `photo_path` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)");
        // Non-unique, so several photos may share the same meal_type and meal_name pair.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_standard_meal_photo_meal_type_meal_name` ON `standard_meal_photo` (`meal_type`, `meal_name`)");
        // child_id and section sit beside confirmed_child_id and confirmed_section, and all four
        // are nullable. A row can be stored before any of them are known. confidence is the only
        // REAL column in the schema. status and both timestamps are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `teacher_import_photo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `local_path` TEXT NOT NULL, `child_id` INTEGER, `section` TEXT, `confidence` REAL, `status` INTEGER NOT NULL, `confirmed_child_id` INTEGER, `confirmed_section` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)");
        // Each of the three teacher_import_photo indices covers a single column and is non-unique.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_teacher_import_photo_status` ON `teacher_import_photo` (`status`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_teacher_import_photo_child_id` ON `teacher_import_photo` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_teacher_import_photo_section` ON `teacher_import_photo` (`section`)");
        // mood is required, while water_amount, appetite, night_sleep, comment and submitted_at
        // may all be null. A partly filled entry can therefore be saved.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diary_parent_observe` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `report_date` TEXT NOT NULL, `mood` INTEGER NOT NULL, `water_amount` INTEGER, `appetite` INTEGER, `night_sleep` INTEGER, `comment` TEXT, `submitted_at` INTEGER)");
        // Allows one parent observation per child per report_date, enforced the same way as the
        // report and sleep tables.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_diary_parent_observe_child_id_report_date` ON `diary_parent_observe` (`child_id`, `report_date`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_parent_observe_child_id` ON `diary_parent_observe` (`child_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diary_parent_observe_report_date` ON `diary_parent_observe` (`report_date`)");
        // enabled is an INTEGER because SQLite has no boolean type, so any value mapped onto it
        // must fit an integer column. use_count and both timestamps are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `teacher_phrase` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `content` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `use_count` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)");
        // category and enabled each get their own non-unique index, with no composite index over
        // the pair.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_teacher_phrase_category` ON `teacher_phrase` (`category`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_teacher_phrase_enabled` ON `teacher_phrase` (`enabled`)");
        // teacher_id is TEXT and required. sample_texts is also required, so an empty value rather
        // than null must be stored when there are no samples.
        db.execSQL("CREATE TABLE IF NOT EXISTS `teacher_style_profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `teacher_id` TEXT NOT NULL, `tone` TEXT, `emoji_style` TEXT, `preferred_length` INTEGER NOT NULL, `sample_texts` TEXT NOT NULL, `learned_at` INTEGER NOT NULL)");
        // Makes teacher_id unique, so there is at most one style profile row per teacher_id.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_teacher_style_profile_teacher_id` ON `teacher_style_profile` (`teacher_id`)");
        // room_master_table holds the schema identity string that RoomOpenHelper reads back on
        // later opens. Dropping or altering it would break that comparison.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at this id, so running it again overwrites the row
        // instead of adding one. The string written here must stay identical to the first hash
        // argument passed to RoomOpenHelper after the delegate.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '07b86d1a13b85cb0ecbdb05ec646da9d')");
      }

      // Used when a destructive migration fallback is in effect. The twelve data tables are
      // dropped and user callbacks are told through onDestructiveMigration, after which
      // RoomOpenHelper recreates the schema. room_master_table is not dropped because
      // createAllTables overwrites its single row anyway.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The drop order does not matter here, since none of these tables declares a foreign key
        // that could block dropping another.
        db.execSQL("DROP TABLE IF EXISTS `child_profile`");
        db.execSQL("DROP TABLE IF EXISTS `diary_report`");
        db.execSQL("DROP TABLE IF EXISTS `diary_moment`");
        db.execSQL("DROP TABLE IF EXISTS `diary_activity`");
        db.execSQL("DROP TABLE IF EXISTS `diary_feedback`");
        db.execSQL("DROP TABLE IF EXISTS `diary_sleep_record`");
        db.execSQL("DROP TABLE IF EXISTS `diary_meal_record`");
        db.execSQL("DROP TABLE IF EXISTS `standard_meal_photo`");
        db.execSQL("DROP TABLE IF EXISTS `teacher_import_photo`");
        db.execSQL("DROP TABLE IF EXISTS `diary_parent_observe`");
        db.execSQL("DROP TABLE IF EXISTS `teacher_phrase`");
        db.execSQL("DROP TABLE IF EXISTS `teacher_style_profile`");
        // mCallbacks is read once into a local, and it is null when no callbacks were registered
        // on the builder, hence the null check before the loop.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // RoomOpenHelper calls this after createAllTables, so callbacks receiving onCreate can
      // already read and write every table, for example to seed rows.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase must be set before internalInitInvalidationTracker, because the tracker is
      // initialised against this connection. User onOpen callbacks run last, so any query they
      // issue already goes through a ready tracker.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration step on an existing file. DBUtil removes triggers it recognises
      // as FTS content-sync triggers.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing runs after migrations here. RoomOpenHelper still validates the schema through
      // onValidateSchema once the migrations finish.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the twelve tables in a fixed order. For each one it builds the expected TableInfo
      // from a column map, an empty foreign key set and an index set, reads the actual layout from
      // the open database, and compares the two. The first table that differs ends the check with
      // a false result naming that table and its entity class and printing both layouts. The open
      // helper treats a false result as a failed open. A valid result is returned only after all
      // twelve tables match.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column takes the name, type affinity, not-null flag, primary key position, default
        // value and origin. For example, id is INTEGER, not null and at key position 1, while name
        // is TEXT, not null and at position 0, meaning it is not part of the key. The map capacity
        // of 8 is only an initial size.
        final HashMap<String, TableInfo.Column> _columnsChildProfile = new HashMap<String, TableInfo.Column>(8);
        _columnsChildProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("avatarPath", new TableInfo.Column("avatarPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("classroom", new TableInfo.Column("classroom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("birthday", new TableInfo.Column("birthday", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("enrolledDate", new TableInfo.Column("enrolledDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChildProfile.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected, so a table that has gained one in the file also fails the
        // comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChildProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChildProfile = new HashSet<TableInfo.Index>(1);
        // Index names, uniqueness and column lists must match the CREATE INDEX statements exactly.
        // Here it is a non-unique ascending index on name, mirroring the statement in
        // createAllTables.
        _indicesChildProfile.add(new TableInfo.Index("index_child_profile_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoChildProfile = new TableInfo("child_profile", _columnsChildProfile, _foreignKeysChildProfile, _indicesChildProfile);
        final TableInfo _existingChildProfile = TableInfo.read(db, "child_profile");
        // A mismatch in any column attribute, foreign key or index fails here. A nullable flag
        // differing from the DDL is enough to fail.
        if (!_infoChildProfile.equals(_existingChildProfile)) {
          // The message includes both the expected and the found layout, so a failure log shows
          // exactly which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "child_profile(com.torrazo.app.data.diary.entity.ChildProfile).\n"
                  + " Expected:\n" + _infoChildProfile + "\n"
                  + " Found:\n" + _existingChildProfile);
        }
        // Ten columns are expected for diary_report, matching its CREATE TABLE statement one for
        // one.
        final HashMap<String, TableInfo.Column> _columnsDiaryReport = new HashMap<String, TableInfo.Column>(10);
        _columnsDiaryReport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("report_date", new TableInfo.Column("report_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("cover_text", new TableInfo.Column("cover_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("overview_text", new TableInfo.Column("overview_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("summary_text", new TableInfo.Column("summary_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("mood_summary", new TableInfo.Column("mood_summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryReport.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiaryReport = new HashSet<TableInfo.Index>(3);
        // The true flag mirrors UNIQUE in the DDL. Changing uniqueness in only one of the two
        // places makes validation fail on every new database.
        _indicesDiaryReport.add(new TableInfo.Index("index_diary_report_child_id_report_date", true, Arrays.asList("child_id", "report_date"), Arrays.asList("ASC", "ASC")));
        _indicesDiaryReport.add(new TableInfo.Index("index_diary_report_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiaryReport.add(new TableInfo.Index("index_diary_report_report_date", false, Arrays.asList("report_date"), Arrays.asList("ASC")));
        final TableInfo _infoDiaryReport = new TableInfo("diary_report", _columnsDiaryReport, _foreignKeysDiaryReport, _indicesDiaryReport);
        final TableInfo _existingDiaryReport = TableInfo.read(db, "diary_report");
        if (!_infoDiaryReport.equals(_existingDiaryReport)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_report(com.torrazo.app.data.diary.entity.DiaryReport).\n"
                  + " Expected:\n" + _infoDiaryReport + "\n"
                  + " Found:\n" + _existingDiaryReport);
        }
        // diary_moment expects eight columns, with report_id, photo_path, caption and emotion_tag
        // as the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsDiaryMoment = new HashMap<String, TableInfo.Column>(8);
        _columnsDiaryMoment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("report_id", new TableInfo.Column("report_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("captured_at", new TableInfo.Column("captured_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("photo_path", new TableInfo.Column("photo_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("caption", new TableInfo.Column("caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("emotion_tag", new TableInfo.Column("emotion_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMoment.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryMoment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiaryMoment = new HashSet<TableInfo.Index>(3);
        // All three expected diary_moment indices are non-unique and single-column, matching the
        // three CREATE INDEX statements.
        _indicesDiaryMoment.add(new TableInfo.Index("index_diary_moment_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiaryMoment.add(new TableInfo.Index("index_diary_moment_report_id", false, Arrays.asList("report_id"), Arrays.asList("ASC")));
        _indicesDiaryMoment.add(new TableInfo.Index("index_diary_moment_captured_at", false, Arrays.asList("captured_at"), Arrays.asList("ASC")));
        final TableInfo _infoDiaryMoment = new TableInfo("diary_moment", _columnsDiaryMoment, _foreignKeysDiaryMoment, _indicesDiaryMoment);
        final TableInfo _existingDiaryMoment = TableInfo.read(db, "diary_moment");
        if (!_infoDiaryMoment.equals(_existingDiaryMoment)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_moment(com.torrazo.app.data.diary.entity.DiaryMoment).\n"
                  + " Expected:\n" + _infoDiaryMoment + "\n"
                  + " Found:\n" + _existingDiaryMoment);
        }
        // diary_activity expects nine columns. engagement_score is not null while the two time
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsDiaryActivity = new HashMap<String, TableInfo.Column>(9);
        _columnsDiaryActivity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("report_id", new TableInfo.Column("report_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("activity_name", new TableInfo.Column("activity_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("start_time", new TableInfo.Column("start_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("end_time", new TableInfo.Column("end_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("participation", new TableInfo.Column("participation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryActivity.put("engagement_score", new TableInfo.Column("engagement_score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryActivity = new HashSet<TableInfo.ForeignKey>(0);
        // Two indices are expected for diary_activity, on child_id and report_id only.
        final HashSet<TableInfo.Index> _indicesDiaryActivity = new HashSet<TableInfo.Index>(2);
        _indicesDiaryActivity.add(new TableInfo.Index("index_diary_activity_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiaryActivity.add(new TableInfo.Index("index_diary_activity_report_id", false, Arrays.asList("report_id"), Arrays.asList("ASC")));
        final TableInfo _infoDiaryActivity = new TableInfo("diary_activity", _columnsDiaryActivity, _foreignKeysDiaryActivity, _indicesDiaryActivity);
        final TableInfo _existingDiaryActivity = TableInfo.read(db, "diary_activity");
        if (!_infoDiaryActivity.equals(_existingDiaryActivity)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_activity(com.torrazo.app.data.diary.entity.DiaryActivity).\n"
                  + " Expected:\n" + _infoDiaryActivity + "\n"
                  + " Found:\n" + _existingDiaryActivity);
        }
        // diary_feedback expects six columns, with report_id the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsDiaryFeedback = new HashMap<String, TableInfo.Column>(6);
        _columnsDiaryFeedback.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryFeedback.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryFeedback.put("report_id", new TableInfo.Column("report_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryFeedback.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryFeedback.put("feedback_type", new TableInfo.Column("feedback_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryFeedback.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryFeedback = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiaryFeedback = new HashSet<TableInfo.Index>(2);
        _indicesDiaryFeedback.add(new TableInfo.Index("index_diary_feedback_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiaryFeedback.add(new TableInfo.Index("index_diary_feedback_report_id", false, Arrays.asList("report_id"), Arrays.asList("ASC")));
        final TableInfo _infoDiaryFeedback = new TableInfo("diary_feedback", _columnsDiaryFeedback, _foreignKeysDiaryFeedback, _indicesDiaryFeedback);
        final TableInfo _existingDiaryFeedback = TableInfo.read(db, "diary_feedback");
        if (!_infoDiaryFeedback.equals(_existingDiaryFeedback)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_feedback(com.torrazo.app.data.diary.entity.DiaryFeedback).\n"
                  + " Expected:\n" + _infoDiaryFeedback + "\n"
                  + " Found:\n" + _existingDiaryFeedback);
        }
        // diary_sleep_record expects eleven columns, the widest table in the schema.
        final HashMap<String, TableInfo.Column> _columnsDiarySleepRecord = new HashMap<String, TableInfo.Column>(11);
        _columnsDiarySleepRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("report_date", new TableInfo.Column("report_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("sleep_start", new TableInfo.Column("sleep_start", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("sleep_end", new TableInfo.Column("sleep_end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("duration_min", new TableInfo.Column("duration_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("wake_state", new TableInfo.Column("wake_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("ai_description", new TableInfo.Column("ai_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("fall_asleep_minutes", new TableInfo.Column("fall_asleep_minutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiarySleepRecord.put("photos", new TableInfo.Column("photos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiarySleepRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiarySleepRecord = new HashSet<TableInfo.Index>(3);
        // The composite unique index lists child_id before report_date, in the same column order
        // as its CREATE statement. TableInfo.Index comparison depends on that order.
        _indicesDiarySleepRecord.add(new TableInfo.Index("index_diary_sleep_record_child_id_report_date", true, Arrays.asList("child_id", "report_date"), Arrays.asList("ASC", "ASC")));
        _indicesDiarySleepRecord.add(new TableInfo.Index("index_diary_sleep_record_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiarySleepRecord.add(new TableInfo.Index("index_diary_sleep_record_report_date", false, Arrays.asList("report_date"), Arrays.asList("ASC")));
        final TableInfo _infoDiarySleepRecord = new TableInfo("diary_sleep_record", _columnsDiarySleepRecord, _foreignKeysDiarySleepRecord, _indicesDiarySleepRecord);
        final TableInfo _existingDiarySleepRecord = TableInfo.read(db, "diary_sleep_record");
        if (!_infoDiarySleepRecord.equals(_existingDiarySleepRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_sleep_record(com.torrazo.app.data.diary.entity.DiarySleepRecord).\n"
                  + " Expected:\n" + _infoDiarySleepRecord + "\n"
                  + " Found:\n" + _existingDiarySleepRecord);
        }
        // diary_meal_record expects eight columns, with only description and ai_description
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsDiaryMealRecord = new HashMap<String, TableInfo.Column>(8);
        _columnsDiaryMealRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("report_date", new TableInfo.Column("report_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("meal_type", new TableInfo.Column("meal_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("meal_name", new TableInfo.Column("meal_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryMealRecord.put("ai_description", new TableInfo.Column("ai_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryMealRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiaryMealRecord = new HashSet<TableInfo.Index>(3);
        // A three-column unique index in the order child_id, report_date, meal_type. Reordering
        // the columns here or in the DDL without the other breaks validation.
        _indicesDiaryMealRecord.add(new TableInfo.Index("index_diary_meal_record_child_id_report_date_meal_type", true, Arrays.asList("child_id", "report_date", "meal_type"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesDiaryMealRecord.add(new TableInfo.Index("index_diary_meal_record_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiaryMealRecord.add(new TableInfo.Index("index_diary_meal_record_report_date", false, Arrays.asList("report_date"), Arrays.asList("ASC")));
        final TableInfo _infoDiaryMealRecord = new TableInfo("diary_meal_record", _columnsDiaryMealRecord, _foreignKeysDiaryMealRecord, _indicesDiaryMealRecord);
        final TableInfo _existingDiaryMealRecord = TableInfo.read(db, "diary_meal_record");
        if (!_infoDiaryMealRecord.equals(_existingDiaryMealRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_meal_record(com.torrazo.app.data.diary.entity.DiaryMealRecord).\n"
                  + " Expected:\n" + _infoDiaryMealRecord + "\n"
                  + " Found:\n" + _existingDiaryMealRecord);
        }
        // standard_meal_photo expects five columns, all of them not null.
        final HashMap<String, TableInfo.Column> _columnsStandardMealPhoto = new HashMap<String, TableInfo.Column>(5);
        _columnsStandardMealPhoto.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandardMealPhoto.put("meal_type", new TableInfo.Column("meal_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandardMealPhoto.put("meal_name", new TableInfo.Column("meal_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandardMealPhoto.put("photo_path", new TableInfo.Column("photo_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandardMealPhoto.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStandardMealPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStandardMealPhoto = new HashSet<TableInfo.Index>(1);
        // A non-unique index over meal_type then meal_name, matching the two-column CREATE INDEX.
        _indicesStandardMealPhoto.add(new TableInfo.Index("index_standard_meal_photo_meal_type_meal_name", false, Arrays.asList("meal_type", "meal_name"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoStandardMealPhoto = new TableInfo("standard_meal_photo", _columnsStandardMealPhoto, _foreignKeysStandardMealPhoto, _indicesStandardMealPhoto);
        final TableInfo _existingStandardMealPhoto = TableInfo.read(db, "standard_meal_photo");
        if (!_infoStandardMealPhoto.equals(_existingStandardMealPhoto)) {
          return new RoomOpenHelper.ValidationResult(false, "standard_meal_photo(com.torrazo.app.data.diary.entity.StandardMealPhoto).\n"
                  + " Expected:\n" + _infoStandardMealPhoto + "\n"
                  + " Found:\n" + _existingStandardMealPhoto);
        }
        // teacher_import_photo expects ten columns. confidence is declared REAL, and that affinity
        // must stay REAL on both sides.
        final HashMap<String, TableInfo.Column> _columnsTeacherImportPhoto = new HashMap<String, TableInfo.Column>(10);
        _columnsTeacherImportPhoto.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("local_path", new TableInfo.Column("local_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("child_id", new TableInfo.Column("child_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("section", new TableInfo.Column("section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("confidence", new TableInfo.Column("confidence", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("confirmed_child_id", new TableInfo.Column("confirmed_child_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("confirmed_section", new TableInfo.Column("confirmed_section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherImportPhoto.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeacherImportPhoto = new HashSet<TableInfo.ForeignKey>(0);
        // Three non-unique single-column indices are expected, on status, child_id and section.
        final HashSet<TableInfo.Index> _indicesTeacherImportPhoto = new HashSet<TableInfo.Index>(3);
        _indicesTeacherImportPhoto.add(new TableInfo.Index("index_teacher_import_photo_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesTeacherImportPhoto.add(new TableInfo.Index("index_teacher_import_photo_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesTeacherImportPhoto.add(new TableInfo.Index("index_teacher_import_photo_section", false, Arrays.asList("section"), Arrays.asList("ASC")));
        final TableInfo _infoTeacherImportPhoto = new TableInfo("teacher_import_photo", _columnsTeacherImportPhoto, _foreignKeysTeacherImportPhoto, _indicesTeacherImportPhoto);
        final TableInfo _existingTeacherImportPhoto = TableInfo.read(db, "teacher_import_photo");
        if (!_infoTeacherImportPhoto.equals(_existingTeacherImportPhoto)) {
          return new RoomOpenHelper.ValidationResult(false, "teacher_import_photo(com.torrazo.app.data.diary.entity.TeacherImportPhoto).\n"
                  + " Expected:\n" + _infoTeacherImportPhoto + "\n"
                  + " Found:\n" + _existingTeacherImportPhoto);
        }
        // diary_parent_observe expects nine columns, where mood is the only required field besides
        // the key, child and date.
        final HashMap<String, TableInfo.Column> _columnsDiaryParentObserve = new HashMap<String, TableInfo.Column>(9);
        _columnsDiaryParentObserve.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("report_date", new TableInfo.Column("report_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("mood", new TableInfo.Column("mood", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("water_amount", new TableInfo.Column("water_amount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("appetite", new TableInfo.Column("appetite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("night_sleep", new TableInfo.Column("night_sleep", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiaryParentObserve.put("submitted_at", new TableInfo.Column("submitted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryParentObserve = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiaryParentObserve = new HashSet<TableInfo.Index>(3);
        // Unique over child_id and report_date, matching the DDL, with two single-column indices
        // alongside.
        _indicesDiaryParentObserve.add(new TableInfo.Index("index_diary_parent_observe_child_id_report_date", true, Arrays.asList("child_id", "report_date"), Arrays.asList("ASC", "ASC")));
        _indicesDiaryParentObserve.add(new TableInfo.Index("index_diary_parent_observe_child_id", false, Arrays.asList("child_id"), Arrays.asList("ASC")));
        _indicesDiaryParentObserve.add(new TableInfo.Index("index_diary_parent_observe_report_date", false, Arrays.asList("report_date"), Arrays.asList("ASC")));
        final TableInfo _infoDiaryParentObserve = new TableInfo("diary_parent_observe", _columnsDiaryParentObserve, _foreignKeysDiaryParentObserve, _indicesDiaryParentObserve);
        final TableInfo _existingDiaryParentObserve = TableInfo.read(db, "diary_parent_observe");
        if (!_infoDiaryParentObserve.equals(_existingDiaryParentObserve)) {
          return new RoomOpenHelper.ValidationResult(false, "diary_parent_observe(com.torrazo.app.data.diary.entity.DiaryParentObserve).\n"
                  + " Expected:\n" + _infoDiaryParentObserve + "\n"
                  + " Found:\n" + _existingDiaryParentObserve);
        }
        // teacher_phrase expects seven columns, all required.
        final HashMap<String, TableInfo.Column> _columnsTeacherPhrase = new HashMap<String, TableInfo.Column>(7);
        _columnsTeacherPhrase.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherPhrase.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherPhrase.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherPhrase.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherPhrase.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherPhrase.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherPhrase.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeacherPhrase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeacherPhrase = new HashSet<TableInfo.Index>(2);
        // category and enabled are indexed separately and non-uniquely.
        _indicesTeacherPhrase.add(new TableInfo.Index("index_teacher_phrase_category", false, Arrays.asList("category"), Arrays.asList("ASC")));
        _indicesTeacherPhrase.add(new TableInfo.Index("index_teacher_phrase_enabled", false, Arrays.asList("enabled"), Arrays.asList("ASC")));
        final TableInfo _infoTeacherPhrase = new TableInfo("teacher_phrase", _columnsTeacherPhrase, _foreignKeysTeacherPhrase, _indicesTeacherPhrase);
        final TableInfo _existingTeacherPhrase = TableInfo.read(db, "teacher_phrase");
        if (!_infoTeacherPhrase.equals(_existingTeacherPhrase)) {
          return new RoomOpenHelper.ValidationResult(false, "teacher_phrase(com.torrazo.app.data.diary.entity.TeacherPhrase).\n"
                  + " Expected:\n" + _infoTeacherPhrase + "\n"
                  + " Found:\n" + _existingTeacherPhrase);
        }
        // teacher_style_profile expects seven columns, with only tone and emoji_style nullable.
        final HashMap<String, TableInfo.Column> _columnsTeacherStyleProfile = new HashMap<String, TableInfo.Column>(7);
        _columnsTeacherStyleProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherStyleProfile.put("teacher_id", new TableInfo.Column("teacher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherStyleProfile.put("tone", new TableInfo.Column("tone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherStyleProfile.put("emoji_style", new TableInfo.Column("emoji_style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherStyleProfile.put("preferred_length", new TableInfo.Column("preferred_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherStyleProfile.put("sample_texts", new TableInfo.Column("sample_texts", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeacherStyleProfile.put("learned_at", new TableInfo.Column("learned_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeacherStyleProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeacherStyleProfile = new HashSet<TableInfo.Index>(1);
        // The only single-column unique index in the schema, on teacher_id.
        _indicesTeacherStyleProfile.add(new TableInfo.Index("index_teacher_style_profile_teacher_id", true, Arrays.asList("teacher_id"), Arrays.asList("ASC")));
        final TableInfo _infoTeacherStyleProfile = new TableInfo("teacher_style_profile", _columnsTeacherStyleProfile, _foreignKeysTeacherStyleProfile, _indicesTeacherStyleProfile);
        final TableInfo _existingTeacherStyleProfile = TableInfo.read(db, "teacher_style_profile");
        if (!_infoTeacherStyleProfile.equals(_existingTeacherStyleProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "teacher_style_profile(com.torrazo.app.data.diary.entity.TeacherStyleProfile).\n"
                  + " Expected:\n" + _infoTeacherStyleProfile + "\n"
                  + " Found:\n" + _existingTeacherStyleProfile);
        }
        // Reached only when all twelve tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "07b86d1a13b85cb0ecbdb05ec646da9d", "426f2701c50d108beb60eaa725d12f61");
    // The file name comes from the configuration, and a null name gives an in-memory database
    // whose contents vanish when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The helper type depends on the factory supplied in the configuration. This method only hands
    // it the callback and name.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tables must be listed here for their writes to reach observers. A table created in
  // createAllTables but left out of this list would change without notifying queries that watch
  // it. Both maps are empty because the schema declares no FTS shadow tables and no views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "child_profile", "diary_report", "diary_moment", "diary_activity", "diary_feedback", "diary_sleep_record", "diary_meal_record", "standard_meal_photo", "teacher_import_photo", "diary_parent_observe", "teacher_phrase", "teacher_style_profile");
  }

  // Throws when called on the main thread unless the builder allowed main-thread queries. All
  // twelve DELETEs run inside one transaction, so either every table is emptied or, if one fails,
  // endTransaction rolls all of them back. room_master_table keeps its row, and AUTOINCREMENT
  // counters are not reset: if child_profile held ids up to 7, the next insert after clearing gets
  // 8.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable connection is fetched before the transaction starts, so opening the database,
    // including validation, happens here on first use.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through the database object rather than directly on the connection.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `child_profile`");
      _db.execSQL("DELETE FROM `diary_report`");
      _db.execSQL("DELETE FROM `diary_moment`");
      _db.execSQL("DELETE FROM `diary_activity`");
      _db.execSQL("DELETE FROM `diary_feedback`");
      _db.execSQL("DELETE FROM `diary_sleep_record`");
      _db.execSQL("DELETE FROM `diary_meal_record`");
      _db.execSQL("DELETE FROM `standard_meal_photo`");
      _db.execSQL("DELETE FROM `teacher_import_photo`");
      _db.execSQL("DELETE FROM `diary_parent_observe`");
      _db.execSQL("DELETE FROM `teacher_phrase`");
      _db.execSQL("DELETE FROM `teacher_style_profile`");
      // Marks the transaction successful only after all twelve deletes ran. Any exception before
      // this line skips it, so endTransaction rolls back.
      super.setTransactionSuccessful();
    } finally {
      // In the finally block, so the transaction is ended even when a delete throws.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already had an outer transaction
      // open, endTransaction above ends only the inner one, inTransaction stays true, and VACUUM
      // is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each of the twelve DAO interfaces to the converter classes its implementation reports.
  // RoomDatabase uses this map to check the converters supplied on the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChildProfileDao.class, ChildProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryReportDao.class, DiaryReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryMomentDao.class, DiaryMomentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryActivityDao.class, DiaryActivityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryFeedbackDao.class, DiaryFeedbackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiarySleepRecordDao.class, DiarySleepRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryMealRecordDao.class, DiaryMealRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StandardMealPhotoDao.class, StandardMealPhotoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TeacherImportPhotoDao.class, TeacherImportPhotoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryParentObserveDao.class, DiaryParentObserveDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TeacherPhraseDao.class, TeacherPhraseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TeacherStyleProfileDao.class, TeacherStyleProfileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns a new empty set, so the builder needs no AutoMigrationSpec instances.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns a new empty list without reading the supplied spec map.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking. The fast path returns the volatile field without locking. On null, the
  // method locks this database instance and checks again, so two threads racing on first use build
  // only one DAO and both receive it. All twelve accessors lock the same monitor, so first-time
  // creation of different DAOs is serialised.
  @Override
  public ChildProfileDao childProfileDao() {
    // A non-null value here was published by the volatile write inside the lock, so it is safe to
    // return without synchronising.
    if (_childProfileDao != null) {
      return _childProfileDao;
    } else {
      synchronized(this) {
        // The second check catches the case where another thread built the DAO while this one
        // waited for the lock.
        if(_childProfileDao == null) {
          // The DAO is constructed with this database instance and assigned before the lock is
          // released.
          _childProfileDao = new ChildProfileDao_Impl(this);
        }
        return _childProfileDao;
      }
    }
  }

  // Same lazy single-instance rule as childProfileDao(), backed by _diaryReportDao.
  @Override
  public DiaryReportDao diaryReportDao() {
    if (_diaryReportDao != null) {
      return _diaryReportDao;
    } else {
      synchronized(this) {
        if(_diaryReportDao == null) {
          _diaryReportDao = new DiaryReportDao_Impl(this);
        }
        return _diaryReportDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _diaryMomentDao.
  @Override
  public DiaryMomentDao diaryMomentDao() {
    if (_diaryMomentDao != null) {
      return _diaryMomentDao;
    } else {
      synchronized(this) {
        if(_diaryMomentDao == null) {
          _diaryMomentDao = new DiaryMomentDao_Impl(this);
        }
        return _diaryMomentDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _diaryActivityDao.
  @Override
  public DiaryActivityDao diaryActivityDao() {
    if (_diaryActivityDao != null) {
      return _diaryActivityDao;
    } else {
      synchronized(this) {
        if(_diaryActivityDao == null) {
          _diaryActivityDao = new DiaryActivityDao_Impl(this);
        }
        return _diaryActivityDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _diaryFeedbackDao.
  @Override
  public DiaryFeedbackDao diaryFeedbackDao() {
    if (_diaryFeedbackDao != null) {
      return _diaryFeedbackDao;
    } else {
      synchronized(this) {
        if(_diaryFeedbackDao == null) {
          _diaryFeedbackDao = new DiaryFeedbackDao_Impl(this);
        }
        return _diaryFeedbackDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _diarySleepRecordDao.
  @Override
  public DiarySleepRecordDao diarySleepRecordDao() {
    if (_diarySleepRecordDao != null) {
      return _diarySleepRecordDao;
    } else {
      synchronized(this) {
        if(_diarySleepRecordDao == null) {
          _diarySleepRecordDao = new DiarySleepRecordDao_Impl(this);
        }
        return _diarySleepRecordDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _diaryMealRecordDao.
  @Override
  public DiaryMealRecordDao diaryMealRecordDao() {
    if (_diaryMealRecordDao != null) {
      return _diaryMealRecordDao;
    } else {
      synchronized(this) {
        if(_diaryMealRecordDao == null) {
          _diaryMealRecordDao = new DiaryMealRecordDao_Impl(this);
        }
        return _diaryMealRecordDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _standardMealPhotoDao.
  @Override
  public StandardMealPhotoDao standardMealPhotoDao() {
    if (_standardMealPhotoDao != null) {
      return _standardMealPhotoDao;
    } else {
      synchronized(this) {
        if(_standardMealPhotoDao == null) {
          _standardMealPhotoDao = new StandardMealPhotoDao_Impl(this);
        }
        return _standardMealPhotoDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _teacherImportPhotoDao.
  @Override
  public TeacherImportPhotoDao teacherImportPhotoDao() {
    if (_teacherImportPhotoDao != null) {
      return _teacherImportPhotoDao;
    } else {
      synchronized(this) {
        if(_teacherImportPhotoDao == null) {
          _teacherImportPhotoDao = new TeacherImportPhotoDao_Impl(this);
        }
        return _teacherImportPhotoDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _diaryParentObserveDao.
  @Override
  public DiaryParentObserveDao diaryParentObserveDao() {
    if (_diaryParentObserveDao != null) {
      return _diaryParentObserveDao;
    } else {
      synchronized(this) {
        if(_diaryParentObserveDao == null) {
          _diaryParentObserveDao = new DiaryParentObserveDao_Impl(this);
        }
        return _diaryParentObserveDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _teacherPhraseDao.
  @Override
  public TeacherPhraseDao teacherPhraseDao() {
    if (_teacherPhraseDao != null) {
      return _teacherPhraseDao;
    } else {
      synchronized(this) {
        if(_teacherPhraseDao == null) {
          _teacherPhraseDao = new TeacherPhraseDao_Impl(this);
        }
        return _teacherPhraseDao;
      }
    }
  }

  // Same lazy single-instance rule, backed by _teacherStyleProfileDao. It is the last of the
  // twelve accessors that share the database lock.
  @Override
  public TeacherStyleProfileDao teacherStyleProfileDao() {
    if (_teacherStyleProfileDao != null) {
      return _teacherStyleProfileDao;
    } else {
      synchronized(this) {
        if(_teacherStyleProfileDao == null) {
          _teacherStyleProfileDao = new TeacherStyleProfileDao_Impl(this);
        }
        return _teacherStyleProfileDao;
      }
    }
  }
}
