package com.torrazo.app.data.diary.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 表现记录：幼儿园活动参与 */
@Entity(tableName = "DiaryActivity")
data class DiaryActivity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: Long,
    val reportId: Long? = null,
    val activityName: String,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val description: String? = null,
    val participation: String? = null,
    val engagementScore: Int = 3
)
