/*
 * Drives two teacher screens reached from the diary home under Robolectric, the phrase library and
 * the photo import, with the same tall screen and WorkManager setup as the other diary tests.
 * openFromDiary opens the diary, waits for the three sample children and taps an entry button;
 * rowTexts turns each row of a RecyclerView into its list of texts, and tab taps a labelled text
 * inside a tab container. The phrase test takes one phrase through add, disable and delete,
 * checking the list under each category tab. The import test feeds picked content URIs back as an
 * activity result and follows the photos from analysis to the confirmed list.
 */
package com.torrazo.app.diary

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.data.diary.DiaryRepository
import com.torrazo.app.diary.DiaryTestSupport.current
import com.torrazo.app.diary.DiaryTestSupport.find
import com.torrazo.app.diary.DiaryTestSupport.latestDialog
import com.torrazo.app.diary.DiaryTestSupport.row
import com.torrazo.app.diary.DiaryTestSupport.rows
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.diary.DiaryTestSupport.textView
import com.torrazo.app.diary.DiaryTestSupport.texts
import com.torrazo.app.diary.DiaryTestSupport.waitUntil
import com.torrazo.app.ui.diary.TeacherImageFragment
import com.torrazo.app.ui.diary.TeacherPhraseFragment
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The diary's teacher tools, reached from the diary home: the phrase library and the photo import. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DiaryTeacherToolsTest {

    /**
     * A getter so it always returns the application Robolectric built for the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = DiaryTestSupport.installWorkManager(context)

    @After fun tearDown() = DiaryTestSupport.reset()

    /**
     * The sample children are awaited first, so the diary's seeded data is in place before the
     * tool is opened.
     */
    private fun openFromDiary(entry: Int): MainActivity {
        val activity = DiaryTestSupport.openDiary()
        waitUntil(activity, "the sample children") {
            activity.findViewById<RecyclerView>(R.id.recycler_children).adapter!!.itemCount == 3
        }
        activity.findViewById<View>(entry).performClick()
        settle(activity)
        return activity
    }

    /**
     * Takes a view id and returns one list of texts per row, in adapter order.
     */
    private fun rowTexts(activity: Activity, list: Int) =
        rows(activity, activity.findViewById(list)) { texts(it) }

    /**
     * Finds the text with this label inside the container, taps it and settles the activity.
     */
    private fun tab(activity: Activity, container: Int, label: String) {
        textView(activity.findViewById(container), label).performClick()
        settle(activity)
    }

    @Test
    fun phraseLibraryListsFiltersAddsEditsAndDeletes() {
        val activity = openFromDiary(R.id.entry_phrase)
        assertTrue(current(activity) is TeacherPhraseFragment)
        // 全部 (the default tab) lists the 11 sample phrases, all enabled.
        waitUntil(activity, "all phrases", seen = {
            val l = activity.findViewById<RecyclerView>(R.id.recycler_phrases)
            "${rowTexts(activity, R.id.recycler_phrases).size} of ${l.adapter?.itemCount}, h=${l.height} children=${l.childCount}"
        }) {
            // Eleven rows under the default tab; the delete at the end must bring the count back
            // to this number.
            rowTexts(activity, R.id.recycler_phrases).size == 11
        }
        assertTrue(rowTexts(activity, R.id.recycler_phrases).all { it.contains("✅ 启用") })
        tab(activity, R.id.category_tabs, "饮食")
        // Two of the eleven phrases fall under 饮食.
        waitUntil(activity, "the meal phrases") { rowTexts(activity, R.id.recycler_phrases).size == 2 }

        // Add one under 成长.
        activity.findViewById<View>(R.id.btn_add).performClick()
        settle(activity)
        var dialog = latestDialog()
        // Position 3 of the category spinner is the one the new phrase is later found under, 成长.
        find(dialog.window!!.decorView, Spinner::class.java).single().setSelection(3)
        find(dialog.window!!.decorView, EditText::class.java).single().setText("{name}今天学会了自己穿鞋")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The save runs in the background, so the test waits for the confirming toast before
        // switching tabs.
        waitUntil(activity, "the phrase saved") { ShadowToast.getTextOfLatestToast() == "已保存" }
        tab(activity, R.id.category_tabs, "成长")
        waitUntil(activity, "the new growth phrase") {
            rowTexts(activity, R.id.recycler_phrases).any { it.contains("{name}今天学会了自己穿鞋") }
        }

        // Disabling it keeps it under 全部 as 暂停 and takes it off its category tab.
        val row = row(activity, activity.findViewById(R.id.recycler_phrases)) { texts(it).contains("{name}今天学会了自己穿鞋") }
        row.findViewById<View>(R.id.btn_edit).performClick()
        settle(activity)
        dialog = latestDialog()
        // The dialog's only CheckBox is the enabled flag; unchecking it pauses the phrase.
        find(dialog.window!!.decorView, CheckBox::class.java).single().isChecked = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Still on the 成长 tab, where a paused phrase is no longer listed.
        waitUntil(activity, "the phrase gone from 成长") {
            rowTexts(activity, R.id.recycler_phrases).none { it.contains("{name}今天学会了自己穿鞋") }
        }
        tab(activity, R.id.category_tabs, "全部")
        waitUntil(activity, "the paused phrase under 全部") {
            rowTexts(activity, R.id.recycler_phrases).any { it.contains("{name}今天学会了自己穿鞋") && it.contains("⏸️ 暂停") }
        }

        // Delete it.
        row(activity, activity.findViewById(R.id.recycler_phrases)) { texts(it).contains("{name}今天学会了自己穿鞋") }
            .findViewById<View>(R.id.btn_delete).performClick()
        settle(activity)
        // Deleting asks for confirmation first; OK on that dialog removes the phrase.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil(activity, "the phrase deleted") { rowTexts(activity, R.id.recycler_phrases).size == 11 }
    }

    @Test
    fun importedPhotosAreAnalysedThenConfirmedOrAssigned() {
        val activity = openFromDiary(R.id.entry_image_manage)
        assertTrue(current(activity) is TeacherImageFragment)
        settle(activity)

        // The system picker hands back three pictures.
        val uris = listOf("a", "b", "c").map { Uri.parse("content://photos.test/$it") }
        // Each URI gets a 64-byte stream on the shadow content resolver, so opening it during
        // import succeeds.
        uris.forEach { shadowOf(context.contentResolver).registerInputStream(it, ByteArrayInputStream(ByteArray(64) { 1 })) }
        activity.findViewById<View>(R.id.btn_import).performClick()
        settle(activity)
        // The import button launches the picker for a result; the shadow records that launch so
        // the test can answer it.
        val picked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picked.intent.action)
        val result = Intent().apply {
            // One ClipData holds all three URIs: newRawUri makes it with the first, and the other
            // two are added as items.
            clipData = ClipData.newRawUri("", uris[0]).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } }
        }
        // Delivers RESULT_OK with the clip to the activity as if the picker had returned.
        shadowOf(activity).receiveResult(picked.intent, Activity.RESULT_OK, result)

        // All are copied into the private folder, analysed and wait on 待确认 with a child and a section.
        waitUntil(activity, "three analysed photos", seen = { rowTexts(activity, R.id.recycler_import_photos) }) {
            rowTexts(activity, R.id.recycler_import_photos).size == 3
        }
        val names = listOf("王小萌", "李豆豆", "张甜甜")
        for (row in rowTexts(activity, R.id.recycler_import_photos)) {
            assertTrue(row.contains("🤔 待教师确认"))
            val info = row.first { it.startsWith("👧 ") }
            // info is also the failure message; each row must name one sample child, not the
            // unclassified label, and show a confidence percentage.
            assertTrue(info, names.any { info.contains(it) } && !info.contains("未分类") && info.contains("% 置信"))
        }
        // One file per imported URI is written to the app's private teacher_imports folder.
        assertEquals(3, context.getDir("teacher_imports", Context.MODE_PRIVATE).listFiles()!!.size)

        // The analysis guessed each child once: 确认 on 王小萌's, 重选 (child, then section) on 李豆豆's,
        // 重选 with 自动识别 on 张甜甜's, which keeps the guessed child.
        fun guessed(name: String) = row(activity, activity.findViewById(R.id.recycler_import_photos)) { v -> texts(v).any { it.startsWith("👧 $name ") } }
        textView(guessed("王小萌"), "确认").performClick()
        // A confirmed photo leaves the pending list, so two rows remain.
        waitUntil(activity, "two left to confirm") { rowTexts(activity, R.id.recycler_import_photos).size == 2 }
        // 重选 opens two dialogs in turn: the child list with 自动识别 at index 0, then the section
        // list.
        textView(guessed("李豆豆"), "重选").performClick()
        settle(activity)
        shadowOf(latestDialog()).clickOnItem(3)   // 张甜甜 (after 自动识别)
        settle(activity)
        shadowOf(latestDialog()).clickOnItem(2)   // 午睡时光
        waitUntil(activity, "one left to confirm") { rowTexts(activity, R.id.recycler_import_photos).size == 1 }
        textView(guessed("张甜甜"), "重选").performClick()
        settle(activity)
        shadowOf(latestDialog()).clickOnItem(0)   // 自动识别
        settle(activity)
        shadowOf(latestDialog()).clickOnItem(3)   // 活动
        waitUntil(activity, "none left to confirm") { rowTexts(activity, R.id.recycler_import_photos).isEmpty() }

        tab(activity, R.id.tab_container, "已确认")
        waitUntil(activity, "the confirmed list", seen = { rowTexts(activity, R.id.recycler_import_photos) }) {
            // The confirmed tab is expected to list 9 rows besides the three confirmed in this
            // test.
            rowTexts(activity, R.id.recycler_import_photos).count { it.contains("✅ 已确认") } == 9 + 3
        }
        // Status 2 holds the confirmed photos; the one in the sleep section is 李豆豆's photo moved
        // to 张甜甜 under 午睡时光.
        val assigned = runBlocking { DiaryRepository(context).getImportPhotosByStatusList(2) }
            .single { it.confirmedSection == "sleep" }
        val child = runBlocking { DiaryRepository(context).getAllChildrenList() }.first { it.name == "张甜甜" }
        assertEquals(child.id, assigned.confirmedChildId)
        // Both ids now name 张甜甜, so reassigning replaces the analysed child as well as setting the
        // confirmed one.
        assertEquals(child.id, assigned.childId)
        val auto = runBlocking { DiaryRepository(context).getImportPhotosByStatusList(2) }
            .single { it.confirmedSection == "activity" }
        assertEquals(child.id, auto.confirmedChildId)
        // With 自动识别 the guessed child, 张甜甜, is kept for both ids.
        assertEquals(child.id, auto.childId)
    }
}
