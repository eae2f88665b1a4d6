/*
 * Gives the diary features one access point to the diary database. It takes the database object
 * once, keeps a handle to each of its eleven DAOs, and forwards most calls straight to them. It
 * also owns the day arithmetic, turning the clock or a "yyyy-MM-dd" report date into
 * local-midnight bounds in the device's default time zone. Moments and activities are filtered by
 * those millisecond bounds, while sleep, meal and parent-observation rows are looked up by the
 * date string itself, so callers must build both from the same day. Phrases are the only data
 * offered as a live Flow, and the other reads return one-time results.
 */
package com.torrazo.app.data.diary

import android.content.Context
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * 成长日记数据仓库。
 *
 * 为日记首页、报告详情、教师工具和日报 Worker 提供统一的数据访问接口。
 */
class DiaryRepository(context: Context) {

    /**
     * All DAO handles below come from this single database object, so they share its connection
     * and its transactions.
     */
    private val db = BabyDiaryDatabase.getInstance(context)
    private val childDao = db.childProfileDao()
    private val reportDao = db.diaryReportDao()
    private val momentDao = db.diaryMomentDao()
    private val activityDao = db.diaryActivityDao()
    private val sleepDao = db.diarySleepRecordDao()
    private val mealDao = db.diaryMealRecordDao()
    private val observeDao = db.diaryParentObserveDao()
    private val feedbackDao = db.diaryFeedbackDao()
    private val phraseDao = db.teacherPhraseDao()
    private val standardMealDao = db.standardMealPhotoDao()
    private val importPhotoDao = db.teacherImportPhotoDao()

    // ==================== 日期 ====================

    /**
     * The one spelling of a report day ("yyyy-MM-dd", as the sample data writes it). The unique
     * keys on report_date compare text, so every writer must use this.
     */
    fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** Local midnight of today. */
    fun todayStartOfDay(): Long = startOfDay(Date()).timeInMillis

    /** Local midnight of tomorrow; the DAO ranges are half-open. */
    fun todayEndOfDay(): Long = startOfDay(Date()).apply { add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis

    /** [start, end) of the local day a report date names, or null for an unparseable date. */
    fun dayRange(date: String): Pair<Long, Long>? {
        // Parsing is lenient by default, so an out-of-range day rolls forward into the next month.
        // Only the leading part of the text is read, and any parse failure makes the whole
        // function return null.
        val day = try { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date) } catch (e: Exception) { null }
            ?: return null
        val start = startOfDay(day)
        val startMs = start.timeInMillis
        // Adding one calendar day rather than 86,400,000 ms keeps the end at the next midnight
        // even when a daylight-saving change makes the day 23 or 25 hours long.
        start.add(Calendar.DAY_OF_YEAR, 1)
        return startMs to start.timeInMillis
    }

