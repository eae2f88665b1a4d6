/*
 * Room entity for one labelled object found in a session's image. A cascading foreign key ties
 * sessionId to a session row. The index on sessionId backs the per-session queries.
 */
package com.torrazo.app.data.annotation.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "annotation_objects",
    foreignKeys = [
        ForeignKey(
            entity = AnnotationSession::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("sessionId")]
)
/**
 * New objects start selected (isSelected true). The id of 0 lets Room assign the key on insert.
 */
data class AnnotationObject(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val label: String,
    val confidence: Float,
    val contourPoints: String,
    val isSelected: Boolean = true,
    val colorIndex: Int = 0,
    val sortOrder: Int = 0
)
