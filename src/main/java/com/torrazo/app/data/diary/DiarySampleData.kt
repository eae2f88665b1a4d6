/*
 * Fills the diary database with sample children, reports and records, plus generated image files,
 * when no child exists or the stored seed version is not 3. ensureSeeded serialises callers on a
 * mutex. ensureSeededLocked then checks a shared-preferences version and the child table, wipes
 * stale diary tables and runs seed on the IO dispatcher. seed copies meal photos from assets into
 * a private diary_sample directory and draws avatar, moment and sleep cards through drawCard and
 * drawCenteredText. It inserts children first so their returned ids can key every later row. For
 * each child it builds today and yesterday, adding parent observation and feedback only for
 * yesterday, then stores the teacher phrase templates.
 */
package com.torrazo.app.data.diary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.Log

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

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONArray

object DiarySampleData {

    // ── 配置元数据 ──

    private val names = listOf("王小萌", "李豆豆", "张甜甜")
    /**
     * classrooms and genders run parallel to names. Entry i belongs to child i and seed reads all
     * three by that index, so the lists must keep the same length.
     */
    private val classrooms = listOf("小幼幼班", "小幼幼班", "小幼幼班")
    private val genders = listOf("女", "男", "女")

    /**
     * Each day three of these six captions are drawn at random, so moments differ between runs.
     * generateMomentPhoto also picks each card's emoji from a caption substring.
     */
    private val momentCaptions = listOf(
        "入园时开心地和妈妈挥手",
        "和小伙伴一起搭积木",
        "在户外滑滑梯",
        "认真听老师讲绘本故事",
        "用棉签点画金黄麦穗",
        "和小伙伴手拉手散步"
    )

    /**
     * Pairs of activity name and participation label. seed draws three per day and uses a keyword
     * in the name to choose either a fixed note or generated text.
     */
    private val activities = listOf(
        "主题活动:《春光明媚》" to "主动参与",
        "主题活动:《金黄麦穗》" to "主动参与",
        "活力水果: 哈密瓜➕橙子" to "主动参与",
        "户外探索: 认识花草" to "专注倾听",
        "绘本阅读:《好饿的毛毛虫》" to "专注倾听",
        "音乐律动: 小星星" to "主动参与"
    )

    /**
     * Each Triple is meal type, the first child's menu and the menu for the other children. Types
     * 0..3 also match the indices of the standard meal photos.
     */
    private val meals = listOf(
        Triple(0, "淡豆浆➕红糖馒头➕小花卷", "淡豆浆➕小肉包➕小花卷"),
        Triple(1, "红薯米饭➕土豆烧肉➕荷兰豆炒山药➕三鲜芙蓉汤", "红薯米饭➕土豆烧肉➕清炒时蔬➕番茄蛋汤"),
        Triple(2, "蒸红薯➕红薯水", "蒸红薯➕牛奶"),
        Triple(3, "珍珠米饭➕素炒青笋➕黄瓜炒蛋", "珍珠米饭➕番茄炒花菜➕紫菜蛋汤")
    )

    /**
     * Both lists hold six entries, one per child and day, read at childIdx * 2 + dayOffset. With
     * three children and two days that index spans 0..5.
     */
    private val sleepQualities = listOf(4, 5, 3, 4, 5, 3)
    private val wakeStates = listOf("睡得好自然醒", "睡得好自然醒", "被叫醒有情绪", "睡得好自然醒", "中途醒来", "被叫醒有情绪")

