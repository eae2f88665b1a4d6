package com.torrazo.app.ui.diary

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

/**
 * 报告详情三个标签页共用的数据：一份日报及其当天的全部记录。
 * Loaded by [DiaryReportDetailPagerFragment]; the tabs read it through [DiaryReportTabBaseFragment.reportData].
 */
data class DiaryReportData(
    val child: ChildProfile,
    val report: DiaryReport,
    val hideFaces: Boolean,
    val moments: List<DiaryMoment>,
    val activities: List<DiaryActivity>,
    val sleep: DiarySleepRecord?,
    val meals: List<DiaryMealRecord>,
    val standardMeals: List<StandardMealPhoto>,
    val manualShots: List<TeacherImportPhoto>,
    val teacherMessage: String,
    val feedbacks: List<DiaryFeedback>,
    val observe: DiaryParentObserve?
)
