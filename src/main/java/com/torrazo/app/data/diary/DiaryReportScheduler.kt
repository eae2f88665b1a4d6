/*
 * Registers, runs on demand and cancels the background job that builds the daily diary reports,
 * all through one WorkManager that is set up lazily. The periodic job is unique under one name.
 * triggerNow enqueues a separate one-off run that is not tied to that name. cancel removes only
 * the named periodic job.
 */
package com.torrazo.app.data.diary

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 📝 Scheduler · 日报定时任务注册器
 * 通过 WorkManager PeriodicWorkRequest 每24小时触发一版日报生成。
 */
object DiaryReportScheduler {

    /**
     * scheduleDailyGeneration and cancel share this name. Changing it would leave a schedule that
     * is already enqueued out of reach of cancel.
     */
    private const val WORK_NAME = "diary_report_generation"

    fun scheduleDailyGeneration(context: Context) {
        // 每 24 小时生成一次
        val request = PeriodicWorkRequestBuilder<DiaryReportWorker>(
            repeatInterval = 24,
            repeatIntervalTimeUnit = TimeUnit.HOURS
        )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
            .build()

        // With KEEP, a job already enqueued under this name is left as it is, so new interval or
        // backoff settings apply only after cancel. Retries wait 10 minutes and then double the
        // wait each time.
        workManager(context)
            .enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
    }

    /** 立即触发一次，返回该次任务的 id 以便观察完成 */
    fun triggerNow(context: Context): UUID {
        val request = OneTimeWorkRequestBuilder<DiaryReportWorker>().build()
        workManager(context).enqueue(request)
        return request.id
    }

    /** 取消已注册的定时任务 */
    fun cancel(context: Context) {
        workManager(context).cancelUniqueWork(WORK_NAME)
    }

    /**
     * The manifest registers no WorkManager initializer and App is no Configuration.Provider, so
     * the default instance is set up here on first use.
     */
    private fun workManager(context: Context): WorkManager {
        // This check is needed because a second call to initialize throws.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        }
        return WorkManager.getInstance(context)
    }
}
