/*
 * Immutable record of one meal for a child, keyed by a reportDate string.
 */
package com.torrazo.app.data.diary.entity

/**
 * Only childId and reportDate are required; amount defaults to 3 and mealName to empty.
 */
data class DiaryMealRecord(
    val id: Long = 0,
    val childId: Long,
    val reportDate: String,
    val mealType: Int = 0,
    val mealName: String = "",
    val amount: Int = 3,
    val description: String? = null,
    val aiDescription: String? = null
)
