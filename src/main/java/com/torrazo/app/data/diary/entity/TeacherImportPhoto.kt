/*
 * Plain value for one imported photo, holding a proposed child and section with a confidence
 * score.
 */
package com.torrazo.app.data.diary.entity

data class TeacherImportPhoto(
    val id: Long = 0,
    val localPath: String,
    val childId: Long? = null,
    val section: String? = null,
    val confidence: Float? = null,
    val status: Int = 0,
    val confirmedChildId: Long? = null,
    val confirmedSection: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
