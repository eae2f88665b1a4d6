/*
 * Immutable record of one feedback text for a child, optionally linked to a report.
 */
package com.torrazo.app.data.diary.entity

/**
 * Because copy() reuses current values, a copied instance keeps its original createdAt.
 */
data class DiaryFeedback(
    val id: Long = 0,
    val childId: Long,
    val reportId: Long? = null,
    val content: String,
    val feedbackType: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
