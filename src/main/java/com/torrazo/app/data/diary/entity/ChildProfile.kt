package com.torrazo.app.data.diary.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 动态宝宝档案 */
@Entity(tableName = "ChildProfile")
data class ChildProfile(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val avatarPath: String? = null,
    val classroom: String = "",
    val gender: String = "",
    val birthday: Long? = null,
    val enrolledDate: Long? = null,
    val sortOrder: Int = 0
)
