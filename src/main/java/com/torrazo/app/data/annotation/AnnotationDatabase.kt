/*
 * Room database holding annotation sessions, their objects and exclusion zones, reached through
 * three DAOs and a single process-wide instance built lazily on the first getInstance call.
 */
package com.torrazo.app.data.annotation

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torrazo.app.data.annotation.dao.AnnotationObjectDao
import com.torrazo.app.data.annotation.dao.AnnotationSessionDao
import com.torrazo.app.data.annotation.dao.ExclusionZoneDao
import com.torrazo.app.data.annotation.entity.AnnotationObject
import com.torrazo.app.data.annotation.entity.AnnotationSession
import com.torrazo.app.data.annotation.entity.ExclusionZone

@Database(
    entities = [
        AnnotationSession::class,
        AnnotationObject::class,
        ExclusionZone::class
    ],
    version = 1,
    exportSchema = true
)
abstract class AnnotationDatabase : RoomDatabase() {

    abstract fun annotationSessionDao(): AnnotationSessionDao
    abstract fun annotationObjectDao(): AnnotationObjectDao
    abstract fun exclusionZoneDao(): ExclusionZoneDao

    companion object {
        /**
         * Volatile so a thread reading INSTANCE outside the lock sees the built database once
         * another thread assigns it.
         */
        @Volatile
        private var INSTANCE: AnnotationDatabase? = null

        fun getInstance(context: Context): AnnotationDatabase {
            return INSTANCE ?: synchronized(this) {
                // Rechecked inside the lock so threads racing past the first null check build only
                // one database; a schema version change drops and recreates tables instead of
                // migrating.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AnnotationDatabase::class.java,
                    "annotation.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
