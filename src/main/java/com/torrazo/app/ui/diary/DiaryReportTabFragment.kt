/*
 * Builds the daily diary report screen as a stack of views created in code. render takes the
 * loaded report data, clears the container, then appends one card per section in a fixed order:
 * cover, overview, timeline, moments, activity stats, nap, meals, growth and teacher message. Most
 * section helpers fall back to a single placeholder line when their list or record is empty or
 * null. The hideFaces flag travels from render into the cover, moments and meal helpers, which add
 * a privacy note or hold back photo paths so emoji or standard meal images show instead.
 */
package com.torrazo.app.ui.diary

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torrazo.app.data.diary.DiaryTextEngine
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.data.diary.entity.DiaryActivity
import com.torrazo.app.data.diary.entity.DiaryMealRecord
import com.torrazo.app.data.diary.entity.DiaryMoment
import com.torrazo.app.data.diary.entity.DiaryReport
import com.torrazo.app.data.diary.entity.DiarySleepRecord
import com.torrazo.app.data.diary.entity.StandardMealPhoto
import com.torrazo.app.data.diary.entity.TeacherImportPhoto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class DiaryReportTabFragment : DiaryReportTabBaseFragment() {
    /**
     * Returns early while reportData is null, leaving whatever views are already shown. Otherwise
     * clearing the container first keeps a repeated render from stacking a second copy of every
     * card, and the call order below is the on-screen order.
     */
    override fun render() {
        val data = reportData ?: return
        container.removeAllViews()
        renderCover(data.child, data.report, data.hideFaces)
        renderOverview(data.report)
        renderTimeline(data.child.name, data.moments, data.activities)
        renderMoments(data.moments, data.hideFaces)
        renderActivityStats(data.activities)
        renderSleep(data.child.name, data.sleep)
        renderMeal(
            data.child.name,
            data.meals,
            data.standardMeals,
            data.moments,
            data.manualShots,
            data.hideFaces
        )
        renderGrowth(data.child.name, data.activities, data.report)
        renderTeacherMessage(data.teacherMessage)
    }

    private fun renderCover(child: ChildProfile, report: DiaryReport, hideFaces: Boolean) {
        val card = cardContainer(0)
        val coverBg = View(requireContext()).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(0xFF2E3B4E.toInt(), 0xFF1B5E20.toInt())
            )
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (180 * dp).toInt())
        }
        card.addView(coverBg)

        val coverTitle = TextView(requireContext()).apply {
            // A null coverText falls back to a title built from the child's name.
            text = report.coverText ?: "${child.name} 的成长日记"
            textSize = 20f
            setTextColor(0xFFF2F4F5.toInt())
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }
        card.addView(coverTitle, wrapMargin(14))

        val meta = TextView(requireContext()).apply {
            text = "${child.name} · ${child.classroom} · ${report.reportDate}"
            textSize = 13f
            setTextColor(0xFF9AA5AB.toInt())
            gravity = Gravity.CENTER
        }
        card.addView(meta, wrapMargin(4))
        // The privacy line appears only on the cover. The photo withholding itself happens in
        // renderMoments and renderMeal.
        if (hideFaces) {
            val faceHint = TextView(requireContext()).apply {
                text = "🔒 隐私保护已开启：不显示人脸照片"
                textSize = 12f
                setTextColor(0xFF4FC3F7.toInt())
                gravity = Gravity.CENTER
            }
            card.addView(faceHint, wrapMargin(8))
        }
    }

    private fun renderOverview(report: DiaryReport) {
        val card = moduleCard("📋 今日概览")
        // Text falls back from overviewText to summaryText to a fixed placeholder, so this card
        // always has a body. The mood line is added only when moodSummary is non-null.
        card.addView(bodyText(report.overviewText ?: report.summaryText ?: "暂无概览"))
        report.moodSummary?.let {
            card.addView(bodyText("今日心情：$it", 0xFF3DDC84.toInt()), wrapMargin(8))
        }
    }

    private fun renderTimeline(
        childName: String,
        moments: List<DiaryMoment>,
        activities: List<DiaryActivity>
    ) {
        val card = moduleCard("⏱️ 一日时间线")
        // Local holder that lets activities and moments be merged into one list and sorted by
        // epoch-millisecond time.
        data class Item(val time: Long, val text: String)
        val items = mutableListOf<Item>()
        activities.forEach { activity ->
            val label = activity.startTime?.let {
                SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(it)) + " " + activity.activityName
            } ?: activity.activityName
            items.add(Item(activity.startTime ?: 0L, label))
        }
        moments.forEach { moment ->
            val time = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(moment.capturedAt))
            val label = moment.caption ?: "精彩瞬间"
            items.add(Item(moment.capturedAt, "$time $label"))
        }
        // sortBy is stable, so entries with equal times keep insertion order: activities before
        // moments.
        items.sortBy { it.time }
        // Checked after the merge, so the placeholder appears only when both activities and
        // moments are empty.
        if (items.isEmpty()) {
            card.addView(bodyText("今天暂无时间线记录", 0xFF5C666C.toInt()))
            return
        }
        items.forEach { item ->
            card.addView(timelineRow(item.text), wrapMargin(6))
        }
    }

    private fun renderMoments(moments: List<DiaryMoment>, hideFaces: Boolean) {
        val card = moduleCard("🌟 精彩瞬间")
        if (moments.isEmpty()) {
            card.addView(bodyText("今天还没有抓拍到精彩瞬间", 0xFF5C666C.toInt()))
            return
        }

        // Moments sit in one horizontally scrolling strip, one column per moment, with the photo
        // on top and the caption beneath.
        val scroll = HorizontalScrollView(requireContext()).apply {
            isHorizontalScrollBarEnabled = false
        }
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(dpPx(2), dpPx(4), dpPx(2), dpPx(4))
        }
        moments.forEach { moment ->
            val frame = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(dpPx(6), 0, dpPx(6), 0)
            }
            frame.addView(
                photoView(
                    // With faces hidden the moment shows its emoji instead of the photo.
                    moment.photoPath.takeUnless { hideFaces },
                    moment.emotionTag ?: "📸",
                    110,
                    96
                )
            )
            frame.addView(TextView(requireContext()).apply {
                text = moment.caption ?: ""
                textSize = 12f
                setTextColor(0xFF9AA5AB.toInt())
                gravity = Gravity.CENTER
                // Caps the caption width so a long caption wraps instead of widening its column.
                maxWidth = dpPx(118)
            })
            row.addView(frame)
        }
        scroll.addView(row)
        card.addView(scroll, wrapMargin(8))
        // This note is added only when hideFaces is set, matching the emoji-only columns above.
        if (hideFaces) {
            card.addView(
                bodyText("💡 已自动避开面部特写，默认展示日常活动画面", 0xFF5C666C.toInt()),
                wrapMargin(6)
            )
        }
    }

    private fun renderActivityStats(activities: List<DiaryActivity>) {
        val card = moduleCard("📊 活动统计")
        if (activities.isEmpty()) {
            card.addView(bodyText("暂无活动数据", 0xFF5C666C.toInt()))
            return
        }

        // Each activity contributes whole minutes, truncated per activity before summing. One with
        // a missing start or end adds 0. Example: 09:00–09:45 is 2,700,000 ms, giving 45, and a
        // second activity of 10:00–10:20 adds 20, so the cell reads 65分.
        val totalDuration = activities.sumOf { activity ->
            if (activity.startTime == null || activity.endTime == null) 0L
            else (activity.endTime - activity.startTime) / 60000
        }
        // The empty list already returned above, so average always has values. toInt truncates:
        // scores 4, 5 and 4 average 4.33 and show 4/5.
        val avgScore = activities.map { it.engagementScore }.average().toInt()

        val statsRow = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        statsRow.addView(statCell("${activities.size}", "活动数"))
        statsRow.addView(withStartMargin(statCell("${totalDuration}分", "总时长"), 10))
        statsRow.addView(withStartMargin(statCell("${avgScore}/5", "平均投入"), 10))
        card.addView(statsRow, wrapMargin(6))

        // Activities with a null participation are pooled under the 其他 label. groupBy keeps the
        // order in which labels are first seen.
        val grouped = activities.groupBy { it.participation ?: "其他" }
        grouped.forEach { (label, items) ->
            val row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
            row.addView(TextView(requireContext()).apply {
                text = label
                textSize = 12f
                setTextColor(0xFF9AA5AB.toInt())
                layoutParams = LinearLayout.LayoutParams(dpPx(76), LinearLayout.LayoutParams.WRAP_CONTENT)
            })
            row.addView(ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal).apply {
                // Each bar shows the group's share of all activities. With 5 activities and 3 in
                // one group, max is 5 and progress is 3, so the bar is three fifths full.
                max = activities.size
                progress = items.size
                progressTintList = ColorStateList.valueOf(0xFF3DDC84.toInt())
                layoutParams = LinearLayout.LayoutParams(0, dpPx(6), 1f)
            })
            row.addView(TextView(requireContext()).apply {
                text = "×${items.size}"
                textSize = 12f
                setTextColor(0xFF3DDC84.toInt())
            }, wrapMargin(0, 8))
            card.addView(row, wrapMargin(10))
        }
    }

    private fun renderSleep(childName: String, sleep: DiarySleepRecord?) {
        val card = moduleCard("😴 午睡时光")
        if (sleep == null) {
            card.addView(bodyText("今天还没有午睡记录", 0xFF5C666C.toInt()))
            return
        }

        // Durations of 60 minutes or more split into hours and remainder: 95 becomes 1小时35分钟,
        // exactly 60 reads 1小时0分钟, and 45 stays 45分钟.
        val durationText = if (sleep.durationMin >= 60) {
            "${sleep.durationMin / 60}小时${sleep.durationMin % 60}分钟"
        } else {
            "${sleep.durationMin}分钟"
        }

        val statsRow = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL }
        statsRow.addView(statCell(durationText, "午睡时长"))
        statsRow.addView(withStartMargin(statCell("${sleep.quality}/5", "睡眠质量"), 10))
        statsRow.addView(withStartMargin(statCell(sleep.wakeState ?: "—", "起床状态"), 10))
        card.addView(statsRow, wrapMargin(6))

        // A stored aiDescription wins. Only when it is null is text generated from the name,
        // duration and wake state.
        val generated = sleep.aiDescription ?: DiaryTextEngine.generateSleepDescription(
            childName,
            sleep.durationMin,
            sleep.wakeState
        )
        card.addView(TextView(requireContext()).apply {
            text = generated
            textSize = 13f
            setTextColor(0xFFF2F4F5.toInt())
            setLineSpacing(0f, 1.35f)
            setPadding(dpPx(12), dpPx(12), dpPx(12), dpPx(12))
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0xFF1E2428.toInt(), 0xFF161A1D.toInt())
            ).apply { cornerRadius = dpPx(10).toFloat() }
        }, wrapMargin(12))
        card.addView(TextView(requireContext()).apply {
            text = "✨ AI 生成文案（窗帘光线）"
            textSize = 11f
            setTextColor(0xFF5C666C.toInt())
        }, wrapMargin(4))

        // photos holds a JSON array of path strings. A null or blank value skips the strip, and so
        // does an empty array. If parsing throws, only the strip is dropped and the rest of the
        // card still renders.
        sleep.photos?.takeIf { it.isNotBlank() }?.let { raw ->
            try {
                val photos = JSONArray(raw)
                if (photos.length() > 0) {
                    val scroll = HorizontalScrollView(requireContext()).apply {
                        isHorizontalScrollBarEnabled = false
                    }
                    val row = LinearLayout(requireContext()).apply {
                        orientation = LinearLayout.HORIZONTAL
                        setPadding(dpPx(2), dpPx(4), dpPx(2), dpPx(4))
                    }
                    for (i in 0 until photos.length()) {
                        // optString yields the empty string for a missing entry, and that is what
                        // photoView then receives.
                        row.addView(photoView(photos.optString(i, ""), "😴", 110, 96, "睡姿"))
                    }
                    scroll.addView(row)
                    card.addView(scroll, wrapMargin(8))
                }
            } catch (_: Exception) {
            }
        }
        // This hint is appended whether or not any nap photos were shown.
        card.addView(TextView(requireContext()).apply {
            text = "🖼️ 已从午睡时段抓拍中挑选安静睡姿画面（默认避开面部特写）"
            textSize = 11f
            setTextColor(0xFF5C666C.toInt())
        }, wrapMargin(8))
    }

    private fun renderMeal(
        childName: String,
        meals: List<DiaryMealRecord>,
        standardMeals: List<StandardMealPhoto>,
        autoShots: List<DiaryMoment>,
        manualShots: List<TeacherImportPhoto>,
        hideFaces: Boolean
    ) {
        val card = moduleCard("🍚 饮食时光")
        if (meals.isEmpty()) {
            card.addView(bodyText("今天还没有饮食记录", 0xFF5C666C.toInt()))
            return
        }

        meals.forEach { meal ->
            val mealName = when (meal.mealType) {
                0 -> "早餐"
                1 -> "午餐"
                2 -> "下午点"
                3 -> "晚餐"
                else -> "加餐"
            }
            val mealTitleRow = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL }
            mealTitleRow.addView(TextView(requireContext()).apply {
                text = "$mealName · ${meal.mealName}"
                textSize = 14f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(0xFFF2F4F5.toInt())
            })
            mealTitleRow.addView(TextView(requireContext()).apply {
                text = "食量 ${meal.amount}/5"
                textSize = 12f
                // Amounts of 4 or 5 get the highlight colour; lower amounts get the muted one.
                setTextColor(if (meal.amount >= 4) 0xFF3DDC84.toInt() else 0xFF9AA5AB.toInt())
                gravity = Gravity.END
            }, wrapMargin(0, 8))
            card.addView(mealTitleRow, wrapMargin(14))

            // Prefers aiDescription, then description, else an empty body line.
            card.addView(bodyText(meal.aiDescription ?: meal.description ?: ""), wrapMargin(4))

            // 三类配图：标准餐食 / AI抓拍 / 教师拍摄
            val photoRow = HorizontalScrollView(requireContext()).apply {
                isHorizontalScrollBarEnabled = false
            }
            val rowContainer = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(dpPx(2), dpPx(4), dpPx(2), dpPx(4))
            }
            // 标准餐食照
            val stdPhoto = standardMeals.firstOrNull { it.mealType == meal.mealType }
            rowContainer.addView(
                photoView(stdPhoto?.photoPath, "🍱", 92, 84, "标准餐")
            )
            // AI抓拍
            if (autoShots.isNotEmpty() && !hideFaces) {
                rowContainer.addView(
                    photoView(autoShots.firstOrNull { it.photoPath != null }?.photoPath, "📷", 92, 84, "抓拍")
                )
            }
            // 教师拍摄
            val teacherMealPhotos = manualShots.filter { it.section == "meal" }
            if (teacherMealPhotos.isNotEmpty() && !hideFaces) {
                rowContainer.addView(
                    photoView(teacherMealPhotos.first().localPath, "👩‍🏫", 92, 84, "教师拍")
                )
            }
            photoRow.addView(rowContainer)
            card.addView(photoRow, wrapMargin(8))
        }
        // The legend is added once, after all meal cards.
        card.addView(TextView(requireContext()).apply {
            text = "图片类型说明：🍱 学校标准餐食（全体展示）· 📷 AI 抓拍 · 👩‍🏫 教师拍摄"
            textSize = 11f
            setTextColor(0xFF5C666C.toInt())
        }, wrapMargin(10))
    }

    private fun renderGrowth(
        childName: String,
        activities: List<DiaryActivity>,
        report: DiaryReport
    ) {
        val card = moduleCard("🌱 成长观察")
        if (activities.isEmpty()) {
            card.addView(bodyText("暂无观察数据", 0xFF5C666C.toInt()))
            return
        }
        // Only the first two activities get an observation: the first is written by
        // DiaryTextEngine and the second comes from a fixed template. Any further activities are
        // not used here.
        val firstTwo = activities.take(2)
        firstTwo.forEachIndexed { index, activity ->
            val text = if (index == 0) {
                DiaryTextEngine.generateGrowthObservation(childName, activity.activityName)
            } else {
                "$childName 在「${activity.activityName}」中也表现出了不错的学习态度，能专注地完成自己的任务。"
            }
            // The first paragraph has no top margin; the second is spaced 8 below it.
            card.addView(bodyText(text), wrapMargin(if (index == 0) 0 else 8))
        }

        // 成长印记大图（assets/diary/growth/*.jpg）
        val growthImages = listOf("diary/growth/growth_01.jpg", "diary/growth/growth_02.jpg")
        if (growthImages.isNotEmpty()) {
            val scroll = HorizontalScrollView(requireContext()).apply {
                isHorizontalScrollBarEnabled = false
            }
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(dpPx(2), dpPx(4), dpPx(2), dpPx(4))
            }
            growthImages.forEach { assetPath ->
                row.addView(assetPhotoView(assetPath, "🌱", 140, 110, "成长印记"))
            }
            scroll.addView(row)
            card.addView(scroll, wrapMargin(8))
        }
    }

    private fun renderTeacherMessage(message: String) {
        val card = moduleCard("💌 教师寄语")
        // message is shown as given. The signature and source note below are always appended, even
        // when the message is empty.
        card.addView(bodyText(message))
        card.addView(TextView(requireContext()).apply {
            text = "—— 班主任老师"
            textSize = 12f
            setTextColor(0xFF9AA5AB.toInt())
            gravity = Gravity.END
        }, wrapMargin(6))
        card.addView(TextView(requireContext()).apply {
            text = "💡 根据教师话术库 × AI 润色生成"
            textSize = 11f
            setTextColor(0xFF5C666C.toInt())
        }, wrapMargin(2))
    }

    /**
     * 读取 assets 下的 JPG 作为照片展示（用于成长印记大图等）
     */
    private fun assetPhotoView(
        assetPath: String,
        fallback: String,
        wDp: Int,
        hDp: Int,
        tag: String? = null
    ): View {
        // The frame gets a fixed size from wDp and hDp, and the image inside fills it with
        // center-crop scaling.
        val frame = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dpPx(2), dpPx(2), dpPx(2), dpPx(2))
            layoutParams = LinearLayout.LayoutParams(dpPx(wDp), dpPx(hDp))
        }
        val imageView = ImageView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        frame.addView(imageView)
        try {
            Glide.with(this)
                .load(Uri.parse("file:///android_asset/$assetPath"))
                .transform(RoundedCorners(dpPx(8)))
                .into(imageView)
        } catch (e: Exception) {
            return photoPlaceholder(fallback, wDp, hDp, tag)
        }
        // A non-null tag adds a small label under the image inside the same fixed-size frame.
        tag?.let {
            frame.addView(TextView(requireContext()).apply {
                text = it
                textSize = 10f
                setTextColor(0xFF5C666C.toInt())
            }, wrapMargin(2))
        }
        return frame
    }
}
