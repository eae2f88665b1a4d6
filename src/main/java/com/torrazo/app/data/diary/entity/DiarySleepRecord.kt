/*
 * Plain value for one child's sleep on a report date, where the start and end times may be absent.
 */
package com.torrazo.app.data.diary.entity

data class DiarySleepRecord(
    val id: Long = 0,
    val childId: Long,
    val reportDate: String,
    val sleepStart: Long? = null,     // 入睡时刻 时间戳
    val sleepEnd: Long? = null,       // 醒来时刻 时间戳
    val durationMin: Int = 0,         // 时长(分钟)
    val quality: Int = 3,
    val wakeState: String? = null,    // 醒来状态
    val aiDescription: String? = null,// 描述(AI生成)
    val fallAsleepMinutes: Int? = null,
    val photos: String? = null
)
