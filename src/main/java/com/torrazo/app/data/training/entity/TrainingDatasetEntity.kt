/*
 * Defines the Room row for the training_datasets table, holding a dataset's counts, status, scene
 * and owner, with timestamps stored as plain strings so no type converter is needed.
 */
package com.torrazo.app.data.training.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
@Entity(tableName = "training_datasets")
data class TrainingDatasetEntity(
    @PrimaryKey
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val source: String = "manual",
    @ColumnInfo(name = "image_count")
    val imageCount: Int = 0,
    @ColumnInfo(name = "annotated_count")
    val annotatedCount: Int = 0,
    val status: String = "building",
    val scene: String = "pet",
    @ColumnInfo(name = "cover_url")
    val coverUrl: String? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: String = "",
    @ColumnInfo(name = "updated_at")
    val updatedAt: String = "",
    @ColumnInfo(name = "owner_id")
    val ownerId: String = ""
)
