/*
 * Exercises the diary end to end under Robolectric: today's report for each child, the three
 * report tabs, parent input, the face-photo setting, sharing and the report worker. A RecyclerView
 * only builds views for rows that fit, and the tall w400dp-h3000dp screen is what lets rows() see
 * every child. setUp installs a test WorkManager before the repository and activity exist, and
 * tearDown calls DiaryTestSupport.reset after every test. Each UI test opens the diary, waits for
 * the three sample children, drives the screens by clicks, and checks rendered texts as well as
 * rows read back from DiaryRepository through runBlocking.
 */
package com.torrazo.app.diary

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.ModelStore
import com.torrazo.app.data.diary.DiaryReportScheduler
import com.torrazo.app.data.diary.DiaryRepository
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.diary.DiaryTestSupport.current
import com.torrazo.app.diary.DiaryTestSupport.find
import com.torrazo.app.diary.DiaryTestSupport.latestDialog
import com.torrazo.app.diary.DiaryTestSupport.row
import com.torrazo.app.diary.DiaryTestSupport.rows
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.diary.DiaryTestSupport.textView
import com.torrazo.app.diary.DiaryTestSupport.texts
import com.torrazo.app.diary.DiaryTestSupport.waitUntil
import com.torrazo.app.ui.diary.DiaryFeedbackTabFragment
import com.torrazo.app.ui.diary.DiaryMainFragment
import com.torrazo.app.ui.diary.DiaryParentObserveTabFragment
import com.torrazo.app.ui.diary.DiaryReportDetailPagerFragment
import com.torrazo.app.ui.diary.DiaryReportTabFragment
import com.torrazo.app.ui.diary.DiarySettingsFragment
import com.torrazo.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The diary from the app's start: today's reports, their three tabs, parent input, privacy, the worker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DiaryReportTest {

    /**
     * A getter rather than a stored value, so it always returns the application Robolectric built
     * for the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var repo: DiaryRepository

    @Before fun setUp() {
        // Installed before the repository is made and before openDiary, because opening the diary
        // enqueues the daily work.
        DiaryTestSupport.installWorkManager(context)
        repo = DiaryRepository(context)
    }

    /**
     * Runs after every test, failed ones too, as the counterpart of installWorkManager.
     */
    @After fun tearDown() = DiaryTestSupport.reset()

    private fun childList(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.recycler_children)

    /**
     * Both helpers read rows in adapter order, so the lists they are compared with below depend on
     * that order.
     */
    private fun statuses(activity: MainActivity) =
        rows(activity, childList(activity)) { it.findViewById<TextView>(R.id.tv_status).text.toString() }

    private fun names(activity: MainActivity) =
        rows(activity, childList(activity)) { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /** Taps the child's card and waits until all three tabs have drawn the report. */
    private fun openReport(activity: MainActivity, name: String): DiaryReportDetailPagerFragment {
        // Picks the first row whose name matches; tapping its child_card is what opens the detail
        // pager.
        row(activity, childList(activity)) { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
            .findViewById<View>(R.id.child_card).performClick()
        settle(activity)
        val pager = current(activity) as DiaryReportDetailPagerFragment
        // All three conditions matter: tabTexts later picks tab fragments by type with first,
        // which throws NoSuchElementException if a tab was never created, and an empty tab would
        // make every contains check fail.
        waitUntil(activity, "the report of $name on three tabs") {
            pager.reportData != null && pager.childFragmentManager.fragments.size == 3 &&
                pager.childFragmentManager.fragments.all { texts(it.view).isNotEmpty() }
        }
        // The pager's adapter must hold exactly three pages, one per tab fragment type read by
        // tabTexts.
        assertEquals(3, pager.requireView().findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
        return pager
    }

    /**
     * Reified so the type test works at run time; it returns the texts of the first child fragment
     * of type T.
     */
    private inline fun <reified T> tabTexts(pager: DiaryReportDetailPagerFragment) =
        texts(pager.childFragmentManager.fragments.first { it is T }.view)

    private fun back(activity: MainActivity) {
        // Back goes through the dispatcher as a real press would, and the assertion makes every
        // later step start from DiaryMainFragment.
        activity.onBackPressedDispatcher.onBackPressed()
        settle(activity)
        assertTrue(current(activity) is DiaryMainFragment)
    }

    @Test
    fun generatingTodayGivesEveryChildAReportWithThreeTabs() {
        val activity = DiaryTestSupport.openDiary()
        waitUntil(activity, "the sample children") { childList(activity).adapter!!.itemCount == 3 }
        // Opening the diary registers the daily job (KEEP), which runs at once.
        val daily = WorkManager.getInstance(context).getWorkInfosForUniqueWork("diary_report_generation").get()
        // Exactly one entry under the unique name shows the daily job was enqueued once when the
        // diary opened.
        assertEquals(1, daily.size)
        waitUntil(activity, "the daily run to finish") {
            // A missing report counts as status 0, so this holds only once every child has a
            // report for today with status at least 1.
            runBlocking { repo.getAllChildrenList().all { (repo.getReportByChildAndDate(it.id, repo.todayDate())?.status ?: 0) >= 1 } }
        }

        // A child with no data yet: 生成 makes its report and the list refreshes by itself.
        val newId = runBlocking { repo.insertChild(ChildProfile(name = "赵小新", classroom = "小幼幼班", sortOrder = 9)) }
        // Going to settings and back brings the list up again, so it shows the child inserted
        // straight into the repository.
        activity.findViewById<View>(R.id.btn_settings).performClick()
        settle(activity)
        back(activity)
        // Before 生成, the three sample children show generated and the new child shows no data;
        // seen gives waitUntil the statuses and names too.
        waitUntil(activity, "the new child listed", seen = { statuses(activity) + names(activity) }) { statuses(activity) == listOf("✅ 已生成", "✅ 已生成", "✅ 已生成", "⏳ 暂无") }
        activity.findViewById<View>(R.id.btn_generate).performClick()
        // List(4) builds four equal entries, so every row, the new child included, must read
        // generated.
        waitUntil(activity, "every child's report generated", seen = { statuses(activity) }) { statuses(activity) == List(4) { "✅ 已生成" } }
        val newReport = runBlocking { repo.getReportByChildAndDate(newId, repo.todayDate())!! }
        assertEquals(1, newReport.status)
        // A child with no records still gets status 1 and this fixed summary sentence.
        assertEquals("今天在园整体表现良好。", newReport.summaryText)

        // Each child's report opens on three tabs with content.
        for (name in listOf("王小萌", "李豆豆", "张甜甜", "赵小新")) {
            // Each pass opens one report and ends with back, so the next pass starts from the list
            // again.
            val pager = openReport(activity, name)
            val report = tabTexts<DiaryReportTabFragment>(pager)
            val data = pager.reportData!!
            assertTrue(report.contains(data.report.coverText))
            assertTrue(report.contains(data.report.overviewText))
            assertTrue(report.contains("📋 今日概览") && report.contains("💌 教师寄语"))
            assertTrue(tabTexts<DiaryParentObserveTabFragment>(pager).contains("🏠 家长观察"))
            assertTrue(tabTexts<DiaryFeedbackTabFragment>(pager).contains("🤝 家园互动"))
            if (name == "赵小新") {
                assertTrue(report.contains("今天暂无时间线记录"))
            } else {
                // Sample day: timeline, sleep, meals with the teacher's meal photo, and the phrase library's message.
                assertEquals(3, data.moments.size)
                assertEquals(3, data.activities.size)
                assertEquals(4, data.meals.size)
                assertTrue(report.any { it.startsWith("早餐 · ") } && report.contains("标准餐") && report.contains("教师拍"))
                assertTrue(report.contains("午睡时长"))
                assertFalse(report.any { it.startsWith("🔒") })
                // Moments show their photos, without the privacy hint.
                assertFalse(report.contains("💡 已自动避开面部特写，默认展示日常活动画面"))
                assertTrue(listOf("开心", "专注", "好奇").none { it in report })
            }
            // 教师寄语 comes from the phrase library with the child's name filled in.
            assertTrue(report.contains(data.teacherMessage) && data.teacherMessage.contains(name))
            back(activity)
        }
    }

    @Test
    fun parentObservationAndFeedbackAreSavedAndShownAfterReopening() {
        val activity = DiaryTestSupport.openDiary()
        waitUntil(activity, "the sample children") { childList(activity).adapter!!.itemCount == 3 }
        // A var because reopening the report below builds a new pager fragment.
        var pager = openReport(activity, "李豆豆")
        assertTrue(tabTexts<DiaryParentObserveTabFragment>(pager).contains("✏️ 填写回家状态"))

        // 💬 互动: a parent's message.
        activity.findViewById<View>(R.id.btn_comment).performClick()
        settle(activity)
        var dialog = latestDialog()
        // single() also asserts the comment dialog holds exactly one EditText.
        find(dialog.window!!.decorView, EditText::class.java).single().setText("老师辛苦啦，今天很开心")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil(activity, "the message on the feedback tab") {
            tabTexts<DiaryFeedbackTabFragment>(pager).contains("💬 老师辛苦啦，今天很开心")
        }

        // 家长观察: the home-state form.
        val observeTab = pager.childFragmentManager.fragments.first { it is DiaryParentObserveTabFragment }
        textView(observeTab.requireView(), "✏️ 填写回家状态").performClick()
        settle(activity)
        dialog = latestDialog()
        val bars = find(dialog.window!!.decorView, RatingBar::class.java)
        // The saved row below shows bars[0] is stored as mood and bars[2] as nightSleep; bars[1]
        // is only checked on screen.
        bars[0].rating = 4f; bars[1].rating = 2f; bars[2].rating = 5f
        find(dialog.window!!.decorView, EditText::class.java).single().setText("晚上睡得很香")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil(activity, "the observation on its tab") {
            // The tab renders each rating as n/5 and the note behind its label, so all four
            // strings must appear.
            tabTexts<DiaryParentObserveTabFragment>(pager).containsAll(listOf("4/5", "2/5", "5/5", "家长备注：晚上睡得很香"))
        }

        // Reopened from the list, both are read back from the database.
        back(activity)
        // The new pager loads from the database, so the texts below prove both entries were
        // stored, not just drawn.
        pager = openReport(activity, "李豆豆")
        assertTrue(tabTexts<DiaryFeedbackTabFragment>(pager).contains("💬 老师辛苦啦，今天很开心"))
        val observe = tabTexts<DiaryParentObserveTabFragment>(pager)
        assertTrue(observe.containsAll(listOf("4/5", "2/5", "5/5", "家长备注：晚上睡得很香", "✏️ 修改回家状态")))

        // Editing updates the one observation of that day (unique per child and day) instead of adding one.
        val tab = pager.childFragmentManager.fragments.first { it is DiaryParentObserveTabFragment }
        textView(tab.requireView(), "✏️ 修改回家状态").performClick()
        settle(activity)
        dialog = latestDialog()
        // Only the first bar changes, to 1; nightSleep stays 5 and the comment stays, showing the
        // edit keeps the rest of the row.
        find(dialog.window!!.decorView, RatingBar::class.java)[0].rating = 1f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil(activity, "the edited mood") { tabTexts<DiaryParentObserveTabFragment>(pager).contains("1/5") }
        val saved = runBlocking {
            val child = repo.getAllChildrenList().first { it.name == "李豆豆" }
            // Read straight from the repository for today, the same key that makes the observation
            // one per child and day.
            repo.getObserveByChildAndDate(child.id, repo.todayDate())!!
        }
        assertEquals(1, saved.mood)
        assertEquals(5, saved.nightSleep)
        assertEquals("晚上睡得很香", saved.comment)

        // An empty message is refused and stores nothing.
        activity.findViewById<View>(R.id.btn_comment).performClick()
        settle(activity)
        // Pressing OK with the field left empty.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(activity)
        // Still one feedback, the message from earlier, so the empty one was not stored.
        assertEquals(1, pager.reportData!!.feedbacks.size)
    }

    @Test
    fun privacySettingHidesFacePhotosInTheReport() {
        val activity = DiaryTestSupport.openDiary()
        waitUntil(activity, "the sample children") { childList(activity).adapter!!.itemCount == 3 }
        activity.findViewById<View>(R.id.btn_settings).performClick()
        settle(activity)
        assertTrue(current(activity) is DiarySettingsFragment)
        // The click writes the preference at once; it is read back without settling.
        activity.findViewById<View>(R.id.cb_hide_faces).performClick()
        // Stored in the diary_settings preferences under hide_faces, which reads false when
        // absent.
        assertTrue(context.getSharedPreferences("diary_settings", Context.MODE_PRIVATE).getBoolean("hide_faces", false))
        back(activity)

        // Opened after the setting changed, so the report is drawn with faces hidden.
        val report = tabTexts<DiaryReportTabFragment>(openReport(activity, "王小萌"))
        assertTrue(report.contains("🔒 隐私保护已开启：不显示人脸照片"))
        assertTrue(report.contains("标准餐"))
        // The standard meal image label stays, while the labels of captured and teacher photos
        // disappear.
        assertFalse(report.contains("抓拍") || report.contains("教师拍"))
        // Moments show their emoji instead of their photos, with the hint that faces are avoided.
        assertTrue(report.containsAll(listOf("开心", "专注", "好奇", "💡 已自动避开面部特写，默认展示日常活动画面")))
    }

    @Test
    fun shareAsksTheServerForALinkOnlyWhenLoggedIn() {
        // This test starts its own stub and stops it in finally, so it is shut down even when an
        // assertion fails.
        val server = StubServer().start()
        try {
            ServerConfig.serverUrl = server.url
            val activity = DiaryTestSupport.openDiary()
            waitUntil(activity, "the sample children") { childList(activity).adapter!!.itemCount == 3 }
            val pager = openReport(activity, "张甜甜")
            activity.findViewById<View>(R.id.btn_share).performClick()
            settle(activity)
            // Before login, share is refused with a toast.
            assertEquals("请先登录后再分享", ShadowToast.getTextOfLatestToast())

            // Logs in through ApiClient directly rather than the Profile tab, storing the returned
            // token with the user name.
            ModelStore.saveAuth(runBlocking { ApiClient.login("demo", "demo123") }, "demo")
            activity.findViewById<View>(R.id.btn_share).performClick()
            var chooser: Intent? = null
            waitUntil(activity, "the share sheet") {
                // nextStartedActivity hands each started intent out once; takeIf keeps only a
                // chooser, and also captures it for the checks below.
                shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null
            }
            // Read under the stub's lock; single() requires that exactly one share was created.
            val share = synchronized(server.lock) { server.shares.single() }
            assertEquals("张甜甜", share.payload.getString("child_name"))
            assertEquals(pager.reportData!!.report.reportDate, share.payload.getString("report_date"))
            // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent
            // carries the text.
            val sent = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            // The shared text ends in the path of the share the stub created, tying the link to
            // the stored record.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/share/${share.id}"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun workerSeedsOnlyAnEmptyDatabaseAndKeepsExistingChildren() {
        // Existing data without the sample marker: the worker must not clear it.
        val id = runBlocking { repo.insertChild(ChildProfile(name = "陈一一", classroom = "中班")) }
        // triggerNow returns the id of the enqueued work, which both waits below look up.
        val work = DiaryReportScheduler.triggerNow(context)
        waitUntil(what = "the worker to finish") { WorkManager.getInstance(context).getWorkInfoById(work).get().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(work).get().state)
        runBlocking {
            assertEquals(listOf("陈一一"), repo.getAllChildrenList().map { it.name })
            val report = repo.getReportByChildAndDate(id, repo.todayDate())!!
            // The worker still wrote today's report for the existing child, with status 1 and a
            // non-blank cover.
            assertEquals(1, report.status)
            assertTrue(report.coverText!!.isNotBlank() && report.overviewText != null)
        }
        // A second run leaves the day's report alone (one per child and day).
        val again = DiaryReportScheduler.triggerNow(context)
        waitUntil(what = "the second run") { WorkManager.getInstance(context).getWorkInfoById(again).get().state.isFinished }
        // The second run must also succeed, with today's report already present.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(again).get().state)

        // On an empty database the worker seeds the sample class and reports on it.
        runBlocking { repo.clearAllDiaryTables() }
        val seeded = DiaryReportScheduler.triggerNow(context)
        waitUntil(what = "the seeding run") { WorkManager.getInstance(context).getWorkInfoById(seeded).get().state.isFinished }
        runBlocking {
            val children = repo.getAllChildrenList()
            // The seeded children come back in this order, the same order the UI tests expect.
            assertEquals(listOf("王小萌", "李豆豆", "张甜甜"), children.map { it.name })
            for (child in children) {
                val report = repo.getReportByChildAndDate(child.id, repo.todayDate())!!
                assertEquals(1, report.status)
                // The worker regenerated the sample's draft in place, keeping its body.
                assertTrue(report.summaryText!!.startsWith("今天在园情绪稳定"))
            }
        }
    }
}