    /**
     * Calendar.getInstance uses the default time zone, so the midnight found depends on the
     * device's zone. The date is kept, and every field from hour down to millisecond is zeroed.
     */
    private fun startOfDay(day: Date): Calendar = Calendar.getInstance().apply {
        time = day
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    // ==================== 宝宝 ====================

    suspend fun getAllChildrenList(): List<ChildProfile> = childDao.getAllList()

    suspend fun getChildById(id: Long): ChildProfile? = childDao.getById(id)

    suspend fun insertChild(child: ChildProfile): Long = childDao.insert(child)

    // ==================== 日报 ====================

    suspend fun getReportById(id: Long): DiaryReport? = reportDao.getById(id)

    /**
     * The date is passed as text, so it must be spelled the way todayDate writes it or it will not
     * match stored reports.
     */
    suspend fun getReportByChildAndDate(childId: Long, date: String): DiaryReport? =
        reportDao.getByChildAndDate(childId, date)

    suspend fun insertReport(report: DiaryReport): Long = reportDao.insert(report)

    suspend fun updateReport(report: DiaryReport) = reportDao.update(report)

    // ==================== 时刻 / 活动 / 睡眠 / 餐食 ====================

    suspend fun getMomentsByChildAndDate(childId: Long, startOfDay: Long, endOfDay: Long): List<DiaryMoment> =
        momentDao.getByChildAndDateRange(childId, startOfDay, endOfDay)

    suspend fun insertMoment(moment: DiaryMoment): Long = momentDao.insert(moment)

    suspend fun getActivitiesByChildAndDate(childId: Long, startOfDay: Long, endOfDay: Long): List<DiaryActivity> =
        activityDao.getByChildAndDateRange(childId, startOfDay, endOfDay)

    suspend fun insertActivities(activities: List<DiaryActivity>) = activityDao.insertAll(activities)

    /**
     * Sleep, meals and parent observations are keyed on the date string, unlike moments and
     * activities, which take a millisecond range.
     */
    suspend fun getSleepByChildAndDate(childId: Long, date: String): DiarySleepRecord? =
        sleepDao.getByChildAndDate(childId, date)

    suspend fun insertSleep(record: DiarySleepRecord): Long = sleepDao.insert(record)

    suspend fun getMealsByChildAndDate(childId: Long, date: String): List<DiaryMealRecord> =
        mealDao.getByChildAndDate(childId, date)

    suspend fun insertMeals(records: List<DiaryMealRecord>) = mealDao.insertAll(records)

    /**
     * first() takes the Flow's first emission and then stops collecting, so this returns a
     * one-time snapshot rather than updates.
     */
    suspend fun getStandardMealPhotos(): List<StandardMealPhoto> = standardMealDao.getAll().first()

    suspend fun insertStandardMealPhotos(photos: List<StandardMealPhoto>) = standardMealDao.insertAll(photos)

    // ==================== 家长观察 / 家园互动 ====================

    suspend fun getObserveByChildAndDate(childId: Long, date: String): DiaryParentObserve? =
        observeDao.getByChildAndDate(childId, date)

    suspend fun insertObserve(observe: DiaryParentObserve): Long = observeDao.insert(observe)

    /**
     * Routes to the DAO's update, so the passed object must carry the id of a row already stored.
     */
    suspend fun updateObserve(observe: DiaryParentObserve) = observeDao.update(observe)

    suspend fun getFeedbacksByReport(reportId: Long): List<DiaryFeedback> = feedbackDao.getByReport(reportId)

    suspend fun insertFeedback(feedback: DiaryFeedback): Long = feedbackDao.insert(feedback)

    // ==================== 教师导入照片 ====================

    suspend fun insertImportPhoto(photo: TeacherImportPhoto): Long = importPhotoDao.insert(photo)

    suspend fun insertImportPhotos(photos: List<TeacherImportPhoto>) = importPhotoDao.insertAll(photos)

    suspend fun getImportPhotosByStatusList(status: Int): List<TeacherImportPhoto> =
        importPhotoDao.getByStatusList(status)

    suspend fun updateImportPhoto(photo: TeacherImportPhoto) = importPhotoDao.update(photo)

    suspend fun updateImportPhotoStatus(id: Long, status: Int) = importPhotoDao.updateStatus(id, status)

    // ==================== 教师话术 ====================

    fun getAllPhrases(): Flow<List<TeacherPhrase>> = phraseDao.getAll()

    suspend fun getPhrasesByCategory(category: String): List<TeacherPhrase> = phraseDao.getByCategory(category)

    suspend fun insertPhrase(phrase: TeacherPhrase): Long = phraseDao.insert(phrase)

    /**
     * Like the other updates and deletes here, this relies on the phrase's key to find the row it
     * acts on.
     */
    suspend fun updatePhrase(phrase: TeacherPhrase) = phraseDao.update(phrase)

    suspend fun deletePhrase(phrase: TeacherPhrase) = phraseDao.delete(phrase)

    // ==================== 维护 ====================

    /** Empties every diary table in one transaction, off the caller's thread. */
    suspend fun clearAllDiaryTables() = withContext(Dispatchers.IO) { db.clearAllTables() }
}
