/*
 * Immutable record of one captured moment for a child, optionally linked to a report.
 */
package com.torrazo.app.data.diary.entity

/**
 * Moments built without a sortOrder all share 0, so they tie on that field.
 */
data class DiaryMoment(
    val id: Long = 0,
    val childId: Long,
    val reportId: Long? = null,
    val capturedAt: Long,
    val photoPath: String? = null,
    val caption: String? = null,
    val emotionTag: String? = null,
    val sortOrder: Int = 0
)
