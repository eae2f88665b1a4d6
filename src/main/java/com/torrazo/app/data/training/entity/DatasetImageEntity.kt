/*
 * Defines the Room row for one image in a training dataset. The row is tied to its dataset only by
 * the dataset_id text column. A new image starts with has_annotation false and annotation_status
 * "pending".
 */
package com.torrazo.app.data.training.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The dataset_id index serves the per-dataset image query. No foreign key is declared, so deleting
 * a dataset does not cascade to these rows.
 */
@Entity(
    tableName = "dataset_images",
    indices = [Index("dataset_id")]
)
data class DatasetImageEntity(
    @PrimaryKey val id: String = "",

    @ColumnInfo(name = "dataset_id")
    val datasetId: String = "",

    @ColumnInfo(name = "file_name")
    val fileName: String? = null,

    @ColumnInfo(name = "image_url")
    val imageUrl: String = "",

    @ColumnInfo(name = "thumbnail_url")
    val thumbnailUrl: String? = null,

    val width: Int? = null,
    val height: Int? = null,

    @ColumnInfo(name = "file_size")
    val fileSize: Int? = null,

    @ColumnInfo(name = "source_type")
    val sourceType: String = "upload",

    @ColumnInfo(name = "source_ref")
    val sourceRef: String? = null,

    @ColumnInfo(name = "has_annotation")
    val hasAnnotation: Boolean = false,

    @ColumnInfo(name = "annotation_status")
    val annotationStatus: String = "pending",

    @ColumnInfo(name = "created_at")
    val createdAt: String = ""
)
