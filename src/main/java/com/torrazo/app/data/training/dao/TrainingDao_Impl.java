/*
 * Stores and reads training datasets, their images, per-image box annotations and training tasks
 * in a Room-managed SQLite database, exposing each operation as a coroutine call that takes a
 * Continuation and returns Object. The constructor builds, once, the insert adapters, the delete
 * adapters and the shared update and delete statements, all bound to the same RoomDatabase held in
 * __db. Reads acquire a pooled query, run it through CoroutinesRoom.execute on the query side,
 * copy each cursor row column by column into a new entity, and release the query in a finally
 * block. Writes run through CoroutinesRoom.execute with the transaction flag set and wrap their
 * SQL in an explicit begin, mark-successful and end sequence, so a throw before the commit mark
 * rolls the whole call back. Dataset counters and the image annotation flag change only through
 * the values callers pass in; this class never derives them from other tables.
 */
package com.torrazo.app.data.training.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torrazo.app.data.training.entity.TrainingDatasetEntity;
import com.torrazo.app.data.training.entity.DatasetImageEntity;
import com.torrazo.app.data.training.entity.ImageAnnotationEntity;
import com.torrazo.app.data.training.entity.TrainingTaskEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation in the generated form, against the tables that TrainingDatabase_Impl
 * creates (training_datasets, dataset_images, image_annotations, training_tasks).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrainingDao_Impl implements TrainingDao {
  // Database every adapter, statement and query in this class is bound to; each method runs its
  // SQL through this instance and its transaction calls.
  private final RoomDatabase __db;

  // Writes whole dataset rows; the same adapter serves insertDataset and insertDatasets, so both
  // share its conflict policy of replacing a clashing row.
  private final EntityInsertionAdapter<TrainingDatasetEntity> __insertionAdapterOfTrainingDatasetEntity_1;

  // Deletes a dataset row by matching only its id, so the other fields of the entity passed in
  // play no part in which row goes.
  private final EntityDeletionOrUpdateAdapter<TrainingDatasetEntity> __deleteAdapterOfTrainingDatasetEntity;

  // Reusable statement behind deleteDatasetById; acquired and released around each call so
  // concurrent callers never share half-bound parameters.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDatasetById;

  // Reusable statement that overwrites image_count with a value chosen by the caller; nothing here
  // counts the rows in dataset_images.
  private final SharedSQLiteStatement __preparedStmtOfUpdateImageCount;

  // Reusable statement that overwrites annotated_count with a caller-supplied value, independent
  // of the annotation tables.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAnnotatedCount;

  // Writes whole image rows, with replace-on-conflict semantics, for insertImage and insertImages.
  private final EntityInsertionAdapter<DatasetImageEntity> __insertionAdapterOfDatasetImageEntity_1;

  // Deletes an image row by id only; annotations referring to that image are left alone by this
  // adapter.
  private final EntityDeletionOrUpdateAdapter<DatasetImageEntity> __deleteAdapterOfDatasetImageEntity;

  // Reusable statement behind deleteImageById, the id-only variant of the entity-based image
  // delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteImageById;

  // Reusable statement that sets both the has_annotation flag and the annotation_status text of
  // one image in a single UPDATE.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAnnotationStatus;

  // Writes whole annotation rows, including the is_deleted flag, so an insert that replaces an
  // existing row can also clear a soft delete.
  private final EntityInsertionAdapter<ImageAnnotationEntity> __insertionAdapterOfImageAnnotationEntity_1;

  // Reusable statement that marks an annotation deleted by flipping is_deleted to 1 instead of
  // removing the row.
  private final SharedSQLiteStatement __preparedStmtOfSoftDeleteAnnotation;

  // Reusable statement that physically removes every annotation of one image, whether or not it
  // was soft-deleted.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAnnotationsByImage;

  // Writes whole task rows with replace-on-conflict semantics for insertTask and insertTasks.
  private final EntityInsertionAdapter<TrainingTaskEntity> __insertionAdapterOfTrainingTaskEntity_1;

  // Reusable statement that rewrites the five progress-related columns of a task in one UPDATE.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaskProgress;

  // Deletes a task row by matching its id only.
  private final EntityDeletionOrUpdateAdapter<TrainingTaskEntity> __deleteAdapterOfTrainingTaskEntity;

  // Builds every adapter and shared statement eagerly; their SQL strings are supplied through
  // createQuery, and binding happens per call, so this instance can be shared across coroutines.
  public TrainingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrainingDatasetEntity_1 = new EntityInsertionAdapter<TrainingDatasetEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that conflicts on a uniqueness constraint is deleted and the new
        // one written, so inserting an entity whose key already exists acts as a full overwrite;
        // the twelve placeholders are filled by position in bind below, in exactly this column
        // order.
        return "INSERT OR REPLACE INTO `training_datasets` (`id`,`name`,`description`,`source`,`image_count`,`annotated_count`,`status`,`scene`,`cover_url`,`created_at`,`updated_at`,`owner_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrainingDatasetEntity entity) {
        // Every nullable text field follows this pattern because a null must be bound with
        // bindNull; the position numbers must stay aligned with the column list above, so a new
        // column needs a new placeholder and shifted indexes.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        if (entity.getSource() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSource());
        }
        // Both counters come from plain int getters and are bound with no null check; the int
        // value widens into the long that bindLong takes.
        statement.bindLong(5, entity.getImageCount());
        statement.bindLong(6, entity.getAnnotatedCount());
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStatus());
        }
        if (entity.getScene() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getScene());
        }
        if (entity.getCoverUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCoverUrl());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getUpdatedAt());
        }
        if (entity.getOwnerId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getOwnerId());
        }
      }
    };
    // Room's delete-or-update adapter runs this statement once per entity handed to handle and
    // binds only the key column.
    this.__deleteAdapterOfTrainingDatasetEntity = new EntityDeletionOrUpdateAdapter<TrainingDatasetEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched on id alone; if the entity's id is null, the bound NULL makes id = NULL
        // false for every row, so nothing is deleted.
        return "DELETE FROM `training_datasets` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrainingDatasetEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    // A SharedSQLiteStatement reuses one compiled statement while it is free and compiles a fresh
    // one when it is already in use, so callers must always pair acquire with release.
    this.__preparedStmtOfDeleteDatasetById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM training_datasets WHERE id = ?";
        return _query;
      }
    };
    // Parameter one is the new count and parameter two the dataset id; updateImageCount binds them
    // in that order.
    this.__preparedStmtOfUpdateImageCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE training_datasets SET image_count = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAnnotatedCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE training_datasets SET annotated_count = ? WHERE id = ?";
        return _query;
      }
    };
    // Thirteen columns, bound by position in bind below; width, height and file_size are the only
    // numeric columns here that may be null.
    this.__insertionAdapterOfDatasetImageEntity_1 = new EntityInsertionAdapter<DatasetImageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `dataset_images` (`id`,`dataset_id`,`file_name`,`image_url`,`thumbnail_url`,`width`,`height`,`file_size`,`source_type`,`source_ref`,`has_annotation`,`annotation_status`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatasetImageEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getDatasetId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDatasetId());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileName());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getThumbnailUrl());
        }
        // Width, height and file size are boxed Integers, so an unknown dimension is stored as SQL
        // NULL rather than as 0 and reads back as null.
        if (entity.getWidth() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getWidth());
        }
        if (entity.getHeight() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getHeight());
        }
        if (entity.getFileSize() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getFileSize());
        }
        if (entity.getSourceType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSourceType());
        }
        if (entity.getSourceRef() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSourceRef());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // readers turn any non-zero value back into true.
        final int _tmp11 = entity.getHasAnnotation() ? 1 : 0;
        statement.bindLong(11, _tmp11);
        if (entity.getAnnotationStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getAnnotationStatus());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCreatedAt());
        }
      }
    };
    // Image deletion by entity matches on id only, like the other delete adapters in this class.
    this.__deleteAdapterOfDatasetImageEntity = new EntityDeletionOrUpdateAdapter<DatasetImageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `dataset_images` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatasetImageEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteImageById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM dataset_images WHERE id = ?";
        return _query;
      }
    };
    // Placeholder order is flag, status, id, which differs from the parameter order of
    // updateAnnotationStatus; the binding code there follows this SQL order.
    this.__preparedStmtOfUpdateAnnotationStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE dataset_images SET has_annotation = ?, annotation_status = ? WHERE id = ?";
        return _query;
      }
    };
    // Annotation rows carry a box as four doubles plus an optional confidence; the soft-delete
    // flag is part of the insert, so rewriting an annotation sets is_deleted from the entity.
    this.__insertionAdapterOfImageAnnotationEntity_1 = new EntityInsertionAdapter<ImageAnnotationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `image_annotations` (`id`,`image_id`,`label`,`category_id`,`bbox_x`,`bbox_y`,`bbox_w`,`bbox_h`,`confidence`,`is_auto`,`is_deleted`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ImageAnnotationEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getImageId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getImageId());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLabel());
        }
        // Category id and the four box coordinates are primitives, so they are always bound as
        // values and can never be stored as NULL by this adapter.
        statement.bindLong(4, entity.getCategoryId());
        statement.bindDouble(5, entity.getBboxX());
        statement.bindDouble(6, entity.getBboxY());
        statement.bindDouble(7, entity.getBboxW());
        statement.bindDouble(8, entity.getBboxH());
        // Confidence is a boxed Double; a null, for example on a box drawn by hand, is stored as
        // SQL NULL and reads back as null.
        if (entity.getConfidence() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getConfidence());
        }
        // Both flags use the 1/0 encoding; an entity built with isDeleted true is stored as an
        // already soft-deleted annotation and will be hidden from getAnnotationsByImage.
        final int _tmp10 = entity.isAuto() ? 1 : 0;
        statement.bindLong(10, _tmp10);
        final int _tmp11 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(11, _tmp11);
        if (entity.getCreatedAt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getUpdatedAt());
        }
      }
    };
    // The constant 1 is written directly into the SQL, so the only bound parameter is the
    // annotation id.
    this.__preparedStmtOfSoftDeleteAnnotation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE image_annotations SET is_deleted = 1 WHERE id = ?";
        return _query;
      }
    };
    // Matches on image_id, not on id, so one call can remove many rows; passing a null image id
    // matches none.
    this.__preparedStmtOfDeleteAnnotationsByImage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM image_annotations WHERE image_id = ?";
        return _query;
      }
    };
    // Nineteen columns bound by position; note that the entity's accuracy goes to best_accuracy
    // and its training log to the log column.
    this.__insertionAdapterOfTrainingTaskEntity_1 = new EntityInsertionAdapter<TrainingTaskEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `training_tasks` (`id`,`dataset_id`,`name`,`status`,`model_id`,`strategy`,`scene`,`progress`,`best_accuracy`,`loss`,`epochs`,`batch_size`,`learning_rate`,`log`,`error_message`,`started_at`,`completed_at`,`created_at`,`owner_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrainingTaskEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getDatasetId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDatasetId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStatus());
        }
        if (entity.getModelId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getModelId());
        }
        if (entity.getStrategy() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStrategy());
        }
        if (entity.getScene() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getScene());
        }
        // Progress, epochs and batch size are primitive ints and learning rate a primitive double,
        // so they are always bound as values.
        statement.bindLong(8, entity.getProgress());
        // Accuracy and loss are boxed Doubles, allowing a task that has not reported metrics yet
        // to store NULL for them.
        if (entity.getAccuracy() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getAccuracy());
        }
        if (entity.getLoss() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getLoss());
        }
        // Epochs and batch size are written as longs even though the entity holds ints; the
        // readers narrow them back with getInt.
        statement.bindLong(11, entity.getEpochs());
        statement.bindLong(12, entity.getBatchSize());
        statement.bindDouble(13, entity.getLearningRate());
        // The entity's training log maps to the column named log; the readers use the same column
        // name when rebuilding tasks.
        if (entity.getTrainingLog() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getTrainingLog());
        }
        if (entity.getErrorMessage() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getErrorMessage());
        }
        if (entity.getStartedAt() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getStartedAt());
        }
        if (entity.getCompletedAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getCompletedAt());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCreatedAt());
        }
        if (entity.getOwnerId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getOwnerId());
        }
      }
    };
    // Parameters one to five set status, progress, best_accuracy, loss and log, and parameter six
    // selects the task id; updateTaskProgress binds in that order.
    this.__preparedStmtOfUpdateTaskProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE training_tasks SET status = ?, progress = ?, best_accuracy = ?, loss = ?, log = ? WHERE id = ?";
        return _query;
      }
    };
    // Task deletion by entity keys only on id, so a stale entity whose other fields differ still
    // deletes the stored row.
    this.__deleteAdapterOfTrainingTaskEntity = new EntityDeletionOrUpdateAdapter<TrainingTaskEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `training_tasks` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrainingTaskEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
  }

  // Returns every dataset as a list, possibly empty but never null, newest first by created_at.
  @Override
  public Object getAllDatasets(final Continuation<? super List<TrainingDatasetEntity>> $completion) {
    // created_at is bound as text by the insert adapters, so this sort compares strings; it
    // follows time order only when the stored strings sort that way, and rows with NULL created_at
    // come last because SQLite sorts NULL lowest.
    final String _sql = "SELECT * FROM training_datasets ORDER BY created_at DESC";
    // Zero bind arguments; the query object comes from Room's pool and must be released exactly
    // once, which the finally block inside call does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    // The signal is handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is
    // cancelled while the read is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a read, so Room runs the callable on its query dispatcher
    // instead of the transaction dispatcher used by the write methods.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrainingDatasetEntity>>() {
      @Override
      @Nullable
      public List<TrainingDatasetEntity> call() throws Exception {
        // Runs the pooled query against __db; false leaves the cursor uncopied, so it must be
        // fully read before the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once, before the loop, and an absent column raises an
          // exception rather than reading the wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfImageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "image_count");
          final int _cursorIndexOfAnnotatedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "annotated_count");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_url");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
          // Sizing the list from getCount avoids regrowth; with zero rows the loop never runs and
          // an empty list is returned.
          final List<TrainingDatasetEntity> _result = new ArrayList<TrainingDatasetEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so each pass handles exactly one row and the
          // loop ends after the last one.
          while (_cursor.moveToNext()) {
            final TrainingDatasetEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            // The counters are read without a null check because the entity takes plain ints.
            final int _tmpImageCount;
            _tmpImageCount = _cursor.getInt(_cursorIndexOfImageCount);
            final int _tmpAnnotatedCount;
            _tmpAnnotatedCount = _cursor.getInt(_cursorIndexOfAnnotatedCount);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpScene;
            if (_cursor.isNull(_cursorIndexOfScene)) {
              _tmpScene = null;
            } else {
              _tmpScene = _cursor.getString(_cursorIndexOfScene);
            }
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            final String _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
            }
            // Constructor arguments are positional, so they must match the order of
            // TrainingDatasetEntity's constructor; swapping two String columns here would compile
            // and silently mix fields.
            _item = new TrainingDatasetEntity(_tmpId,_tmpName,_tmpDescription,_tmpSource,_tmpImageCount,_tmpAnnotatedCount,_tmpStatus,_tmpScene,_tmpCoverUrl,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, and both happen even if
          // mapping throws, so neither leaks on a bad row.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one dataset by id and returns it, or null when no row matches.
  @Override
  public Object getDatasetById(final String id, final Continuation<? super TrainingDatasetEntity> $completion) {
    final String _sql = "SELECT * FROM training_datasets WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id is bound as SQL NULL; since id = NULL is never true in SQL, such a lookup finds no
    // row and the method returns null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrainingDatasetEntity>() {
      @Override
      @Nullable
      public TrainingDatasetEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfImageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "image_count");
          final int _cursorIndexOfAnnotatedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "annotated_count");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_url");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
          final TrainingDatasetEntity _result;
          // Only the first row is mapped; if several rows shared the id, the rest would be
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpImageCount;
            _tmpImageCount = _cursor.getInt(_cursorIndexOfImageCount);
            final int _tmpAnnotatedCount;
            _tmpAnnotatedCount = _cursor.getInt(_cursorIndexOfAnnotatedCount);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpScene;
            if (_cursor.isNull(_cursorIndexOfScene)) {
              _tmpScene = null;
            } else {
              _tmpScene = _cursor.getString(_cursorIndexOfScene);
            }
            final String _tmpCoverUrl;
            if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
              _tmpCoverUrl = null;
            } else {
              _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            final String _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
            }
            _result = new TrainingDatasetEntity(_tmpId,_tmpName,_tmpDescription,_tmpSource,_tmpImageCount,_tmpAnnotatedCount,_tmpStatus,_tmpScene,_tmpCoverUrl,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerId);
          } else {
            // An empty cursor yields null rather than an exception, so callers must handle a
            // missing dataset.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Writes a single dataset, overwriting any conflicting row because of the OR REPLACE in the
  // adapter.
  @Override
  public Object insertDataset(final TrainingDatasetEntity dataset, final Continuation<? super Unit> $completion) {
    // The true flag sends this write to Room's transaction dispatcher; the callable still opens
    // its own transaction below.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the insert atomic and notifies Room's invalidation
        // tracking once, on commit.
        __db.beginTransaction();
        try {
          // If the bind or the insert throws, the next line is skipped, the transaction is never
          // marked successful, and endTransaction rolls it back.
          __insertionAdapterOfTrainingDatasetEntity_1.insert(dataset);
          // Marking success must happen before endTransaction; without it the finally block would
          // roll the insert back even though no error occurred.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both paths: commits if marked successful, otherwise rolls back, so the
          // transaction is never left open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The whole list goes in under one transaction; if, say, the third of five datasets fails, the
  // first two are rolled back too and nothing is stored, while an empty list commits with no
  // change.
  @Override
  public Object insertDatasets(final List<TrainingDatasetEntity> datasets, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrainingDatasetEntity_1.insert(datasets);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the dataset whose id matches the entity; images and tasks that point at it are not
  // touched by this method.
  @Override
  public Object deleteDataset(final TrainingDatasetEntity dataset, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's id into the delete statement and executes it; an unmatched
          // id removes nothing and raises no error.
          __deleteAdapterOfTrainingDatasetEntity.handle(dataset);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes a dataset by id without needing a loaded entity; the affected-row count from the
  // statement is not returned.
  @Override
  public Object deleteDatasetById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquire before binding; the matching release sits in the outer finally so the shared
        // statement is freed even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDatasetById.acquire();
        // Binding NULL here makes the WHERE clause match nothing, so a null id is a silent no-op
        // rather than a failure.
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        // Two nested finally blocks give a fixed order: end the transaction first, then return the
        // statement to the shared slot.
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing lets the next caller reuse the compiled statement; skipping it would force
          // later calls to compile a new statement each time.
          __preparedStmtOfDeleteDatasetById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores a caller-supplied image count for one dataset; for example updateImageCount("d1", 42)
  // runs SET image_count = 42 WHERE id = 'd1', and an unknown id updates zero rows without error.
  @Override
  public Object updateImageCount(final String id, final int count, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImageCount.acquire();
        // Count is bound first because its placeholder comes first in the SQL, even though id is
        // the first method parameter.
        _stmt.bindLong(1, count);
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateImageCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same shape as updateImageCount but for annotated_count; no check keeps the annotated count at
  // or below the image count.
  @Override
  public Object updateAnnotatedCount(final String id, final int count, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAnnotatedCount.acquire();
        _stmt.bindLong(1, count);
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAnnotatedCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Lists the images of one dataset, newest first by created_at; the list is empty, never null,
  // when the dataset has no images or the id is null.
  @Override
  public Object getImagesByDataset(final String datasetId, final Continuation<? super List<DatasetImageEntity>> $completion) {
    final String _sql = "SELECT * FROM dataset_images WHERE dataset_id = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (datasetId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, datasetId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatasetImageEntity>>() {
      @Override
      @Nullable
      public List<DatasetImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDatasetId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataset_id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
          final int _cursorIndexOfSourceRef = CursorUtil.getColumnIndexOrThrow(_cursor, "source_ref");
          final int _cursorIndexOfHasAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "has_annotation");
          final int _cursorIndexOfAnnotationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "annotation_status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final List<DatasetImageEntity> _result = new ArrayList<DatasetImageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatasetImageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDatasetId;
            if (_cursor.isNull(_cursorIndexOfDatasetId)) {
              _tmpDatasetId = null;
            } else {
              _tmpDatasetId = _cursor.getString(_cursorIndexOfDatasetId);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpThumbnailUrl;
            if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
              _tmpThumbnailUrl = null;
            } else {
              _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            }
            // Width, height and file size are read into boxed Integers only after an isNull check,
            // so SQL NULL survives the round trip as null instead of turning into 0.
            final Integer _tmpWidth;
            if (_cursor.isNull(_cursorIndexOfWidth)) {
              _tmpWidth = null;
            } else {
              _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            }
            final Integer _tmpHeight;
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _tmpHeight = null;
            } else {
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            }
            final Integer _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getInt(_cursorIndexOfFileSize);
            }
            final String _tmpSourceType;
            if (_cursor.isNull(_cursorIndexOfSourceType)) {
              _tmpSourceType = null;
            } else {
              _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
            }
            final String _tmpSourceRef;
            if (_cursor.isNull(_cursorIndexOfSourceRef)) {
              _tmpSourceRef = null;
            } else {
              _tmpSourceRef = _cursor.getString(_cursorIndexOfSourceRef);
            }
            // The stored integer becomes a boolean by comparing with zero; a stored 1 gives true,
            // 0 gives false, and any other non-zero value such as 2 also gives true.
            final boolean _tmpHasAnnotation;
            final int _tmp__tmpHasAnnotation;
            _tmp__tmpHasAnnotation = _cursor.getInt(_cursorIndexOfHasAnnotation);
            _tmpHasAnnotation = _tmp__tmpHasAnnotation != 0;
            final String _tmpAnnotationStatus;
            if (_cursor.isNull(_cursorIndexOfAnnotationStatus)) {
              _tmpAnnotationStatus = null;
            } else {
              _tmpAnnotationStatus = _cursor.getString(_cursorIndexOfAnnotationStatus);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _item = new DatasetImageEntity(_tmpId,_tmpDatasetId,_tmpFileName,_tmpImageUrl,_tmpThumbnailUrl,_tmpWidth,_tmpHeight,_tmpFileSize,_tmpSourceType,_tmpSourceRef,_tmpHasAnnotation,_tmpAnnotationStatus,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches one image by id, mapping the first matching row, or returns null when none matches or
  // the id is null.
  @Override
  public Object getImageById(final String id, final Continuation<? super DatasetImageEntity> $completion) {
    final String _sql = "SELECT * FROM dataset_images WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DatasetImageEntity>() {
      @Override
      @Nullable
      public DatasetImageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDatasetId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataset_id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
          final int _cursorIndexOfSourceRef = CursorUtil.getColumnIndexOrThrow(_cursor, "source_ref");
          final int _cursorIndexOfHasAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "has_annotation");
          final int _cursorIndexOfAnnotationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "annotation_status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final DatasetImageEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDatasetId;
            if (_cursor.isNull(_cursorIndexOfDatasetId)) {
              _tmpDatasetId = null;
            } else {
              _tmpDatasetId = _cursor.getString(_cursorIndexOfDatasetId);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpThumbnailUrl;
            if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
              _tmpThumbnailUrl = null;
            } else {
              _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            }
            final Integer _tmpWidth;
            if (_cursor.isNull(_cursorIndexOfWidth)) {
              _tmpWidth = null;
            } else {
              _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            }
            final Integer _tmpHeight;
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _tmpHeight = null;
            } else {
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            }
            final Integer _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getInt(_cursorIndexOfFileSize);
            }
            final String _tmpSourceType;
            if (_cursor.isNull(_cursorIndexOfSourceType)) {
              _tmpSourceType = null;
            } else {
              _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
            }
            final String _tmpSourceRef;
            if (_cursor.isNull(_cursorIndexOfSourceRef)) {
              _tmpSourceRef = null;
            } else {
              _tmpSourceRef = _cursor.getString(_cursorIndexOfSourceRef);
            }
            final boolean _tmpHasAnnotation;
            final int _tmp__tmpHasAnnotation;
            _tmp__tmpHasAnnotation = _cursor.getInt(_cursorIndexOfHasAnnotation);
            _tmpHasAnnotation = _tmp__tmpHasAnnotation != 0;
            final String _tmpAnnotationStatus;
            if (_cursor.isNull(_cursorIndexOfAnnotationStatus)) {
              _tmpAnnotationStatus = null;
            } else {
              _tmpAnnotationStatus = _cursor.getString(_cursorIndexOfAnnotationStatus);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _result = new DatasetImageEntity(_tmpId,_tmpDatasetId,_tmpFileName,_tmpImageUrl,_tmpThumbnailUrl,_tmpWidth,_tmpHeight,_tmpFileSize,_tmpSourceType,_tmpSourceRef,_tmpHasAnnotation,_tmpAnnotationStatus,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Writes one image row; an image already stored under a conflicting key is replaced in full,
  // including its annotation flag and status.
  @Override
  public Object insertImage(final DatasetImageEntity image, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatasetImageEntity_1.insert(image);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts all images in one transaction, so a failure on any element leaves none of the batch
  // stored.
  @Override
  public Object insertImages(final List<DatasetImageEntity> images, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatasetImageEntity_1.insert(images);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the image row matching the entity's id; its annotations stay in image_annotations
  // unless deleteAnnotationsByImage is also called.
  @Override
  public Object deleteImage(final DatasetImageEntity image, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deleteAdapterOfDatasetImageEntity.handle(image);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Id-based image delete with the same acquire, bind, transaction and release order as the other
  // shared-statement writes.
  @Override
  public Object deleteImageById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImageById.acquire();
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteImageById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Updates the annotation flag and status text of one image together; for example
  // updateAnnotationStatus("img7", true, "done") binds 1, "done" and "img7" to parameters one to
  // three.
  @Override
  public Object updateAnnotationStatus(final String id, final boolean hasAnnotation, final String status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAnnotationStatus.acquire();
        // The flag is converted to 1 or 0 to match how the insert adapter stores has_annotation.
        final int _tmp1 = hasAnnotation ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        if (status == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, status);
        }
        if (id == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAnnotationStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the annotations of one image that are not soft-deleted; the list is empty, never null,
  // when none remain.
  @Override
  public Object getAnnotationsByImage(final String imageId, final Continuation<? super List<ImageAnnotationEntity>> $completion) {
    // is_deleted = 0 hides rows marked by softDeleteAnnotation, so those rows remain stored but no
    // longer appear here; no ORDER BY is given, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM image_annotations WHERE image_id = ? AND is_deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (imageId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, imageId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ImageAnnotationEntity>>() {
      @Override
      @Nullable
      public List<ImageAnnotationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfBboxX = CursorUtil.getColumnIndexOrThrow(_cursor, "bbox_x");
          final int _cursorIndexOfBboxY = CursorUtil.getColumnIndexOrThrow(_cursor, "bbox_y");
          final int _cursorIndexOfBboxW = CursorUtil.getColumnIndexOrThrow(_cursor, "bbox_w");
          final int _cursorIndexOfBboxH = CursorUtil.getColumnIndexOrThrow(_cursor, "bbox_h");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfIsAuto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final List<ImageAnnotationEntity> _result = new ArrayList<ImageAnnotationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ImageAnnotationEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpImageId;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            // Category id and box coordinates are primitives, read without null checks because the
            // insert adapter never stores them as NULL.
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final double _tmpBboxX;
            _tmpBboxX = _cursor.getDouble(_cursorIndexOfBboxX);
            final double _tmpBboxY;
            _tmpBboxY = _cursor.getDouble(_cursorIndexOfBboxY);
            final double _tmpBboxW;
            _tmpBboxW = _cursor.getDouble(_cursorIndexOfBboxW);
            final double _tmpBboxH;
            _tmpBboxH = _cursor.getDouble(_cursorIndexOfBboxH);
            // Confidence is the only nullable numeric column in annotations; a stored NULL maps
            // back to a null Double.
            final Double _tmpConfidence;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmpConfidence = null;
            } else {
              _tmpConfidence = _cursor.getDouble(_cursorIndexOfConfidence);
            }
            final boolean _tmpIsAuto;
            final int _tmp__tmpIsAuto;
            _tmp__tmpIsAuto = _cursor.getInt(_cursorIndexOfIsAuto);
            _tmpIsAuto = _tmp__tmpIsAuto != 0;
            // Every row returned has passed the is_deleted = 0 filter, so this value is false for
            // all annotations this method builds.
            final boolean _tmpIsDeleted;
            final int _tmp__tmpIsDeleted;
            _tmp__tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp__tmpIsDeleted != 0;
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new ImageAnnotationEntity(_tmpId,_tmpImageId,_tmpLabel,_tmpCategoryId,_tmpBboxX,_tmpBboxY,_tmpBboxW,_tmpBboxH,_tmpConfidence,_tmpIsAuto,_tmpIsDeleted,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Inserts or overwrites one annotation; overwriting with isDeleted false brings a soft-deleted
  // annotation back into getAnnotationsByImage results.
  @Override
  public Object insertAnnotation(final ImageAnnotationEntity annotation, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfImageAnnotationEntity_1.insert(annotation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the whole list of annotations in one transaction, all or nothing.
  @Override
  public Object insertAnnotations(final List<ImageAnnotationEntity> annotations, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfImageAnnotationEntity_1.insert(annotations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Hides an annotation by setting is_deleted to 1; repeating the call on the same id leaves the
  // row unchanged, and an unknown or null id updates nothing.
  @Override
  public Object softDeleteAnnotation(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeleteAnnotation.acquire();
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSoftDeleteAnnotation.release(_stmt);
        }
      }
    }, $completion);
  }

  // Physically deletes every annotation row of one image, including soft-deleted ones, in a single
  // statement inside one transaction.
  @Override
  public Object deleteAnnotationsByImage(final String imageId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAnnotationsByImage.acquire();
        if (imageId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, imageId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAnnotationsByImage.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every task, newest first by created_at, using the same text ordering and NULL-last
  // behaviour as getAllDatasets.
  @Override
  public Object getAllTasks(final Continuation<? super List<TrainingTaskEntity>> $completion) {
    final String _sql = "SELECT * FROM training_tasks ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrainingTaskEntity>>() {
      @Override
      @Nullable
      public List<TrainingTaskEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDatasetId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataset_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
          final int _cursorIndexOfStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "strategy");
          final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          // The column is best_accuracy while the entity field is accuracy; renaming either side
          // requires changing this lookup and the insert column list together.
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "best_accuracy");
          final int _cursorIndexOfLoss = CursorUtil.getColumnIndexOrThrow(_cursor, "loss");
          final int _cursorIndexOfEpochs = CursorUtil.getColumnIndexOrThrow(_cursor, "epochs");
          final int _cursorIndexOfBatchSize = CursorUtil.getColumnIndexOrThrow(_cursor, "batch_size");
          final int _cursorIndexOfLearningRate = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_rate");
          // The task's training log is read from the column named log.
          final int _cursorIndexOfTrainingLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "started_at");
          final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
          final List<TrainingTaskEntity> _result = new ArrayList<TrainingTaskEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrainingTaskEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDatasetId;
            if (_cursor.isNull(_cursorIndexOfDatasetId)) {
              _tmpDatasetId = null;
            } else {
              _tmpDatasetId = _cursor.getString(_cursorIndexOfDatasetId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpModelId;
            if (_cursor.isNull(_cursorIndexOfModelId)) {
              _tmpModelId = null;
            } else {
              _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
            }
            final String _tmpStrategy;
            if (_cursor.isNull(_cursorIndexOfStrategy)) {
              _tmpStrategy = null;
            } else {
              _tmpStrategy = _cursor.getString(_cursorIndexOfStrategy);
            }
            final String _tmpScene;
            if (_cursor.isNull(_cursorIndexOfScene)) {
              _tmpScene = null;
            } else {
              _tmpScene = _cursor.getString(_cursorIndexOfScene);
            }
            // Progress is read as a plain int; the entity cannot represent a missing progress
            // value.
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final Double _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
            }
            final Double _tmpLoss;
            if (_cursor.isNull(_cursorIndexOfLoss)) {
              _tmpLoss = null;
            } else {
              _tmpLoss = _cursor.getDouble(_cursorIndexOfLoss);
            }
            final int _tmpEpochs;
            _tmpEpochs = _cursor.getInt(_cursorIndexOfEpochs);
            final int _tmpBatchSize;
            _tmpBatchSize = _cursor.getInt(_cursorIndexOfBatchSize);
            // Learning rate is read as a primitive double, matching the insert adapter, which
            // always binds a value for it.
            final double _tmpLearningRate;
            _tmpLearningRate = _cursor.getDouble(_cursorIndexOfLearningRate);
            final String _tmpTrainingLog;
            if (_cursor.isNull(_cursorIndexOfTrainingLog)) {
              _tmpTrainingLog = null;
            } else {
              _tmpTrainingLog = _cursor.getString(_cursorIndexOfTrainingLog);
            }
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final String _tmpStartedAt;
            if (_cursor.isNull(_cursorIndexOfStartedAt)) {
              _tmpStartedAt = null;
            } else {
              _tmpStartedAt = _cursor.getString(_cursorIndexOfStartedAt);
            }
            final String _tmpCompletedAt;
            if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
              _tmpCompletedAt = null;
            } else {
              _tmpCompletedAt = _cursor.getString(_cursorIndexOfCompletedAt);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
            }
            _item = new TrainingTaskEntity(_tmpId,_tmpDatasetId,_tmpName,_tmpStatus,_tmpModelId,_tmpStrategy,_tmpScene,_tmpProgress,_tmpAccuracy,_tmpLoss,_tmpEpochs,_tmpBatchSize,_tmpLearningRate,_tmpTrainingLog,_tmpErrorMessage,_tmpStartedAt,_tmpCompletedAt,_tmpCreatedAt,_tmpOwnerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches one task by id, returning null when no row matches or when id is null.
  @Override
  public Object getTaskById(final String id, final Continuation<? super TrainingTaskEntity> $completion) {
    final String _sql = "SELECT * FROM training_tasks WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrainingTaskEntity>() {
      @Override
      @Nullable
      public TrainingTaskEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDatasetId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataset_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
          final int _cursorIndexOfStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "strategy");
          final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "best_accuracy");
          final int _cursorIndexOfLoss = CursorUtil.getColumnIndexOrThrow(_cursor, "loss");
          final int _cursorIndexOfEpochs = CursorUtil.getColumnIndexOrThrow(_cursor, "epochs");
          final int _cursorIndexOfBatchSize = CursorUtil.getColumnIndexOrThrow(_cursor, "batch_size");
          final int _cursorIndexOfLearningRate = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_rate");
          final int _cursorIndexOfTrainingLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "started_at");
          final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_at");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
          final TrainingTaskEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDatasetId;
            if (_cursor.isNull(_cursorIndexOfDatasetId)) {
              _tmpDatasetId = null;
            } else {
              _tmpDatasetId = _cursor.getString(_cursorIndexOfDatasetId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpModelId;
            if (_cursor.isNull(_cursorIndexOfModelId)) {
              _tmpModelId = null;
            } else {
              _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
            }
            final String _tmpStrategy;
            if (_cursor.isNull(_cursorIndexOfStrategy)) {
              _tmpStrategy = null;
            } else {
              _tmpStrategy = _cursor.getString(_cursorIndexOfStrategy);
            }
            final String _tmpScene;
            if (_cursor.isNull(_cursorIndexOfScene)) {
              _tmpScene = null;
            } else {
              _tmpScene = _cursor.getString(_cursorIndexOfScene);
            }
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final Double _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
            }
            final Double _tmpLoss;
            if (_cursor.isNull(_cursorIndexOfLoss)) {
              _tmpLoss = null;
            } else {
              _tmpLoss = _cursor.getDouble(_cursorIndexOfLoss);
            }
            final int _tmpEpochs;
            _tmpEpochs = _cursor.getInt(_cursorIndexOfEpochs);
            final int _tmpBatchSize;
            _tmpBatchSize = _cursor.getInt(_cursorIndexOfBatchSize);
            final double _tmpLearningRate;
            _tmpLearningRate = _cursor.getDouble(_cursorIndexOfLearningRate);
            final String _tmpTrainingLog;
            if (_cursor.isNull(_cursorIndexOfTrainingLog)) {
              _tmpTrainingLog = null;
            } else {
              _tmpTrainingLog = _cursor.getString(_cursorIndexOfTrainingLog);
            }
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final String _tmpStartedAt;
            if (_cursor.isNull(_cursorIndexOfStartedAt)) {
              _tmpStartedAt = null;
            } else {
              _tmpStartedAt = _cursor.getString(_cursorIndexOfStartedAt);
            }
            final String _tmpCompletedAt;
            if (_cursor.isNull(_cursorIndexOfCompletedAt)) {
              _tmpCompletedAt = null;
            } else {
              _tmpCompletedAt = _cursor.getString(_cursorIndexOfCompletedAt);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpOwnerId;
            if (_cursor.isNull(_cursorIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
            }
            _result = new TrainingTaskEntity(_tmpId,_tmpDatasetId,_tmpName,_tmpStatus,_tmpModelId,_tmpStrategy,_tmpScene,_tmpProgress,_tmpAccuracy,_tmpLoss,_tmpEpochs,_tmpBatchSize,_tmpLearningRate,_tmpTrainingLog,_tmpErrorMessage,_tmpStartedAt,_tmpCompletedAt,_tmpCreatedAt,_tmpOwnerId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Inserts or fully replaces one task row, including its progress and metric columns.
  @Override
  public Object insertTask(final TrainingTaskEntity task, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrainingTaskEntity_1.insert(task);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the whole list of tasks under one transaction, so either all are stored or, on
  // failure, none are.
  @Override
  public Object insertTasks(final List<TrainingTaskEntity> tasks, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrainingTaskEntity_1.insert(tasks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Rewrites status, progress, best accuracy, loss and log of one task; other columns such as
  // started_at and completed_at are left as they are.
  @Override
  public Object updateTaskProgress(final String id, final String status, final int progress, final Double accuracy, final Double loss, final String log, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaskProgress.acquire();
        // Each nullable argument binds SQL NULL when null, so passing null for accuracy, loss or
        // log clears the stored value instead of keeping the old one.
        if (status == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, status);
        }
        _stmt.bindLong(2, progress);
        if (accuracy == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindDouble(3, accuracy);
        }
        if (loss == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindDouble(4, loss);
        }
        if (log == null) {
          _stmt.bindNull(5);
        } else {
          _stmt.bindString(5, log);
        }
        // The id is bound last to match the WHERE placeholder, although it is the first method
        // parameter.
        if (id == null) {
          _stmt.bindNull(6);
        } else {
          _stmt.bindString(6, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateTaskProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the stored task whose id matches the entity passed in; an unmatched id removes
  // nothing.
  @Override
  public Object deleteTask(final TrainingTaskEntity task, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deleteAdapterOfTrainingTaskEntity.handle(task);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column here maps directly to String, int, double, boolean
  // or their boxed forms, so no type converter classes are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