    /**
     * Pairs of phrase type and texts, eleven texts in all. The {name}, {meal} and {activity}
     * placeholders are stored exactly as written; seed does not fill them.
     */
    private val phraseTemplates = listOf(
        "opening" to listOf(
            "亲爱的家长，今天{name}在幼儿园度过了愉快的一天，来看看他的精彩表现吧！",
            "🌈小树苗托育中心 · 小幼幼班 · {name}宝贝的生活日记来啦～"
        ),
        "meal" to listOf(
            "{name}今天吃饭表现很棒，自己独立进餐，吃得又快又好！",
            "今天的{meal}很合{name}的胃口，吃得很开心。"
        ),
        "sleep" to listOf(
            "{name}午睡睡得特别香，一觉醒来精神满满！",
            "午睡时间，{name}安静地入睡了，睡眠质量很不错。"
        ),
        "growth" to listOf(
            "老师发现{name}最近在社交方面进步很大，能主动和小朋友分享玩具了。",
            "{name}在{activity}活动中表现出了很强的观察力，专注力越来越好。"
        ),
        "closing" to listOf(
            "今天愉快的园园生活结束啦，我们明天见啦👋👋",
            "感谢家长们的信任和支持，我们明天见！",
            "如果家长有任何疑问或建议，欢迎随时和老师沟通。"
        )
    )

    // ── 渐变色预设 ──

    private val avatarColors = listOf(
        intArrayOf(0xFF4FC3F7.toInt(), 0xFF0277BD.toInt()),
        intArrayOf(0xFF81C784.toInt(), 0xFF2E7D32.toInt()),
        intArrayOf(0xFFFFB74D.toInt(), 0xFFEF6C00.toInt())
    )

    /**
     * Start and end gradient colours for moment cards, picked at (childIdx * 2 + momentIdx) % 6.
     * For example, child 2's second moment takes (4 + 1) % 6 = 5.
     */
    private val momentColorPairs = listOf(
        intArrayOf(0xFF4FC3F7.toInt(), 0xFF1E88E5.toInt()),
        intArrayOf(0xFFFFB74D.toInt(), 0xFFF4511E.toInt()),
        intArrayOf(0xFF81C784.toInt(), 0xFF43A047.toInt()),
        intArrayOf(0xFFF06292.toInt(), 0xFFAD1457.toInt()),
        intArrayOf(0xFFBA68C8.toInt(), 0xFF6A1B9A.toInt()),
        intArrayOf(0xFFFF8A65.toInt(), 0xFFD84315.toInt())
    )

    /**
     * Night-toned gradient pairs for sleep cards, picked at (childIdx + dayOffset) % 3, so the
     * same child alternates colours between its two days.
     */
    private val sleepColorPairs = listOf(
        intArrayOf(0xFF455A64.toInt(), 0xFF263238.toInt()),
        intArrayOf(0xFF37474F.toInt(), 0xFF1A237E.toInt()),
        intArrayOf(0xFF4A148C.toInt(), 0xFF1A1A2E.toInt())
    )

    // ── 入口 ──

    private val seedLock = Mutex()

    /**
     * The UI and the worker may both get here on a first start; the lock lets one seed while the
     * other waits and then finds the data.
     */
    suspend fun ensureSeeded(context: Context, repo: DiaryRepository) = seedLock.withLock { ensureSeededLocked(context, repo) }

    /**
     * Must run under seedLock. The check, the wipe, the reseed and the version write form one
     * unit, and a second caller arriving mid-seed would otherwise see partial data.
     */
    private suspend fun ensureSeededLocked(context: Context, repo: DiaryRepository) {
        val ctx = context.applicationContext
        val prefs = ctx.getSharedPreferences("diary_sample", Context.MODE_PRIVATE)
        val seedVersion = prefs.getInt("seed_version", 0)

        val hasAnyData = repo.getAllChildrenList().isNotEmpty()
        // Seeding is skipped only when children exist and the version is 3. Empty tables with
        // version 3 still reseed, and rows written under an older version are cleared first.
        if (hasAnyData && seedVersion == 3) return

        withContext(Dispatchers.IO) {
            if (hasAnyData) {
                repo.clearAllDiaryTables()
            }
            seed(ctx, repo)
        }

        // The version is stored only after seed returns. If seeding throws partway, the old
        // version stays, so the next call clears whatever was inserted and retries.
        prefs.edit().putInt("seed_version", 3).apply()
    }

