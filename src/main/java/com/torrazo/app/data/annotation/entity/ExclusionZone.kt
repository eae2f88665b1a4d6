/*
 * Room entity for a circular zone (centerX, centerY, radius) belonging to a session. The zone is
 * deleted along with its session through a cascading foreign key.
 */
package com.torrazo.app.data.annotation.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "exclusion_zones",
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
 * createdAt defaults to construction time and fixes the order returned by getBySessionId.
 */
data class ExclusionZone(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val centerX: Float,
    val centerY: Float,
    val radius: Float,
    val createdAt: Long = System.currentTimeMillis()
)
