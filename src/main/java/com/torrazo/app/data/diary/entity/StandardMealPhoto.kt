/*
 * Plain value pairing a meal type with one stored photo path and its update time.
 */
package com.torrazo.app.data.diary.entity

data class StandardMealPhoto(
    val id: Long = 0,
    val mealType: Int = 0,
    val mealName: String = "",       // 菜品名称 可选
    val photoPath: String,           // 本地文件路径
    val updatedAt: Long = System.currentTimeMillis()
)
