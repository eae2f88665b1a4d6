/*
 * Room access for exclusion_zones, the circles stored for each session. The methods read, write
 * and delete zones by row or by session. All calls suspend.
 */
package com.torrazo.app.data.annotation.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.annotation.entity.ExclusionZone

@Dao
interface ExclusionZoneDao {

    @Insert
    suspend fun insert(zone: ExclusionZone): Long

    @Insert
    suspend fun insertAll(zones: List<ExclusionZone>)

    @Update
    suspend fun update(zone: ExclusionZone)

    @Delete
    suspend fun delete(zone: ExclusionZone)

    /**
     * Oldest first, ordered by the createdAt value set when each zone was built.
     */
    @Query("SELECT * FROM exclusion_zones WHERE sessionId = :sessionId ORDER BY createdAt ASC")
    suspend fun getBySessionId(sessionId: Long): List<ExclusionZone>

    @Query("SELECT * FROM exclusion_zones WHERE id = :id")
    suspend fun getById(id: Long): ExclusionZone?

    @Query("DELETE FROM exclusion_zones WHERE sessionId = :sessionId")
    suspend fun deleteBySessionId(sessionId: Long)

    @Query("DELETE FROM exclusion_zones WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes zones of every session.
     */
    @Query("DELETE FROM exclusion_zones")
    suspend fun deleteAll()
}
