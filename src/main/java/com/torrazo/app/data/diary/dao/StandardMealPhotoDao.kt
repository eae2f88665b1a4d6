/*
 * Keeps reference meal photos, either observed all together newest first or fetched per integer
 * mealType code.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.torrazo.app.data.diary.entity.StandardMealPhoto
import kotlinx.coroutines.flow.Flow

@Dao
interface StandardMealPhotoDao {
    @Query("SELECT * FROM StandardMealPhoto ORDER BY createdAt DESC")
    fun getAll(): Flow<List<StandardMealPhoto>>

    /**
     * Within a meal type, rows with the larger isSideView value come first, and ties go newest
     * createdAt first.
     */
    @Query("SELECT * FROM StandardMealPhoto WHERE mealType = :mealType ORDER BY isSideView DESC, createdAt DESC")
    suspend fun getByMealType(mealType: Int): List<StandardMealPhoto>

    @Insert
    suspend fun insert(photo: StandardMealPhoto): Long

    @Insert
    suspend fun insertAll(photos: List<StandardMealPhoto>)

    @Delete
    suspend fun delete(photo: StandardMealPhoto)

    /**
     * Removes every photo row, whatever its mealType.
     */
    @Query("DELETE FROM StandardMealPhoto")
    suspend fun deleteAll()
}
