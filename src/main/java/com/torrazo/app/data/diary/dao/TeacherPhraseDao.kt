/*
 * Stores reusable teacher phrases ranked by useCount, then by updatedAt. Each use bumps useCount
 * in SQL, which moves the phrase up in every ranked list.
 */
package com.torrazo.app.data.diary.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torrazo.app.data.diary.entity.TeacherPhrase
import kotlinx.coroutines.flow.Flow

@Dao
interface TeacherPhraseDao {
    @Query("SELECT * FROM TeacherPhrase ORDER BY useCount DESC, updatedAt DESC")
    fun getAll(): Flow<List<TeacherPhrase>>

    /**
     * Keeps only phrases with enabled = 1. getAll also returns disabled ones.
     */
    @Query("SELECT * FROM TeacherPhrase WHERE enabled = 1 ORDER BY useCount DESC, updatedAt DESC")
    fun getAllEnabled(): Flow<List<TeacherPhrase>>

    /**
     * Uses the same ranking, limited to one category and to enabled phrases.
     */
    @Query("SELECT * FROM TeacherPhrase WHERE category = :category AND enabled = 1 ORDER BY useCount DESC, updatedAt DESC")
    suspend fun getByCategory(category: String): List<TeacherPhrase>

    @Query("SELECT * FROM TeacherPhrase WHERE id = :id")
    suspend fun getById(id: Long): TeacherPhrase?

    @Insert
    suspend fun insert(phrase: TeacherPhrase): Long

    @Update
    suspend fun update(phrase: TeacherPhrase)

    @Delete
    suspend fun delete(phrase: TeacherPhrase)

    /**
     * Increments inside the database without reading or overwriting other columns. updatedAt stays
     * unchanged, and an unknown id is a no-op.
     */
    @Query("UPDATE TeacherPhrase SET useCount = useCount + 1 WHERE id = :id")
    suspend fun incrementUseCount(id: Long)
}
