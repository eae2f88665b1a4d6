/*
 * Declares the Room database that holds the twelve diary tables, and hands out one shared instance
 * for the whole process. Callers get the database through getInstance and then reach each table
 * through its DAO accessor. Room generates the bodies of those accessors when the app is built.
 * The database file name is fixed, and the destructive fallback applies to it: a version change
 * that has no migration wipes the stored data instead of failing.
 */
package com.torrazo.app.data.diary

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torrazo.app.data.diary.dao.ChildProfileDao
import com.torrazo.app.data.diary.dao.DiaryActivityDao
import com.torrazo.app.data.diary.dao.DiaryFeedbackDao
import com.torrazo.app.data.diary.dao.DiaryMealRecordDao
import com.torrazo.app.data.diary.dao.DiaryMomentDao
import com.torrazo.app.data.diary.dao.DiaryParentObserveDao
import com.torrazo.app.data.diary.dao.DiaryReportDao
import com.torrazo.app.data.diary.dao.DiarySleepRecordDao
import com.torrazo.app.data.diary.dao.StandardMealPhotoDao
import com.torrazo.app.data.diary.dao.TeacherImportPhotoDao
import com.torrazo.app.data.diary.dao.TeacherPhraseDao
import com.torrazo.app.data.diary.dao.TeacherStyleProfileDao
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.data.diary.entity.DiaryActivity
import com.torrazo.app.data.diary.entity.DiaryFeedback
import com.torrazo.app.data.diary.entity.DiaryMealRecord
import com.torrazo.app.data.diary.entity.DiaryMoment
import com.torrazo.app.data.diary.entity.DiaryParentObserve
import com.torrazo.app.data.diary.entity.DiaryReport
import com.torrazo.app.data.diary.entity.DiarySleepRecord
import com.torrazo.app.data.diary.entity.StandardMealPhoto
import com.torrazo.app.data.diary.entity.TeacherImportPhoto
import com.torrazo.app.data.diary.entity.TeacherPhrase
import com.torrazo.app.data.diary.entity.TeacherStyleProfile

// ==================== ✏️ Database 容器 ====================

@Database(
    entities = [
        ChildProfile::class,
        DiaryMoment::class,
        DiaryReport::class,
        DiaryParentObserve::class,
        DiaryActivity::class,
        DiaryMealRecord::class,
        DiarySleepRecord::class,
        DiaryFeedback::class,
        TeacherPhrase::class,
        StandardMealPhoto::class,
        TeacherImportPhoto::class,
        TeacherStyleProfile::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * The class is abstract because Room generates the concrete subclass along with the DAO
 * implementations.
 */
abstract class BabyDiaryDatabase : RoomDatabase() {

    /**
     * Each accessor returns the DAO for one entity in the list above, and all of the DAOs work on
     * this same database.
     */
    abstract fun childProfileDao(): ChildProfileDao
    abstract fun diaryMomentDao(): DiaryMomentDao
    abstract fun diaryReportDao(): DiaryReportDao
    abstract fun diaryParentObserveDao(): DiaryParentObserveDao
    abstract fun diaryActivityDao(): DiaryActivityDao
    abstract fun diaryMealRecordDao(): DiaryMealRecordDao
    abstract fun diarySleepRecordDao(): DiarySleepRecordDao
    abstract fun diaryFeedbackDao(): DiaryFeedbackDao
    abstract fun teacherPhraseDao(): TeacherPhraseDao
    abstract fun standardMealPhotoDao(): StandardMealPhotoDao
    abstract fun teacherImportPhotoDao(): TeacherImportPhotoDao
    abstract fun teacherStyleProfileDao(): TeacherStyleProfileDao

    companion object {
        @Volatile
        private var INSTANCE: BabyDiaryDatabase? = null

        /**
         * Uses double-checked locking. The fast path reads INSTANCE without locking. The second
         * check inside the lock stops two threads that both saw null from each building a
         * database.
         */
        fun getInstance(context: Context): BabyDiaryDatabase {
            return INSTANCE ?: synchronized(this) {
                // Passes applicationContext rather than the caller's context, so an Activity is
                // never held for the lifetime of the singleton.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    BabyDiaryDatabase::class.java,
                    "baby_diary.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
