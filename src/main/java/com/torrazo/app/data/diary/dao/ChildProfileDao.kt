/*
 * Reads and writes ChildProfile rows through Room, with a live Flow for observers and one-shot
 * suspend calls for coroutine callers. Both list queries use the same ordering, so an observed
 * list and a fetched list agree on position.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.ChildProfile
import kotlinx.coroutines.flow.Flow

@Dao
interface ChildProfileDao {
    /**
     * Profiles with equal sortOrder, such as the default 0, fall back to ascending id.
     */
    @Query("SELECT * FROM ChildProfile ORDER BY sortOrder ASC, id ASC")
    fun getAll(): Flow<List<ChildProfile>>

    @Query("SELECT * FROM ChildProfile ORDER BY sortOrder ASC, id ASC")
    suspend fun getAllList(): List<ChildProfile>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM ChildProfile WHERE id = :id")
    suspend fun getById(id: Long): ChildProfile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profile: ChildProfile): Long

    /**
     * With REPLACE, a profile whose id already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(profiles: List<ChildProfile>)

    @Update
    suspend fun update(profile: ChildProfile)

    @Delete
    suspend fun delete(profile: ChildProfile)

    /**
     * Empties the whole table, with no filter.
     */
    @Query("DELETE FROM ChildProfile")
    suspend fun deleteAll()
}
