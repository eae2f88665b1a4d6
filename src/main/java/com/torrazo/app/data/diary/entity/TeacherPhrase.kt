package com.torrazo.app.data.diary.entity

/**
 * 教师话术库条目。Columns follow teacher_phrase: lastModified is stored as updated_at.
 * createdAt and lastModified are stamped when the object is built; copy() keeps them unless passed.
 */
data class TeacherPhrase(
    val id: Long = 0,
    val category: String,
    val content: String,
    val enabled: Boolean = true,
    val useCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val lastModified: Long = System.currentTimeMillis()
)
