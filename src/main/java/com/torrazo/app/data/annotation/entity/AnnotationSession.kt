/*
 * Room entity for one annotated image, recording its path, pixel size, segModel and an integer
 * status.
 */
package com.torrazo.app.data.annotation.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt and updatedAt both default to construction time in epoch milliseconds.
 */
@Entity(tableName = "annotation_sessions")
data class AnnotationSession(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val imagePath: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val segModel: String,
    val status: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
