/*
 * Plain value for one child's report on one date, with every text section optional.
 */
package com.torrazo.app.data.diary.entity

data class DiaryReport(
    val id: Long = 0,
    val childId: Long,
    val reportDate: String,
    val coverText: String? = null,
    val overviewText: String? = null,
    val summaryText: String? = null,
    val moodSummary: String? = null,
    val status: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
