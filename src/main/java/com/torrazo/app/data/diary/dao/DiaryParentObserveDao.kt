/*
 * Reads and writes a parent observation for a child and date. Callers choose between insert and
 * update themselves.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.DiaryParentObserve

@Dao
interface DiaryParentObserveDao {
    /**
     * Returns null when none exists. If several rows share child and date, just one is returned,
     * and no ORDER BY fixes which.
     */
    @Query("SELECT * FROM DiaryParentObserve WHERE childId = :childId AND date = :date LIMIT 1")
    suspend fun getByChildAndDate(childId: Long, date: String): DiaryParentObserve?

    @Insert
    suspend fun insert(observe: DiaryParentObserve): Long

    @Update
    suspend fun update(observe: DiaryParentObserve)
}
