/*
 * Backs TrainingDatabase with the Room wiring for its four cache tables: training_datasets,
 * dataset_images, image_annotations and training_tasks. createOpenHelper gives RoomOpenHelper a
 * delegate whose hooks Room calls by the state of the file: createAllTables for a new file,
 * dropAllTables then createAllTables when the version changes and no migration exists,
 * onValidateSchema after migrations, and onOpen on every open. The CREATE statements, the expected
 * TableInfo shapes and the identity hash must stay in step, because Room refuses a file whose
 * stored hash or table shape differs. clearAllTables, the invalidation tracker and the lazily
 * built TrainingDao all act on those same four tables.
 */
package com.torrazo.app.data.training;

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

import com.torrazo.app.data.training.dao.TrainingDao;
import com.torrazo.app.data.training.dao.TrainingDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation in the generated form (written by hand, as the build runs no Room
 * processor). Tables and columns follow the SQL of TrainingDao; ids are the server's string ids.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrainingDatabase_Impl extends TrainingDatabase {
  // Holds the one DAO for this database; volatile so a DAO built under the lock in trainingDao is
  // seen fully built by threads that read the field without locking.
  private volatile TrainingDao _trainingDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 given to Delegate is the schema version and matches version = 1 on the @Database
    // annotation; the two strings after the delegate are the identity hash Room compares on every
    // open with the one stored in room_master_table, refusing the file when they differ.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every table keys on a TEXT id, so rows carry the server's ids rather than SQLite rowids;
        // each NOT NULL here must match a notNull flag in onValidateSchema, and cover_url is the
        // only dataset column left nullable on both sides.
        db.execSQL("CREATE TABLE IF NOT EXISTS `training_datasets` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `source` TEXT NOT NULL, `image_count` INTEGER NOT NULL, `annotated_count` INTEGER NOT NULL, `status` TEXT NOT NULL, `scene` TEXT NOT NULL, `cover_url` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `owner_id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Images refer to their dataset only through the dataset_id text; with no FOREIGN KEY
        // clause, SQLite neither checks that the dataset row exists nor removes images when that
        // row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dataset_images` (`id` TEXT NOT NULL, `dataset_id` TEXT NOT NULL, `file_name` TEXT, `image_url` TEXT NOT NULL, `thumbnail_url` TEXT, `width` INTEGER, `height` INTEGER, `file_size` INTEGER, `source_type` TEXT NOT NULL, `source_ref` TEXT, `has_annotation` INTEGER NOT NULL, `annotation_status` TEXT NOT NULL, `created_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Indexing dataset_id lets filters on it avoid scanning the whole table; the index name,
        // its single column and ASC order are repeated in onValidateSchema, so renaming it on one
        // side only fails validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dataset_images_dataset_id` ON `dataset_images` (`dataset_id`)");
        // SQLite has no boolean type, so is_auto and is_deleted are INTEGER columns; the bbox
        // values are REAL, and confidence is the only column here that may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `image_annotations` (`id` TEXT NOT NULL, `image_id` TEXT NOT NULL, `label` TEXT NOT NULL, `category_id` INTEGER NOT NULL, `bbox_x` REAL NOT NULL, `bbox_y` REAL NOT NULL, `bbox_w` REAL NOT NULL, `bbox_h` REAL NOT NULL, `confidence` REAL, `is_auto` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_image_annotations_image_id` ON `image_annotations` (`image_id`)");
        // Tasks also refer to a dataset_id with no foreign key and, unlike images and annotations,
        // no index; settings such as epochs, batch_size and learning_rate are NOT NULL, while
        // results like best_accuracy, loss, started_at and completed_at may stay null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `training_tasks` (`id` TEXT NOT NULL, `dataset_id` TEXT NOT NULL, `name` TEXT, `status` TEXT NOT NULL, `model_id` TEXT, `strategy` TEXT, `scene` TEXT NOT NULL, `progress` INTEGER NOT NULL, `best_accuracy` REAL, `loss` REAL, `epochs` INTEGER NOT NULL, `batch_size` INTEGER NOT NULL, `learning_rate` REAL NOT NULL, `log` TEXT, `error_message` TEXT, `started_at` TEXT, `completed_at` TEXT, `created_at` TEXT NOT NULL, `owner_id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps the master table to one row, so writing the hash again after
        // dropAllTables and createAllTables replaces the old row instead of adding a second.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '07f9c862987a2c9c5938574bf3bd4e2b')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the four data tables but leaves room_master_table; RoomOpenHelper runs this before
        // createAllTables when the version changes and no Migration matches, the path
        // fallbackToDestructiveMigration permits, so every cached row is lost.
        db.execSQL("DROP TABLE IF EXISTS `training_datasets`");
        db.execSQL("DROP TABLE IF EXISTS `dataset_images`");
        db.execSQL("DROP TABLE IF EXISTS `image_annotations`");
        db.execSQL("DROP TABLE IF EXISTS `training_tasks`");
        // The callback list is read into a local once, so the null check and the loop see the same
        // list; each registered callback is told that the data was destroyed.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after the tables of a new file exist, forwarding the event to any callbacks
        // registered on the builder.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection for the base class and lets the InvalidationTracker set up
        // its tracking on it before any builder callback receives the database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears Room's FTS sync triggers before migrations run; the shadow-table map in
        // createInvalidationTracker is empty, so these tables carry no such triggers to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of each table in turn and compares it with what TableInfo.read
        // finds in the file; the first table that differs ends the check with a failure text
        // listing both shapes, which RoomOpenHelper raises as an error. The map sizes are the
        // column counts: 12, 13, 13 and 19.
        final HashMap<String, TableInfo.Column> _columnsTrainingDatasetEntity = new HashMap<String, TableInfo.Column>(12);
        // Column arguments are name, type, notNull, primary-key position and default: position 1
        // marks id as the single key column, 0 marks an ordinary column, and null means no DEFAULT
        // clause is expected.
        _columnsTrainingDatasetEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("image_count", new TableInfo.Column("image_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("annotated_count", new TableInfo.Column("annotated_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("scene", new TableInfo.Column("scene", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // cover_url expects notNull false, matching its lack of NOT NULL in createAllTables; had
        // the file created it NOT NULL, the column would read back notNull true, equals would fail
        // and the text would show both versions.
        _columnsTrainingDatasetEntity.put("cover_url", new TableInfo.Column("cover_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingDatasetEntity.put("owner_id", new TableInfo.Column("owner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and, for this table, no indices are expected, so both sets stay empty;
        // an index present in the file but absent here would also fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainingDatasetEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainingDatasetEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainingDatasetEntity = new TableInfo("training_datasets", _columnsTrainingDatasetEntity, _foreignKeysTrainingDatasetEntity, _indicesTrainingDatasetEntity);
        final TableInfo _existingTrainingDatasetEntity = TableInfo.read(db, "training_datasets");
        // equals compares columns, foreign keys and indices; column order does not matter, since
        // both sides key their columns by name.
        if (!_infoTrainingDatasetEntity.equals(_existingTrainingDatasetEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "training_datasets(com.torrazo.app.data.training.entity.TrainingDatasetEntity).\n"
                  + " Expected:\n" + _infoTrainingDatasetEntity + "\n"
                  + " Found:\n" + _existingTrainingDatasetEntity);
        }
        // Same check for dataset_images, whose expected index must carry the name, non-unique
        // flag, column and order given by its CREATE INDEX statement.
        final HashMap<String, TableInfo.Column> _columnsDatasetImageEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsDatasetImageEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("dataset_id", new TableInfo.Column("dataset_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("source_type", new TableInfo.Column("source_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("source_ref", new TableInfo.Column("source_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("has_annotation", new TableInfo.Column("has_annotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("annotation_status", new TableInfo.Column("annotation_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatasetImageEntity.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatasetImageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDatasetImageEntity = new HashSet<TableInfo.Index>(1);
        // Arguments are the index name, unique false, the indexed columns and their sort orders,
        // mirroring the CREATE INDEX on dataset_id.
        _indicesDatasetImageEntity.add(new TableInfo.Index("index_dataset_images_dataset_id", false, Arrays.asList("dataset_id"), Arrays.asList("ASC")));
        final TableInfo _infoDatasetImageEntity = new TableInfo("dataset_images", _columnsDatasetImageEntity, _foreignKeysDatasetImageEntity, _indicesDatasetImageEntity);
        final TableInfo _existingDatasetImageEntity = TableInfo.read(db, "dataset_images");
        if (!_infoDatasetImageEntity.equals(_existingDatasetImageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "dataset_images(com.torrazo.app.data.training.entity.DatasetImageEntity).\n"
                  + " Expected:\n" + _infoDatasetImageEntity + "\n"
                  + " Found:\n" + _existingDatasetImageEntity);
        }
        // Annotation table check: 13 columns, id as key, and one non-unique index on image_id.
        final HashMap<String, TableInfo.Column> _columnsImageAnnotationEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsImageAnnotationEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("image_id", new TableInfo.Column("image_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("bbox_x", new TableInfo.Column("bbox_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("bbox_y", new TableInfo.Column("bbox_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("bbox_w", new TableInfo.Column("bbox_w", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("bbox_h", new TableInfo.Column("bbox_h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("confidence", new TableInfo.Column("confidence", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("is_auto", new TableInfo.Column("is_auto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageAnnotationEntity.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageAnnotationEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageAnnotationEntity = new HashSet<TableInfo.Index>(1);
        // Mirrors the CREATE INDEX on image_id, including its name and ASC order.
        _indicesImageAnnotationEntity.add(new TableInfo.Index("index_image_annotations_image_id", false, Arrays.asList("image_id"), Arrays.asList("ASC")));
        final TableInfo _infoImageAnnotationEntity = new TableInfo("image_annotations", _columnsImageAnnotationEntity, _foreignKeysImageAnnotationEntity, _indicesImageAnnotationEntity);
        final TableInfo _existingImageAnnotationEntity = TableInfo.read(db, "image_annotations");
        if (!_infoImageAnnotationEntity.equals(_existingImageAnnotationEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "image_annotations(com.torrazo.app.data.training.entity.ImageAnnotationEntity).\n"
                  + " Expected:\n" + _infoImageAnnotationEntity + "\n"
                  + " Found:\n" + _existingImageAnnotationEntity);
        }
        // Task table check: 19 columns and no expected index, matching the CREATE TABLE that
        // declares none.
        final HashMap<String, TableInfo.Column> _columnsTrainingTaskEntity = new HashMap<String, TableInfo.Column>(19);
        _columnsTrainingTaskEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("dataset_id", new TableInfo.Column("dataset_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("strategy", new TableInfo.Column("strategy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("scene", new TableInfo.Column("scene", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("best_accuracy", new TableInfo.Column("best_accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("loss", new TableInfo.Column("loss", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("epochs", new TableInfo.Column("epochs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("batch_size", new TableInfo.Column("batch_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("learning_rate", new TableInfo.Column("learning_rate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("log", new TableInfo.Column("log", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("started_at", new TableInfo.Column("started_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("completed_at", new TableInfo.Column("completed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingTaskEntity.put("owner_id", new TableInfo.Column("owner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainingTaskEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainingTaskEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainingTaskEntity = new TableInfo("training_tasks", _columnsTrainingTaskEntity, _foreignKeysTrainingTaskEntity, _indicesTrainingTaskEntity);
        final TableInfo _existingTrainingTaskEntity = TableInfo.read(db, "training_tasks");
        if (!_infoTrainingTaskEntity.equals(_existingTrainingTaskEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "training_tasks(com.torrazo.app.data.training.entity.TrainingTaskEntity).\n"
                  + " Expected:\n" + _infoTrainingTaskEntity + "\n"
                  + " Found:\n" + _existingTrainingTaskEntity);
        }
        // Reached only when all four tables matched their expected shapes.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "07f9c862987a2c9c5938574bf3bd4e2b", "07f9c862987a2c9c5938574bf3bd4e2b");
    // The helper opens the file named in the configuration, training.db as set in getInstance, and
    // sends its create, upgrade and open events through the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder configuration; getInstance sets none, so Room falls back
    // to its default factory backed by the platform's SQLite.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty; the four names listed are the
    // tables whose writes are tracked, letting observable queries on them run again after a
    // change.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "training_datasets", "dataset_images", "image_annotations", "training_tasks");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder, which getInstance does not do.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction; if any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `training_datasets`");
      _db.execSQL("DELETE FROM `dataset_images`");
      _db.execSQL("DELETE FROM `image_annotations`");
      _db.execSQL("DELETE FROM `training_tasks`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs whether or not the deletes succeeded; the checkpoint after it writes
      // the write-ahead log back into the main database file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an outer
      // one; otherwise it rebuilds the file to release the pages the deleted rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room checks at start-up that each converter class listed for TrainingDao was supplied to the
    // builder; the list is whatever TrainingDao_Impl.getRequiredConverters returns.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrainingDao.class, TrainingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // With no auto migrations and no manual ones in getInstance, any version change finds no path
    // and ends in dropAllTables followed by createAllTables.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TrainingDao trainingDao() {
    // Once the DAO exists it is returned without locking; otherwise the lock and second null check
    // make sure only one TrainingDao_Impl is built per database, even when several threads ask at
    // the same time.
    if (_trainingDao != null) {
      return _trainingDao;
    } else {
      synchronized(this) {
        if(_trainingDao == null) {
          _trainingDao = new TrainingDao_Impl(this);
        }
        return _trainingDao;
      }
    }
  }
}
