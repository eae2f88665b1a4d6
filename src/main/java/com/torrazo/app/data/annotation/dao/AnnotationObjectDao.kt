/*
 * Room access for the annotation_objects table, keyed mostly by sessionId. It covers single-row
 * and bulk writes, per-session reads in sortOrder, and per-row or per-session changes to the
 * isSelected flag. Every method is a suspend function, so calls must come from a coroutine.
 */
package com.torrazo.app.data.annotation.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.annotation.entity.AnnotationObject

@Dao
interface AnnotationObjectDao {

    @Insert
    suspend fun insert(obj: AnnotationObject): Long

    @Insert
    suspend fun insertAll(objects: List<AnnotationObject>)

    @Update
    suspend fun update(obj: AnnotationObject)

    @Delete
    suspend fun delete(obj: AnnotationObject)

    /**
     * Sorts by sortOrder ascending, so objects left at the default 0 have no fixed order among
     * themselves.
     */
    @Query("SELECT * FROM annotation_objects WHERE sessionId = :sessionId ORDER BY sortOrder ASC")
    suspend fun getBySessionId(sessionId: Long): List<AnnotationObject>

    @Query("SELECT * FROM annotation_objects WHERE id = :id")
    suspend fun getById(id: Long): AnnotationObject?

    @Query("DELETE FROM annotation_objects WHERE sessionId = :sessionId")
    suspend fun deleteBySessionId(sessionId: Long)

    @Query("DELETE FROM annotation_objects WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Room stores Boolean as an integer, so 1 matches rows whose isSelected is true.
     */
    @Query("SELECT * FROM annotation_objects WHERE sessionId = :sessionId AND isSelected = 1")
    suspend fun getSelectedBySessionId(sessionId: Long): List<AnnotationObject>

    @Query("UPDATE annotation_objects SET isSelected = :isSelected WHERE id = :id")
    suspend fun updateSelected(id: Long, isSelected: Boolean)

    /**
     * Sets the same flag on every object of one session in a single statement; passing false
     * deselects them all.
     */
    @Query("UPDATE annotation_objects SET isSelected = :isSelected WHERE sessionId = :sessionId")
    suspend fun updateSelectedBySessionId(sessionId: Long, isSelected: Boolean)

    /**
     * Clears objects from all sessions, not from just one.
     */
    @Query("DELETE FROM annotation_objects")
    suspend fun deleteAll()
}
