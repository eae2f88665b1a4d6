/*
 * Holds timestamped moments for a child. They are queried and cleared by the same half-open time
 * window, or listed by report, newest first.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.DiaryMoment

@Dao
interface DiaryMomentDao {
    /**
     * startOfDay is inclusive and endOfDay is exclusive. For example, bounds 1000 and 2000 match
     * timestamps 1000 through 1999.
     */
    @Query("SELECT * FROM DiaryMoment WHERE childId = :childId AND timestamp >= :startOfDay AND timestamp < :endOfDay ORDER BY timestamp DESC")
    suspend fun getByChildAndDateRange(childId: Long, startOfDay: Long, endOfDay: Long): List<DiaryMoment>

    @Query("SELECT * FROM DiaryMoment WHERE reportId = :reportId ORDER BY timestamp DESC")
    suspend fun getByReport(reportId: Long): List<DiaryMoment>

    @Insert
    suspend fun insert(moment: DiaryMoment): Long

    @Insert
    suspend fun insertAll(moments: List<DiaryMoment>)

    @Update
    suspend fun update(moment: DiaryMoment)

    /**
     * Uses the same bounds as getByChildAndDateRange, so the same arguments remove exactly the
     * rows that query returns, whatever their reportId.
     */
    @Query("DELETE FROM DiaryMoment WHERE childId = :childId AND timestamp >= :startOfDay AND timestamp < :endOfDay")
    suspend fun deleteByChildAndDateRange(childId: Long, startOfDay: Long, endOfDay: Long)

    @Delete
    suspend fun delete(moment: DiaryMoment)
}