    private suspend fun seed(context: Context, repo: DiaryRepository) {
        val sampleDir = File(context.filesDir, "diary_sample")
        if (!sampleDir.exists()) sampleDir.mkdirs()
        // Earlier generated files are deleted so the directory holds only the set about to be
        // referenced by the new rows.
        sampleDir.listFiles()?.forEach { it.delete() }

        // ── 1. 复制餐食照片到应用私有目录供展示和导入 ──

        val mealPhotoNames = listOf("breakfast_1.jpg", "lunch_1.jpg", "snack_1.jpg", "dinner_1.jpg")
        val moreMealPhotoNames = listOf("breakfast_2.jpg", "lunch_2.jpg", "dinner_2.jpg")
        val allMealPhotos = mealPhotoNames + moreMealPhotoNames
        // All seven photos are copied, both the standard and the import sets. A failed copy is
        // only logged, and the loop moves on to the next file.
        for (assetName in allMealPhotos) {
            val dst = File(sampleDir, assetName)
            try {
                context.assets.open("meal_photos/$assetName").use { input ->
                    dst.outputStream().use { output -> input.copyTo(output) }
                }
            } catch (e: Exception) {
                Log.w("DiarySampleData", "无法复制餐食照片: $assetName, ${e.message}")
            }
        }

        // These paths are built without checking the copy results above, unlike the import photos
        // below, which test that each file exists.
        val mealPhotoPaths = mealPhotoNames.map { File(sampleDir, it).absolutePath }

        // ── 2. 生成头像 ──

        val avatarPaths = generateAvatars(sampleDir)

        // ── 3. 宝宝配置 ──

        val childIds = mutableListOf<Long>()
        for (i in names.indices) {
            // Ages step by 90 days per child: 1580, 1670 and 1760 days before now. Enrolment is
            // fixed at 200 days ago for everyone.
            val ageMs = (1580 + i * 90L) * 24 * 60 * 60 * 1000L
            childIds.add(
                repo.insertChild(
                    ChildProfile(
                        name = names[i],
                        avatarPath = avatarPaths[i],
                        classroom = classrooms[i],
                        gender = genders[i],
                        birthday = System.currentTimeMillis() - ageMs,
                        enrolledDate = System.currentTimeMillis() - 200 * 24 * 60 * 60 * 1000L,
                        sortOrder = i
                    )
                )
            )
        }

        // ── 4. 标准餐食照片：4张示例照片写入数据库 ──

        repo.insertStandardMealPhotos(
            mealPhotoPaths.mapIndexed { idx, path ->
                val mealName = when (idx) {
                    // The index doubles as meal type, and these names repeat the first-child menu
                    // of the matching meals Triple.
                    0 -> "淡豆浆➕红糖馒头➕小花卷"
                    1 -> "红薯米饭➕土豆烧肉➕荷兰豆炒山药➕三鲜芙蓉汤"
                    2 -> "蒸红薯➕红薯水"
                    else -> "珍珠米饭➕素炒青笋➕黄瓜炒蛋"
                }
                StandardMealPhoto(0L, idx, mealName, path)
            }
        )

        // ── 5. 教师导入照片（每个宝宝3张）──

        val importPhotoNames = listOf("breakfast_2.jpg", "lunch_2.jpg", "dinner_2.jpg")
        // Each child gets up to three rows, one per import photo that was actually copied, all
        // marked as meal with status 2.
        for (childId in childIds) {
            for (idx in importPhotoNames.indices) {
                val path = File(sampleDir, importPhotoNames[idx]).absolutePath
                if (File(path).exists()) {
                    repo.insertImportPhoto(
                        TeacherImportPhoto(
                            localPath = path,
                            childId = childId,
                            section = "meal",
                            confidence = 0.95f,
                            status = 2,
                            confirmedSection = "meal"
                        )
                    )
                }
            }
        }

        // ── 6. 生成数据 ──

        val cal = Calendar.getInstance()
        // The date string uses only year, month and day, and is stored as reportDate for reports,
        // sleep, meals and observations.
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        for ((childIdx, childId) in childIds.withIndex()) {
            val name = names[childIdx]

            for (dayOffset in 0..1) {
                // The shared Calendar is reset from the current time on every pass, because the
                // previous pass zeroed its time fields. dayOffset 0 gives today and 1 gives
                // yesterday.
                cal.time = Date()
                cal.add(Calendar.DAY_OF_YEAR, -dayOffset)
                val date = df.format(cal.time)
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                // Local midnight of that day. Every timestamp below is an hour offset from it.
                val dayStart = cal.timeInMillis

                // 日志主体 + 封面文案
                val coverText = DiaryTextEngine.generateCoverText(name, date)
                val overview = DiaryTextEngine.generateOverview(name, "参加了《春光明媚》主题活动，午饭吃得很好，午觉也睡得很香。")

                // The returned id links this day's moments, activities and feedback to the report.
                // Yesterday's report gets status 1 and today's 0. Mood alternates by child parity,
                // so children 0 and 2 get the same one.
                val reportId = repo.insertReport(
                    DiaryReport(
                        childId = childId,
                        reportDate = date,
                        coverText = coverText,
                        overviewText = overview,
                        summaryText = "今天在园情绪稳定，各方面表现都很棒！今天愉快的园园生活结束啦，我们明天见啦👋👋",
                        moodSummary = if (childIdx % 2 == 0) "😊 开心" else "🌟 兴奋",
                        status = if (dayOffset == 1) 1 else 0
                    )
                )

                // 时刻（每个宝宝每天3张）
                val shuffledCaptions = momentCaptions.shuffled().take(3)
                // Tags follow moment position, not caption content. Three tags cover the three
                // captions taken.
                val tags = listOf("开心", "专注", "好奇")
                for ((mi, caption) in shuffledCaptions.withIndex()) {
                    val colors = momentColorPairs[(childIdx * 2 + mi) % momentColorPairs.size]
                    val photoPath = generateMomentPhoto(sampleDir, childIdx, dayOffset, mi, caption, colors)
                    // Moments are stamped at 8, 10 and 12 o'clock; mi = 2 gives dayStart + 12 ×
                    // 3,600,000 ms.
                    repo.insertMoment(
                        DiaryMoment(
                            childId = childId,
                            reportId = reportId,
                            capturedAt = dayStart + (8 + mi * 2) * 3600_000L,
                            photoPath = photoPath,
                            caption = caption,
                            emotionTag = tags[mi],
                            sortOrder = mi
                        )
                    )
                }

                // 活动（每个宝宝每天3项）
                val selectedActivities = activities.shuffled().take(3)
                for ((ai, pair) in selectedActivities.withIndex()) {
                    val (actName, participation) = pair
                    // Keyword matches give fixed notes for three activities. The other three names
                    // fall through to generated text.
                    val manualNote = when {
                        actName.contains("春光明媚") -> "1.感受微风的抚摸 2.看见好多交通工具"
                        actName.contains("金黄麦穗") -> "1.初步认识麦穗，了解麦穗的颜色及特征 2.用棉签点画锻炼宝宝的动手能力"
                        actName.contains("活力水果") -> "哈密瓜➕橙子，宝贝吃得很开心"
                        else -> DiaryTextEngine.generateActivityDescription(name, actName, participation)
                    }
                    // Each activity is inserted on its own. It starts at 9, 11 or 13 o'clock by
                    // position, lasts 30 minutes and gets a random engagement of 4 or 5.
                    repo.insertActivities(listOf(DiaryActivity(
                        childId = childId,
                        reportId = reportId,
                        activityName = actName,
                        startTime = dayStart + (9 + ai * 2) * 3600_000L,
                        endTime = dayStart + (9 + ai * 2) * 3600_000L + 30 * 60_000L,
                        participation = participation,
                        description = manualNote,
                        engagementScore = (4..5).random()
                    )))
                }

                // 睡眠
                val sleepIdx = childIdx * 2 + dayOffset
                // Nap times are fixed per child: 12:52–14:40 (108 min), 13:14–14:40 (86 min) and
                // 12:30–14:30 (120 min).
                val sleepStartHours = listOf(12, 13, 12)
                val sleepStartMins = listOf(52, 14, 30)
                val sleepEndHours = listOf(14, 14, 14)
                val sleepEndMins = listOf(40, 40, 30)
                val sleepStartH = sleepStartHours[childIdx]
                val sleepStartM = sleepStartMins[childIdx]
                val sleepEndH = sleepEndHours[childIdx]
                val sleepEndM = sleepEndMins[childIdx]
                val sleepPhotoPath = generateSleepPhoto(sampleDir, childIdx, dayOffset)
                // The photos field holds a JSON array string with one path.
                val sleepFiles = JSONArray().put(sleepPhotoPath).toString()
                // Both times are built from dayStart by setting clock fields, so they fall on that
                // same local day.
                val sleepStart = Calendar.getInstance().apply {
                    timeInMillis = dayStart
                    set(Calendar.HOUR_OF_DAY, sleepStartH)
                    set(Calendar.MINUTE, sleepStartM)
                    set(Calendar.SECOND, 0)
                }.timeInMillis
                val sleepEnd = Calendar.getInstance().apply {
                    timeInMillis = dayStart
                    set(Calendar.HOUR_OF_DAY, sleepEndH)
                    set(Calendar.MINUTE, sleepEndM)
                    set(Calendar.SECOND, 0)
                }.timeInMillis
                // Whole minutes from the millisecond gap; child 0 gives 6,480,000 / 60,000 = 108.
                val sleepActual = ((sleepEnd - sleepStart) / 60_000).toInt()
                // Example: child 1 yesterday reads index 1 * 2 + 1 = 3, giving quality 4 and the
                // naturally-woke state.
                val sq = sleepQualities[sleepIdx]
                val ws = wakeStates[sleepIdx]
                val sleepDesc = DiaryTextEngine.generateSleepDescription(name, sleepActual, ws)
                repo.insertSleep(
                    DiarySleepRecord(
                        childId = childId,
                        reportDate = date,
                        sleepStart = sleepStart,
                        sleepEnd = sleepEnd,
                        durationMin = sleepActual,
                        quality = sq,
                        wakeState = ws,
                        aiDescription = sleepDesc,
                        fallAsleepMinutes = childIdx * 5 + 10,
                        photos = sleepFiles
                    )
                )

                // 餐食（每个宝宝4餐，摄入量 3-5 随机）
                for ((mealType, mealFoods1, mealFoods2) in meals) {
                    // Only the first child eats the first menu; the other two share the second.
                    val foods = if (childIdx == 0) mealFoods1 else mealFoods2
                    // Each meal draws its own intake, from 3 to 5.
                    val intakeAmt = (3..5).random()
                    val mealDesc = DiaryTextEngine.generateMealDescription(name, foods, mealType, intakeAmt)
                    repo.insertMeals(listOf(DiaryMealRecord(
                        childId = childId,
                        reportDate = date,
                        mealType = mealType,
                        mealName = foods,
                        amount = intakeAmt,
                        description = mealDesc
                    )))
                }

                // Observation and feedback exist only for yesterday, which leaves today's report
                // without parent input. Feedback is stamped 23:20 that night.
                if (dayOffset == 1) {
                    val observeNotes = listOf(
                        "回家很开心，说今天交到了新朋友 🎉",
                        "晚饭吃得很香，精神状态很好",
                        "睡前分享了很多幼儿园的趣事"
                    )
                    // observeNotes, waterAmounts and the feedback list are indexed by childIdx, one entry
                    // per child.
                    val waterAmounts = listOf(200, 300, 250)

                    // submittedAt is 82,000,000 ms after midnight, which is 22 h 46 min 40 s.
                    repo.insertObserve(
                        DiaryParentObserve(
                            childId = childId,
                            reportDate = date,
                            nightSleep = (4..5).random(),
                            waterAmount = waterAmounts[childIdx],
                            mood = (3..5).random(),
                            appetite = (4..5).random(),
                            comment = observeNotes[childIdx],
                            submittedAt = dayStart + 82_000_000L
                        )
                    )

                    // 家长反馈
                    repo.insertFeedback(
                        DiaryFeedback(
                            childId = childId,
                            reportId = reportId,
                            content = listOf(
                                "老师辛苦了，宝贝回家很开心！",
                                "照片拍得真好，感谢老师的用心 ❤️",
                                "孩子说最喜欢幼儿园了，谢谢老师们！"
                            )[childIdx],
                            feedbackType = 1,
                            createdAt = dayStart + 23 * 3600_000L + 20 * 60 * 1000L
                        )
                    )
                }
            }
        }

        // ── 7. 老师话术库 ──

        for ((type, texts) in phraseTemplates) {
            for (text in texts) {
                // Every phrase is stored with flag true and a random last value from 0 to 10.
                repo.insertPhrase(TeacherPhrase(0L, type, text, true, (0..10).random()))
            }
        }
    }

