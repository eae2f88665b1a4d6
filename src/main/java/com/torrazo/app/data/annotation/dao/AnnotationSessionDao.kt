/*
 * Room access for annotation_sessions, the parent table that objects and exclusion zones point to
 * through sessionId. Most calls are suspend one-shot reads or writes. getAll instead returns a
 * Flow, which Room re-emits whenever the table changes.
 */
package com.torrazo.app.data.annotation.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.annotation.entity.AnnotationSession
import kotlinx.coroutines.flow.Flow

@Dao
interface AnnotationSessionDao {

    /**
     * Returns the generated id, which callers then use as sessionId for child rows.
     */
    @Insert
    suspend fun insert(session: AnnotationSession): Long

    @Insert
    suspend fun insertAll(sessions: List<AnnotationSession>)

    @Update
    suspend fun update(session: AnnotationSession)

    @Delete
    suspend fun delete(session: AnnotationSession)

    @Query("SELECT * FROM annotation_sessions WHERE id = :id")
    suspend fun getById(id: Long): AnnotationSession?

    @Query("SELECT * FROM annotation_sessions ORDER BY createdAt DESC")
    fun getAll(): Flow<List<AnnotationSession>>

    /**
     * Child tables declare ON DELETE CASCADE, so removing a session also removes its objects and
     * exclusion zones.
     */
    @Query("DELETE FROM annotation_sessions WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Changes only status and updatedAt. If updatedAt is not given, it defaults to the current
     * time in milliseconds.
     */
    @Query("UPDATE annotation_sessions SET status = :status, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int, updatedAt: Long = System.currentTimeMillis())

    /**
     * Returns null when no session has this path. The query has no ORDER BY, so if several
     * sessions match, which one is returned is not fixed.
     */
    @Query("SELECT * FROM annotation_sessions WHERE imagePath = :imagePath LIMIT 1")
    suspend fun getByImagePath(imagePath: String): AnnotationSession?

    @Query("SELECT * FROM annotation_sessions ORDER BY createdAt DESC LIMIT 1")
    suspend fun getLatestSession(): AnnotationSession?

    @Query("DELETE FROM annotation_sessions")
    suspend fun deleteAll()
}
