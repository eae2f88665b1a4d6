/*
 * Finds, inserts and updates a child's sleep record for a date string. Callers choose between
 * insert and update.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.DiarySleepRecord

@Dao
interface DiarySleepRecordDao {
    /**
     * If several records share sleepDate, the one with the smallest sleepStartTime is returned.
     * Returns null when none match.
     */
    @Query("SELECT * FROM DiarySleepRecord WHERE childId = :childId AND sleepDate = :date ORDER BY sleepStartTime LIMIT 1")
    suspend fun getByChildAndDate(childId: Long, date: String): DiarySleepRecord?

    @Insert
    suspend fun insert(record: DiarySleepRecord): Long

    @Update
    suspend fun update(record: DiarySleepRecord)
}