    // ── 图片生成 ──

    private fun generateAvatars(dir: File): List<String> {
        // Paths come back in names order, so avatarPaths[i] matches child i in seed. Each avatar
        // is a 256-pixel circle showing the name's first character, shifted down 0.08 × 256 ≈ 20
        // px.
        return names.mapIndexed { i, name ->
            drawCard(
                dir, "avatar_$i.png", 256, 256,
                avatarColors[i % avatarColors.size],
                drawRoundedRect = false,
                drawCircle = true
            ) { canvas, paint, w, h ->
                drawCenteredText(canvas, paint, name.first().toString(), w, h, 96f, Color.WHITE, 0.08f)
            }
        }
    }

    private fun generateMomentPhoto(
        dir: File, childIdx: Int, dayOffset: Int, momentIdx: Int,
        caption: String, colors: IntArray
    ): String {
        // The first match wins. "用棉签点画金黄麦穗" contains 画, so it gets 🎨, because that check comes
        // before 麦穗.
        val emoji = when {
            caption.contains("积木") -> "🧱"
            caption.contains("滑梯") -> "🛝"
            caption.contains("故事") || caption.contains("绘本") -> "📖"
            caption.contains("画画") || caption.contains("画") -> "🎨"
            caption.contains("手拉手") || caption.contains("散步") -> "🤝"
            caption.contains("入园") -> "🎒"
            caption.contains("麦穗") -> "🌾"
            caption.contains("户外") || caption.contains("探索") -> "🌿"
            caption.contains("水果") -> "🍊"
            caption.contains("音乐") || caption.contains("律动") -> "🎵"
            else -> "📸"
        }
        // Child, day and moment indices make each name distinct within a run, for example
        // moment_c1_d0_m2.png.
        val fileName = "moment_c${childIdx}_d${dayOffset}_m${momentIdx}.png"
        // On a 220-pixel card the emoji sits 22 px above centre and the caption 74.8 px below it.
        return drawCard(dir, fileName, 256, 220, colors) { canvas, paint, w, h ->
            drawCenteredText(canvas, paint, emoji, w, h, 76f, Color.WHITE, -0.10f)
            drawCenteredText(canvas, paint, caption, w, h, 26f, Color.WHITE, 0.34f)
        }
    }

