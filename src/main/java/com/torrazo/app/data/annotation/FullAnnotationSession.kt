/*
 * Room relation result pairing one annotation session with every object and exclusion zone whose
 * sessionId matches the session's, so callers get them loaded together.
 */
package com.torrazo.app.data.annotation

import androidx.room.Embedded
import androidx.room.Relation
import com.torrazo.app.data.annotation.entity.AnnotationObject
import com.torrazo.app.data.annotation.entity.AnnotationSession
import com.torrazo.app.data.annotation.entity.ExclusionZone

data class FullAnnotationSession(
    @Embedded val session: AnnotationSession,
    @Relation(parentColumn = "sessionId", entityColumn = "sessionId")
    val objects: List<AnnotationObject>,
    @Relation(parentColumn = "sessionId", entityColumn = "sessionId")
    val exclusionZones: List<ExclusionZone>
)
