/*
 * Declares the Room database for the training cache with its four entity tables, exposes their
 * queries through trainingDao, and keeps one lazily built instance that every caller of
 * getInstance shares.
 */
package com.torrazo.app.data.training

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torrazo.app.data.training.dao.TrainingDao
import com.torrazo.app.data.training.entity.DatasetImageEntity
import com.torrazo.app.data.training.entity.ImageAnnotationEntity
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.data.training.entity.TrainingTaskEntity

/**
 * 训练数据本地缓存：数据集、数据集图片、图片标注、训练任务（服务端为准，本地只做缓存）。
 */
@Database(
    entities = [
        TrainingDatasetEntity::class,
        DatasetImageEntity::class,
        ImageAnnotationEntity::class,
        TrainingTaskEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class TrainingDatabase : RoomDatabase() {

    abstract fun trainingDao(): TrainingDao

    companion object {
        @Volatile
        private var INSTANCE: TrainingDatabase? = null

        /**
         * Same double-checked singleton as AnnotationDatabase.getInstance. The data is a cache of
         * the server, so a version change simply drops it.
         */
        fun getInstance(context: Context): TrainingDatabase {
            // The unlocked read serves calls after the first; inside the lock INSTANCE is read
            // again, so two threads that both passed the first check build only one database, and
            // applicationContext keeps the singleton from holding an Activity.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TrainingDatabase::class.java,
                    "training.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