    private fun generateSleepPhoto(dir: File, childIdx: Int, dayOffset: Int): String {
        val fileName = "sleep_c${childIdx}_d${dayOffset}.png"
        // The gradient is chosen by (childIdx + dayOffset) % 3. The caption is the same for every
        // sleep card.
        return drawCard(dir, fileName, 256, 220, sleepColorPairs[(childIdx + dayOffset) % sleepColorPairs.size]) { canvas, paint, w, h ->
            drawCenteredText(canvas, paint, "🌙", w, h, 76f, Color.WHITE, -0.08f)
            drawCenteredText(canvas, paint, "安静午睡 · 睡姿记录", w, h, 26f, Color.WHITE, 0.34f)
        }
    }

    /**
     * Draws the background and decoration, hands the same paint to the draw callback, then writes
     * a PNG and returns its absolute path. Any file already at that name is replaced.
     */
    private fun drawCard(
        dir: File, fileName: String, width: Int, height: Int,
        colors: IntArray, drawRoundedRect: Boolean = true,
        drawCircle: Boolean = false,
        draw: (Canvas, Paint, Int, Int) -> Unit
    ): String {
        // A new ARGB_8888 bitmap starts fully transparent, so areas outside a circle or rounded
        // corners stay transparent in the PNG.
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }

