/*
 * Tracks imported photos by an integer status, lists them newest shotAt first, and records which
 * child and section each was processed to. Status changes either through a full update or through
 * the narrower updateStatus.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.TeacherImportPhoto
import kotlinx.coroutines.flow.Flow

@Dao
interface TeacherImportPhotoDao {
    @Query("SELECT * FROM TeacherImportPhoto ORDER BY shotAt DESC")
    fun getAll(): Flow<List<TeacherImportPhoto>>

    /**
     * The Flow emits again whenever the table changes. getByStatusList returns the same rows once.
     */
    @Query("SELECT * FROM TeacherImportPhoto WHERE status = :status ORDER BY shotAt DESC")
    fun getByStatus(status: Int): Flow<List<TeacherImportPhoto>>

    @Query("SELECT * FROM TeacherImportPhoto WHERE status = :status ORDER BY shotAt DESC")
    suspend fun getByStatusList(status: Int): List<TeacherImportPhoto>

    /**
     * Rows whose processedToChildId or processedToSection is null never match.
     */
    @Query("SELECT * FROM TeacherImportPhoto WHERE processedToChildId = :childId AND processedToSection = :section")
    suspend fun getByChildAndSection(childId: Long, section: String): List<TeacherImportPhoto>

    @Insert
    suspend fun insert(photo: TeacherImportPhoto): Long

    @Insert
    suspend fun insertAll(photos: List<TeacherImportPhoto>)

    @Update
    suspend fun update(photo: TeacherImportPhoto)

    /**
     * Writes only the status column and leaves the other fields as stored. An unknown id updates
     * nothing.
     */
    @Query("UPDATE TeacherImportPhoto SET status = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int)

    @Delete
    suspend fun delete(photo: TeacherImportPhoto)

    /**
     * Clears every row, whatever its status.
     */
    @Query("DELETE FROM TeacherImportPhoto")
    suspend fun deleteAll()
}
