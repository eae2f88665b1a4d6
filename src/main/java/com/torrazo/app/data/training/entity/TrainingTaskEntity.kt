/*
 * Defines the Room row for the training_tasks table, tying a task to a dataset through datasetId
 * and storing its hyperparameters, progress, metrics, log and string timestamps. No foreign key is
 * declared, so Room does not check that datasetId matches a dataset row.
 */
package com.torrazo.app.data.training.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Two properties are stored under other names, accuracy in column best_accuracy and trainingLog in
 * column log, so raw SQL must use those column names.
 */
@Entity(tableName = "training_tasks")
data class TrainingTaskEntity(
    @PrimaryKey
    val id: String = "",
    @ColumnInfo(name = "dataset_id")
    val datasetId: String = "",
    val name: String? = null,
    val status: String = "pending",
    @ColumnInfo(name = "model_id")
    val modelId: String? = null,
    val strategy: String? = null,
    val scene: String = "pet",
    val progress: Int = 0,
    @ColumnInfo(name = "best_accuracy")
    val accuracy: Double? = null,
    val loss: Double? = null,
    val epochs: Int = 50,
    @ColumnInfo(name = "batch_size")
    val batchSize: Int = 16,
    @ColumnInfo(name = "learning_rate")
    val learningRate: Double = 0.001,
    @ColumnInfo(name = "log")
    val trainingLog: String? = null,
    @ColumnInfo(name = "error_message")
    val errorMessage: String? = null,
    @ColumnInfo(name = "started_at")
    val startedAt: String? = null,
    @ColumnInfo(name = "completed_at")
    val completedAt: String? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: String = "",
    @ColumnInfo(name = "owner_id")
    val ownerId: String = ""
)
