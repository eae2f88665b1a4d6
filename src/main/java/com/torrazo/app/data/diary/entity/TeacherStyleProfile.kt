package com.torrazo.app.data.diary.entity

/**
 * 教师文风画像：一位老师一条（teacher_id 唯一）。
 */
data class TeacherStyleProfile(
    val id: Long = 0,
    val teacherId: String,
    val tone: String? = null,
    val emojiStyle: String? = null,
    val preferredLength: Int = 0,
    val sampleTexts: String = "",
    val learnedAt: Long = System.currentTimeMillis()
)
