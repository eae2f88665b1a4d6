/*
 * Immutable record of a parent's observations of a child for one reportDate.
 */
package com.torrazo.app.data.diary.entity

/**
 * Mood defaults to 3, while water, appetite, sleep and submittedAt stay null unless given.
 */
data class DiaryParentObserve(
    val id: Long = 0,
    val childId: Long,
    val reportDate: String,
    val mood: Int = 3,
    val waterAmount: Int? = null,
    val appetite: Int? = null,
    val nightSleep: Int? = null,
    val comment: String? = null,
    val submittedAt: Long? = null
)
