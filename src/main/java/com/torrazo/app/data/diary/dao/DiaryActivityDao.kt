/*
 * Stores a child's activity entries and reads them back either by a time window or by the report
 * they belong to, always ordered by startTime.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.DiaryActivity

@Dao
interface DiaryActivityDao {
    /**
     * The window is half-open: startOfDay is inclusive and endOfDay is exclusive, so the next
     * day's start can serve as endOfDay without overlap. Rows with a null startTime never match.
     */
    @Query("SELECT * FROM DiaryActivity WHERE childId = :childId AND startTime >= :startOfDay AND startTime < :endOfDay ORDER BY startTime")
    suspend fun getByChildAndDateRange(childId: Long, startOfDay: Long, endOfDay: Long): List<DiaryActivity>

    @Query("SELECT * FROM DiaryActivity WHERE reportId = :reportId ORDER BY startTime")
    suspend fun getByReport(reportId: Long): List<DiaryActivity>

    /**
     * Returns the new row id. The default conflict strategy aborts on a duplicate primary key.
     */
    @Insert
    suspend fun insert(activity: DiaryActivity): Long

    @Insert
    suspend fun insertAll(activities: List<DiaryActivity>)

    @Update
    suspend fun update(activity: DiaryActivity)

    @Delete
    suspend fun delete(activity: DiaryActivity)
}