        // The gradient runs diagonally from the top-left to the bottom-right corner.
        paint.shader = LinearGradient(
            0f, 0f, width.toFloat(), height.toFloat(),
            colors[0], colors[1], Shader.TileMode.CLAMP
        )

        // The circle takes precedence over the rounded rectangle; avatars set drawCircle and turn
        // off drawRoundedRect.
        if (drawCircle) {
            val cx = width / 2f
            val cy = height / 2f
            val r = minOf(width, height) / 2f
            canvas.drawCircle(cx, cy, r, paint)
        } else if (drawRoundedRect) {
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), 24f, 24f, paint)
        } else {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }

        // The shader must be cleared, or the decoration circles would be painted with the gradient
        // instead of white.
        paint.shader = null
        paint.color = Color.WHITE
        // Alpha is set after the colour because assigning color also resets alpha, to 255 for
        // WHITE.
        paint.alpha = 36

        // Four faint dots at 12, 36, 60 and 84 percent of the width, alternating between 16 and 66
        // percent of the height, each with a radius of 5 percent of the width.
        for (i in 0 until 4) {
            val cx = width * (0.12f + i * 0.24f)
            val cy = height * (0.16f + (i % 2) * 0.50f)
            canvas.drawCircle(cx, cy, width * 0.05f, paint)
        }

        // Full opacity is restored so text drawn by the callback is not faint.
        paint.alpha = 255
        paint.isFakeBoldText = true

        draw(canvas, paint, width, height)

        val output = File(dir, fileName)
        // PNG is lossless, so Android ignores the quality value 95.
        FileOutputStream(output).use { out ->
            bmp.compress(Bitmap.CompressFormat.PNG, 95, out)
        }
        // The bitmap is not used after encoding, so its pixel memory is freed at once.
        bmp.recycle()
        return output.absolutePath
    }

    /**
     * Draws text centred horizontally through the Align.CENTER set in drawCard, and vertically
     * through its measured bounds, with yOffset moving it by a fraction of the height.
     */
    private fun drawCenteredText(
        canvas: Canvas, paint: Paint, text: String,
        w: Int, h: Int, textSize: Float, color: Int, yOffset: Float
    ) {
        // The paint is shared with drawCard, so any leftover shader is cleared before text is
        // drawn.
        paint.shader = null
        paint.textSize = textSize
        paint.color = color
        paint.typeface = Typeface.DEFAULT_BOLD
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // Bounds are relative to the baseline, so subtracting exactCenterY centres the glyph box
        // on h/2. With h = 220 and yOffset 0.34, h * yOffset adds 74.8 px downward.
        val y = h / 2f - bounds.exactCenterY() + h * yOffset
        canvas.drawText(text, w / 2f, y, paint)
    }
}
