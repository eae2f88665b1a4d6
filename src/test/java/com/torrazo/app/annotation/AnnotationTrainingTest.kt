package com.torrazo.app.annotation

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.annotation.AnnotationTestSupport.answerPicker
import com.torrazo.app.annotation.AnnotationTestSupport.current
import com.torrazo.app.annotation.AnnotationTestSupport.longPress
import com.torrazo.app.annotation.AnnotationTestSupport.settle
import com.torrazo.app.annotation.AnnotationTestSupport.tap
import com.torrazo.app.annotation.AnnotationTestSupport.waitUntil
import com.torrazo.app.data.annotation.AnnotationRepository
import com.torrazo.app.ui.annotation.AnnotationFragment
import com.torrazo.app.ui.annotation.AnnotationOverlayView
import com.torrazo.app.ui.dataset.DatasetDetailFragment
import com.torrazo.app.ui.dataset.DatasetListFragment
import com.torrazo.app.ui.training.TrainingCenterFragment
import com.torrazo.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode

/**
 * From the app's start: workspace → data sets → create → add an image → annotate (segmentation by the
 * stand-in detector, toggle, exclusion zones) → save (local session + boxes on the stub); then the
 * training centre: new task for that set, started, status and log shown, its model published.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnotationTrainingTest {

    private lateinit var server: StubServer

    @Before fun setUp() {
        server = AnnotationTestSupport.startServer()
        // Start without other tests' cached images, which the data set screen shows first
        AnnotationTestSupport.clearTrainingCache()
        server.millisPerEpoch = 5
        AnnotationTestSupport.login()
    }

    @After fun tearDown() { server.stop() }

    private fun openWorkspaceEntry(activity: MainActivity, entry: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_workspace
        settle(activity)
        activity.findViewById<android.view.View>(entry).performClick()
        settle(activity)
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun createDatasetAddImageAnnotateSaveThenTrain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(activity)
        AnnotationTestSupport.installDetector(activity)

        // Data sets: create one
        openWorkspaceEntry(activity, R.id.entry_annotation)
        assertTrue(current(activity) is DatasetListFragment)
        activity.findViewById<android.view.View>(R.id.create_btn).performClick()
        activity.findViewById<TextView>(R.id.name_input).text = "猫咪数据集"
        activity.findViewById<android.view.View>(R.id.confirm_btn).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.dataset_list)
        waitUntil(activity, what = "data set listed") { list.adapter?.itemCount == 1 }
        assertEquals("猫咪数据集", synchronized(server.lock) { server.datasets.single().name })

        // Open it and add a picture through the picker
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(activity)
        assertTrue(current(activity) is DatasetDetailFragment)
        activity.findViewById<android.view.View>(R.id.upload_img_btn).performClick()
        answerPicker(activity, AnnotationTestSupport.picture(activity, "cat.png", 320, 240, 100, 60, 200, 140))
        val firstGrid = activity.findViewById<RecyclerView>(R.id.image_grid)
        waitUntil(activity, what = "image in the grid") { firstGrid.adapter?.itemCount == 1 }
        val imageId = synchronized(server.lock) { server.images.single().id }

        // Annotate it: the detector outlines the bright rectangle
        firstGrid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(activity)
        assertTrue(current(activity) is AnnotationFragment)
        waitUntil(activity, what = "segmentation result") { text(activity, R.id.tv_selected_count) == "已选中 1 个对象" }
        assertEquals("320×240", text(activity, R.id.tv_image_info))

        // Tap the box: deselected; tap again: selected
        val overlay = activity.findViewById<AnnotationOverlayView>(R.id.overlay_view)
        val scale = minOf(overlay.width / 320f, overlay.height / 240f)
        val ox = (overlay.width - 320 * scale) / 2
        val oy = (overlay.height - 240 * scale) / 2
        val cx = ox + 150 * scale
        val cy = oy + 100 * scale
        tap(overlay, cx, cy)
        assertEquals("已选中 0 个对象", text(activity, R.id.tv_selected_count))
        tap(overlay, cx, cy)
        assertEquals("已选中 1 个对象", text(activity, R.id.tv_selected_count))
        // Long-press away from the box: a zone, the box stays; tap the zone: removed
        longPress(overlay, ox + 20 * scale, oy + 20 * scale)
        assertEquals("排除区 1 个", text(activity, R.id.tv_exclusion_count))
        assertEquals("已选中 1 个对象", text(activity, R.id.tv_selected_count))
        tap(overlay, ox + 20 * scale, oy + 20 * scale)
        assertEquals("排除区 0 个", text(activity, R.id.tv_exclusion_count))
        // Long-press on the box's centre: the zone covers it and deselects it; removing the zone
        // does not select it again, a tap on the box does
        longPress(overlay, cx, cy)
        assertEquals("已选中 0 个对象", text(activity, R.id.tv_selected_count))
        tap(overlay, cx, cy)
        assertEquals("排除区 0 个", text(activity, R.id.tv_exclusion_count))
        assertEquals("已选中 0 个对象", text(activity, R.id.tv_selected_count))
        tap(overlay, cx, cy)
        assertEquals("已选中 1 个对象", text(activity, R.id.tv_selected_count))

        // Save: boxes reach the stub, the session is stored locally
        activity.findViewById<android.view.View>(R.id.btn_save).performClick()
        // Each save ends on the screen (loading hidden, toast shown) after the stub has its boxes
        val saved = { activity.findViewById<android.view.View>(R.id.loading_overlay).visibility == android.view.View.GONE }
        waitUntil(activity, what = "boxes on the stub") { synchronized(server.lock) { server.annotations.isNotEmpty() } && saved() }
        val box = synchronized(server.lock) { server.annotations.single() }
        assertEquals(imageId, box.imageId)
        assertEquals(100 / 320.0, box.bboxX, 0.03)
        assertEquals(60 / 240.0, box.bboxY, 0.03)
        assertEquals(100 / 320.0, box.bboxW, 0.03)
        assertEquals(80 / 240.0, box.bboxH, 0.03)
        assertEquals("标注已保存到本地和远程，共 1 个对象", ShadowToast.getTextOfLatestToast())
        val session = runBlocking { AnnotationRepository(activity).getLatestFullSession() }!!
        assertEquals(server.images.single().imageUrl, session.session.imagePath)
        assertEquals(1, session.objects.size)

        // Back to the grid and open the image again: the saved box is loaded (the bitmap Glide
        // cached is still drawable), the grid shows it annotated
        activity.findViewById<android.view.View>(R.id.btn_back).performClick()
        settle(activity)
        val grid = { activity.findViewById<RecyclerView>(R.id.image_grid) }
        waitUntil(activity, what = "grid again") { current(activity) is DatasetDetailFragment && grid().adapter?.itemCount == 1 }
        grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil(activity, what = "existing box loaded") {
            current(activity) is AnnotationFragment && text(activity, R.id.tv_selected_count) == "已选中 1 个对象"
        }
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.btn_reannotate).visibility)
        // Deselecting the loaded box and saving deletes it on the stub; selecting and saving restores it
        for (selected in listOf(false, true)) {
            tap(activity.findViewById(R.id.overlay_view), cx, cy)
            activity.findViewById<android.view.View>(R.id.btn_save).performClick()
            waitUntil(activity, what = "box on the stub: $selected") { synchronized(server.lock) { server.annotations.isNotEmpty() == selected } && saved() }
        }
        // 换图: the picked picture is annotated as a local one; the data-set image keeps its box on the stub
        val kept = synchronized(server.lock) { server.annotations.single() }
        activity.findViewById<android.view.View>(R.id.btn_pick_image).performClick()
        answerPicker(activity, AnnotationTestSupport.picture(activity, "dog.png", 400, 300, 20, 20, 160, 200))
        waitUntil(activity, what = "picked picture outlined") {
            text(activity, R.id.tv_image_info) == "400×300" && text(activity, R.id.tv_selected_count) == "已选中 1 个对象"
        }
        activity.findViewById<android.view.View>(R.id.btn_save).performClick()
        waitUntil(activity, what = "saved locally") { ShadowToast.getTextOfLatestToast() == "标注已保存，共 1 个对象" }
        assertTrue(synchronized(server.lock) { server.annotations.single() } === kept)

        // Training centre: new task for the set, started; status and log shown
        openWorkspaceEntry(activity, R.id.entry_training)
        assertTrue(current(activity) is TrainingCenterFragment)
        activity.findViewById<android.view.View>(R.id.new_task_btn).performClick()
        waitUntil(activity, what = "data set chooser") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(chooser.listView.getChildAt(0), 0, 0)
        waitUntil(activity, what = "task started on the stub") {
            synchronized(server.lock) { server.tasks.singleOrNull()?.startedAt != null }
        }
        Thread.sleep(400) // 50 epochs × 5 ms
        activity.findViewById<android.view.View>(R.id.refresh_btn).performClick()
        val tasks = activity.findViewById<RecyclerView>(R.id.task_list)
        waitUntil(activity, what = "task completed in the list") {
            (tasks.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.task_status)?.text) == "已完成"
        }
        val row = tasks.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("猫咪数据集 训练", row.findViewById<TextView>(R.id.task_name).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.accuracy_text).text.startsWith("准确率"))
        row.findViewById<android.view.View>(R.id.view_log_btn).performClick()
        settle(activity)
        val log = ShadowDialog.getLatestDialog() as AlertDialog
        val message = log.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("epoch 50/50"))
        log.dismiss()

        // Publish: the task's model becomes the active one on the stub
        assertEquals(100, row.findViewById<com.google.android.material.progressindicator.LinearProgressIndicator>(R.id.progress_bar).progress)
        row.findViewById<android.view.View>(R.id.publish_btn).performClick()
        val modelId = synchronized(server.lock) { server.tasks.single().modelId }
        waitUntil(activity, what = "model published") {
            synchronized(server.lock) { server.models.single { it.id == modelId }.isActive }
        }
        assertEquals("模型已发布", ShadowToast.getTextOfLatestToast())

        // Data sets again: a second one is created and, before its answer is handled, the first is
        // opened; the answer then finds the list's view gone
        openWorkspaceEntry(activity, R.id.entry_annotation)
        val sets = activity.findViewById<RecyclerView>(R.id.dataset_list)
        waitUntil(activity, what = "data set listed again") { sets.adapter?.itemCount == 1 }
        activity.findViewById<android.view.View>(R.id.create_btn).performClick()
        activity.findViewById<TextView>(R.id.name_input).text = "狗狗数据集"
        activity.findViewById<android.view.View>(R.id.confirm_btn).performClick()
        val end = System.currentTimeMillis() + 10000
        while (synchronized(server.lock) { server.datasets.size } < 2 && System.currentTimeMillis() < end) Thread.sleep(10)
        sets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        settle(activity)
        assertTrue(current(activity) is DatasetDetailFragment)
        assertEquals(2, synchronized(server.lock) { server.datasets.size })
    }
}
