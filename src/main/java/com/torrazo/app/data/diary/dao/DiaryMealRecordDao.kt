/*
 * Keeps a child's meal records under a date string and returns them in a fixed meal order rather
 * than insertion order.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.DiaryMealRecord

@Dao
interface DiaryMealRecordDao {
    /**
     * The CASE maps breakfast, lunch, dinner, morning_snack and afternoon_snack to 1 through 5 and
     * any other mealType to 6, so unknown types sort last. The date must equal the stored string
     * exactly.
     */
    @Query("SELECT * FROM DiaryMealRecord WHERE childId = :childId AND date = :date ORDER BY CASE mealType WHEN 'breakfast' THEN 1 WHEN 'lunch' THEN 2 WHEN 'dinner' THEN 3 WHEN 'morning_snack' THEN 4 WHEN 'afternoon_snack' THEN 5 ELSE 6 END")
    suspend fun getByChildAndDate(childId: Long, date: String): List<DiaryMealRecord>

    @Insert
    suspend fun insert(record: DiaryMealRecord): Long

    @Insert
    suspend fun insertAll(records: List<DiaryMealRecord>)

    @Update
    suspend fun update(record: DiaryMealRecord)

    /**
     * Only rows with status 'pending' are removed. Records for the same child and date in any
     * other status are kept.
     */
    @Query("DELETE FROM DiaryMealRecord WHERE childId = :childId AND date = :date AND status = 'pending'")
    suspend fun deleteByChildAndDate(childId: Long, date: String)
}
