/*
 * Declares the Room queries for the training feature's four tables: datasets, their images,
 * per-image bounding-box annotations and training tasks. Every method is suspend, so callers
 * invoke it from a coroutine and Room runs the work off the main thread. Tables are linked only by
 * id columns. The DAO keeps no counts or child rows in step, so callers pair related writes
 * themselves, for example changing an image's annotation status and then the dataset's
 * annotated_count.
 */
package com.torrazo.app.data.training.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torrazo.app.data.training.entity.DatasetImageEntity
import com.torrazo.app.data.training.entity.ImageAnnotationEntity
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.data.training.entity.TrainingTaskEntity

/**
 * The list queries sort on created_at, which is a text column, so DESC compares strings.
 * Newest-first order holds only if timestamps are stored in a form that sorts lexically.
 */
@Dao
interface TrainingDao {
    // ---- Dataset ----
    @Query("SELECT * FROM training_datasets ORDER BY created_at DESC")
    suspend fun getAllDatasets(): List<TrainingDatasetEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM training_datasets WHERE id = :id")
    suspend fun getDatasetById(id: String): TrainingDatasetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDataset(dataset: TrainingDatasetEntity)

    /**
     * REPLACE deletes the row with the same id and inserts the new one, so every column takes the
     * passed value, including defaults the caller left unset.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDatasets(datasets: List<TrainingDatasetEntity>)

    /**
     * Room matches the row by primary key alone. Neither delete touches dataset_images, because no
     * foreign key links those rows to a dataset.
     */
    @Delete
    suspend fun deleteDataset(dataset: TrainingDatasetEntity)

    @Query("DELETE FROM training_datasets WHERE id = :id")
    suspend fun deleteDatasetById(id: String)

    /**
     * Stores the count exactly as given, and nothing here counts the images. After adding 2 images
     * to a dataset of 10, the caller passes 12.
     */
    @Query("UPDATE training_datasets SET image_count = :count WHERE id = :id")
    suspend fun updateImageCount(id: String, count: Int)

    @Query("UPDATE training_datasets SET annotated_count = :count WHERE id = :id")
    suspend fun updateAnnotatedCount(id: String, count: Int)

    // ---- Images ----
    @Query("SELECT * FROM dataset_images WHERE dataset_id = :datasetId ORDER BY created_at DESC")
    suspend fun getImagesByDataset(datasetId: String): List<DatasetImageEntity>

    @Query("SELECT * FROM dataset_images WHERE id = :id")
    suspend fun getImageById(id: String): DatasetImageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImage(image: DatasetImageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImages(images: List<DatasetImageEntity>)

    @Delete
    suspend fun deleteImage(image: DatasetImageEntity)

    @Query("DELETE FROM dataset_images WHERE id = :id")
    suspend fun deleteImageById(id: String)

    /**
     * Writes both columns in one statement, so the flag and the status change together.
     */
    @Query("UPDATE dataset_images SET has_annotation = :hasAnnotation, annotation_status = :status WHERE id = :id")
    suspend fun updateAnnotationStatus(id: String, hasAnnotation: Boolean, status: String)

    // ---- Annotations ----
    @Query("SELECT * FROM image_annotations WHERE image_id = :imageId AND is_deleted = 0")
    suspend fun getAnnotationsByImage(imageId: String): List<ImageAnnotationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAnnotation(annotation: ImageAnnotationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAnnotations(annotations: List<ImageAnnotationEntity>)

    /**
     * Keeps the row but hides it from getAnnotationsByImage.
     */
    @Query("UPDATE image_annotations SET is_deleted = 1 WHERE id = :id")
    suspend fun softDeleteAnnotation(id: String)

    /**
     * Physically removes all of the image's annotations, including soft-deleted ones.
     */
    @Query("DELETE FROM image_annotations WHERE image_id = :imageId")
    suspend fun deleteAnnotationsByImage(imageId: String)

    // ---- Tasks ----
    @Query("SELECT * FROM training_tasks ORDER BY created_at DESC")
    suspend fun getAllTasks(): List<TrainingTaskEntity>

    @Query("SELECT * FROM training_tasks WHERE id = :id")
    suspend fun getTaskById(id: String): TrainingTaskEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TrainingTaskEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTasks(tasks: List<TrainingTaskEntity>)

    /**
     * Every call overwrites all five columns. A null accuracy or loss clears the stored value, and
     * log is replaced rather than appended, so callers pass the full text.
     */
    @Query("UPDATE training_tasks SET status = :status, progress = :progress, best_accuracy = :accuracy, loss = :loss, log = :log WHERE id = :id")
    suspend fun updateTaskProgress(id: String, status: String, progress: Int, accuracy: Double?, loss: Double?, log: String)

    @Delete
    suspend fun deleteTask(task: TrainingTaskEntity)
}
