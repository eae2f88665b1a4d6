/*
 * Manages daily reports per child, keyed by a date string. It offers live Flows for the report
 * list and the latest report, plus suspend lookups by child and date or by id. exists lets a
 * caller check for a report before choosing insert.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.DiaryReport
import kotlinx.coroutines.flow.Flow

@Dao
interface DiaryReportDao {
    /**
     * The date column is ordered as text, so newest-first holds only if stored dates sort
     * lexically in time order.
     */
    @Query("SELECT * FROM DiaryReport WHERE childId = :childId ORDER BY date DESC")
    fun getReportsByChild(childId: Long): Flow<List<DiaryReport>>

    @Query("SELECT * FROM DiaryReport WHERE childId = :childId ORDER BY date DESC LIMIT 1")
    suspend fun getLatestByChild(childId: Long): DiaryReport?

    @Query("SELECT * FROM DiaryReport WHERE childId = :childId ORDER BY date DESC LIMIT 1")
    fun getLatestByChildFlow(childId: Long): Flow<DiaryReport?>

    /**
     * Returns null when the child has no report on that date.
     */
    @Query("SELECT * FROM DiaryReport WHERE childId = :childId AND date = :date LIMIT 1")
    suspend fun getByChildAndDate(childId: Long, date: String): DiaryReport?

    @Query("SELECT * FROM diary_report WHERE id = :id")
    suspend fun getById(id: Long): DiaryReport?

    @Query("SELECT EXISTS(SELECT 1 FROM DiaryReport WHERE childId = :childId AND date = :date)")
    suspend fun exists(childId: Long, date: String): Int

    /**
     * Returns the generated id. The default conflict strategy aborts on a duplicate key.
     */
    @Insert
    suspend fun insert(report: DiaryReport): Long

    @Update
    suspend fun update(report: DiaryReport)

    @Delete
    suspend fun delete(report: DiaryReport)
}
