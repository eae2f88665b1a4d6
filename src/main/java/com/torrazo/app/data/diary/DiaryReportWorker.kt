package com.torrazo.app.data.diary

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torrazo.app.data.diary.entity.DiaryReport

/**
 * 📝 Worker · 日报生成器
 *
 * WorkManager 驱动的后台任务，扫描当天所有儿童的 Moment、Activity、Sleep、Meal 数据，
 * 调用 [DiaryTextEngine] 生成日报文案并保存。
 *
 * 由 [DiaryReportScheduler] 注册。
 */
class DiaryReportWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Any exception returns retry for the whole pass. Children already saved with status 1 are
     * skipped when it reruns.
     */
    override suspend fun doWork(): Result {
        return try {
            val repository = DiaryRepository(applicationContext)
            val compositionDateStr = repository.todayDate()

            // ===== 1. 获取所有儿童（必要时填充示例数据） =====
            // Seeding runs before the list is read, so on an empty database the loop works on the
            // sample children. Only an empty database is seeded here, so the worker never clears.
            if (repository.getAllChildrenList().isEmpty())
                DiarySampleData.ensureSeeded(applicationContext, repository)
            val children = repository.getAllChildrenList()

            // ===== 2. 为每个儿童生成日报 =====
            for (child in children) {
                // ===== 2a. 已生成过当天日报则跳过 =====
                val existing = repository.getReportByChildAndDate(child.id, compositionDateStr)
                // A report at status 0 falls through and is regenerated in place. Only status 1 or
                // higher counts as done.
                if (existing != null && existing.status >= 1) continue

                // Moments and activities are filtered by this time range, while sleep and meals
                // are looked up by the date string.
                val startOfDay = repository.todayStartOfDay()
                val endOfDay = repository.todayEndOfDay()

                // ===== 2b. 查询当天的 Moment =====
                val moments = repository.getMomentsByChildAndDate(child.id, startOfDay, endOfDay)

                // ===== 2c. 查询当天的 Activity =====
                val activities = repository.getActivitiesByChildAndDate(child.id, startOfDay, endOfDay)

                // ===== 2d. 查询当天的 Sleep =====
                val sleep = repository.getSleepByChildAndDate(child.id, compositionDateStr)

                // ===== 2e. 查询当天餐别 =====
                val meals = repository.getMealsByChildAndDate(child.id, compositionDateStr)

                // ===== 2f. 统计数据 =====
                val highlights = buildList {
                    // For example, 3 activities, some meals, a 90-minute nap and no moments give
                    // "参加了 3 项活动，饮食情况良好，午睡了 90 分钟". With no data the summary is an empty string.
                    if (activities.isNotEmpty()) add("参加了 ${activities.size} 项活动")
                    if (meals.isNotEmpty()) add("饮食情况良好")
                    if (sleep != null) add("午睡了 ${sleep.durationMin} 分钟")
                    if (moments.isNotEmpty()) add("有 ${moments.size} 个精彩瞬间")
                }.joinToString("，")

                // ===== 2g. 生成封面标题 =====
                val coverTitle = DiaryTextEngine.generateCoverText(child.name, compositionDateStr)

                // ===== 2h. 生成概览 =====
                val overview = DiaryTextEngine.generateOverview(child.name, highlights)

                // ===== 2i. 更新已有日报或新建 =====
                if (existing != null) {
                    // Keeps the existing summaryText and moodSummary. Only the title, overview,
                    // status and updatedAt change.
                    repository.updateReport(
                        existing.copy(
                            coverText = coverTitle,
                            overviewText = overview,
                            status = 1,                   // 1 = 已生成
                            updatedAt = System.currentTimeMillis()
                        )
                    )
                } else {
                    // New reports get fixed default body and seal text.
                    val report = DiaryReport(
                        childId = child.id,
                        reportDate = compositionDateStr,
                        coverText = coverTitle,
                        overviewText = overview,
                        summaryText = "今天在园整体表现良好。",
                        moodSummary = "😊 愉快",
                        status = 1                        // 1 = 已生成
                    )
                    repository.insertReport(report)
                }
            }

            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
