/*
 * Appends feedback entries and reads them back per child, newest first, or per report, oldest
 * first.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.torrazo.app.data.diary.entity.DiaryFeedback

@Dao
interface DiaryFeedbackDao {
    @Query("SELECT * FROM DiaryFeedback WHERE childId = :childId ORDER BY createdAt DESC")
    suspend fun getByChild(childId: Long): List<DiaryFeedback>

    @Query("SELECT * FROM DiaryFeedback WHERE reportId = :reportId ORDER BY createdAt")
    suspend fun getByReport(reportId: Long): List<DiaryFeedback>

    /**
     * Only insertion is offered here. The return value is the generated row id.
     */
    @Insert
    suspend fun insert(feedback: DiaryFeedback): Long
}
