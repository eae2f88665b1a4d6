/*
 * Defines the Room row for one labelled box on an image. The box is stored as four doubles, with a
 * label and an integer category. Setting is_deleted to true hides the row from the DAO's read
 * query without removing it.
 */
package com.torrazo.app.data.training.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The image_id index backs both the per-image select and the per-image delete.
 */
@Entity(
    tableName = "image_annotations",
    indices = [Index("image_id")]
)
data class ImageAnnotationEntity(
    @PrimaryKey val id: String = "",

    @ColumnInfo(name = "image_id")
    val imageId: String = "",

    val label: String = "",

    @ColumnInfo(name = "category_id")
    val categoryId: Int = 0,

    @ColumnInfo(name = "bbox_x")
    val bboxX: Double = 0.0,

    @ColumnInfo(name = "bbox_y")
    val bboxY: Double = 0.0,

    @ColumnInfo(name = "bbox_w")
    val bboxW: Double = 0.0,

    @ColumnInfo(name = "bbox_h")
    val bboxH: Double = 0.0,

    val confidence: Double? = null,

    @ColumnInfo(name = "is_auto")
    val isAuto: Boolean = false,

    @ColumnInfo(name = "is_deleted")
    val isDeleted: Boolean = false,

    @ColumnInfo(name = "created_at")
    val createdAt: String = "",

    @ColumnInfo(name = "updated_at")
    val updatedAt: String = ""
)
