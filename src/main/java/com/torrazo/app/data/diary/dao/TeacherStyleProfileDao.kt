/*
 * Loads and saves a style profile looked up by a string teacherId. Callers choose between insert
 * and update.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.TeacherStyleProfile

@Dao
interface TeacherStyleProfileDao {
    /**
     * Returns null when no profile exists. If several rows share the teacherId, only one is
     * returned.
     */
    @Query("SELECT * FROM TeacherStyleProfile WHERE teacherId = :teacherId LIMIT 1")
    suspend fun getByTeacherId(teacherId: String): TeacherStyleProfile?

    @Insert
    suspend fun insert(profile: TeacherStyleProfile): Long

    @Update
    suspend fun update(profile: TeacherStyleProfile)
}
