/*
 * Drives the monitor's side screens with a stub server and Robolectric's paused main looper.
 * launch() builds MainActivity, empties stored detections and binds the monitor fragment; every
 * test calls it first. record() writes detections through captureAndSave on seeded random frames,
 * and ModelStore returns them newest first, so recs[0] is always the latest. Helpers find rows by
 * measuring a RecyclerView, confirm dialogs with their positive button, and read private view
 * fields by reflection. Clicks are followed by idle() or idleFor(), so fragment transactions,
 * timers and dialogs run before assertions.
 */
package com.torrazo.app.sidescreens

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.annotation.AnnotationTestSupport
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.DetectionRecord
import com.torrazo.app.data.LocalModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentDetectionDetailBinding
import com.torrazo.app.databinding.FragmentDetectionHistoryBinding
import com.torrazo.app.databinding.FragmentMonitorBinding
import com.torrazo.app.ui.history.DetectionDetailFragment
import com.torrazo.app.ui.history.DetectionHistoryFragment
import com.torrazo.app.ui.monitor.DetectionsDialog
import com.torrazo.app.ui.monitor.InferenceConfigFragment
import com.torrazo.app.ui.monitor.InferenceConfigManager
import com.torrazo.app.ui.monitor.LineChartView
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.app.ui.monitor.ResourceMonitorFragment
import com.torrazo.app.ui.monitor.RingProgressView
import com.torrazo.app.ui.monitor.captureAndSave
import com.torrazo.stub.StubServer
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The monitor's side screens from the app's start (monitor tab → its buttons): resource monitor,
 * inference configuration, detection events dialog, detection history and detail, on records the
 * monitor's snapshot path (captureAndSave) made.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SideScreensTest {

    /**
     * The stub's pets, datasets, images and annotations are read back directly to check uploads.
     */
    private lateinit var server: StubServer
    /**
     * Set by launch(); every test calls it before touching these three.
     */
    private lateinit var activity: MainActivity
    private lateinit var monitor: MonitorFragment
    private lateinit var mb: FragmentMonitorBinding

    /** The contour the records carry (224 space, as the monitor stores it): a 100×100 square. */
    private val polygon = listOf(floatArrayOf(60f, 50f), floatArrayOf(160f, 50f), floatArrayOf(160f, 150f), floatArrayOf(60f, 150f))

    /**
     * Points the app at this test's stub before any activity is built.
     */
    @Before
    fun setUp() {
        server = StubServer().start()
        ServerConfig.serverUrl = server.url
        // Start each test without data sets that other tests cached
        AnnotationTestSupport.clearTrainingCache()
    }

    @After
    fun tearDown() = server.stop()

    // ── helpers ──

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advances the paused looper's clock, running delayed tasks as they fall due; idle() only runs
     * tasks already due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Unlike ShellTestSupport.waitUntil, it moves the test clock forward 50 ms per round, so
     * timers fire; the 10 ms real sleep lets background threads progress. It returns at once if
     * cond already holds.
     */
    private fun waitUntil(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // check throws IllegalStateException, which fails the test, once the real-time budget
            // is spent.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idleFor(50)
            Thread.sleep(10)
        }
    }

    private fun launch() {
        // setup() runs create, start and resume; the monitor tab is the first fragment, otherwise
        // the cast below fails.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // ModelStore keeps its database open across tests in this process.
        ModelStore.clearDetections()
        monitor = current() as MonitorFragment
        // Binds the already inflated view, so the binding's fields are the monitor's live views.
        mb = FragmentMonitorBinding.bind(monitor.requireView())
    }

    private fun current(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * The stub's first pet; every record and expectation uses it.
     */
    private fun pet() = server.pets.first()

    private fun login() {
        val token = runBlocking { ApiClient.login("demo", "demo123") }
        ModelStore.saveAuth(token, "demo")
    }

    /** n records through the monitor's snapshot path, each on its own noisy frame, newest last. */
    private fun record(n: Int): List<DetectionRecord> {
        // The same model instance labels every record, so rows and titles show pet().name.
        val model = LocalModel("m-1", pet().id, pet().name, 1, null, null, "pet", "m.onnx", 0L)
        repeat(n) { i ->
            val rnd = Random(i)
            val frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
            // OR with Color.BLACK sets alpha to 255, so every pixel is opaque.
            frame.setPixels(IntArray(320 * 240) { rnd.nextInt() or Color.BLACK }, 0, 320, 0, 0, 320, 240)
            // Confidence falls with i: 0.9, 0.8, 0.7, so the newest record has the lowest score.
            runBlocking { captureAndSave(polygon, frame, monitor, model, 0.9f - i * 0.1f) }
            // Each save happens at a later wall-clock moment than the one before.
            Thread.sleep(5)
        }
        // The list comes newest first: after record(2), recs[0] is the 0.8 record.
        return ModelStore.getDetections().also { assertEquals(n, it.size) }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * If the title view is missing, the null text becomes the string "null", so a title comparison
     * fails instead of throwing.
     */
    private fun title(d: AlertDialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    private fun confirm() {
        // Confirms the latest dialog and runs the delete or clear it triggers.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun rows(rv: RecyclerView): List<View> {
        val spec = { s: Int -> View.MeasureSpec.makeMeasureSpec(s, View.MeasureSpec.EXACTLY) }
        // Exact 1080×4000 measure and layout, so every row that fits is bound; findViewHolder!!
        // fails for any row past that height.
        rv.measure(spec(1080), spec(4000))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun openHistory(): FragmentDetectionHistoryBinding {
        mb.historyButton.performClick()
        idle()
        return FragmentDetectionHistoryBinding.bind((current() as DetectionHistoryFragment).requireView())
    }

    private fun openDetail(hb: FragmentDetectionHistoryBinding, row: Int): FragmentDetectionDetailBinding {
        rows(hb.detectionList)[row].performClick()
        idle()
        // The cast fails if the click opened anything but the detail screen.
        return FragmentDetectionDetailBinding.bind((current() as DetectionDetailFragment).requireView())
    }

    private fun setMemory(totalMb: Long, availMb: Long) {
        val am = activity.getSystemService(ActivityManager::class.java)
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            // Megabytes become bytes: 1000 MB is 1,048,576,000 bytes.
            totalMem = totalMb * 1024 * 1024
            availMem = availMb * 1024 * 1024
        })
    }

    private fun blinking(ring: RingProgressView) =
        ReflectionHelpers.getField<ValueAnimator?>(ring, "blinkAnimator")?.isRunning == true

    private fun chartPoints(chart: LineChartView): List<Int> =
        ReflectionHelpers.getField<List<Any>>(chart, "series").map { ReflectionHelpers.getField<ArrayDeque<Float>>(it, "points").size }

    /** Share of the ring's pixels that are clearly red (the over-limit arc). */
    private fun redShare(ring: RingProgressView): Float {
        // The ring must be laid out; the share is red, opaque pixels over all pixels.
        val bmp = Bitmap.createBitmap(ring.width, ring.height, Bitmap.Config.ARGB_8888)
        ring.draw(Canvas(bmp))
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return px.count { Color.red(it) > 200 && Color.green(it) < 120 && Color.blue(it) < 120 && Color.alpha(it) > 200 }.toFloat() / px.size
    }

    // ── resource monitor ──

    @Test
    fun resourceMonitorShowsRingsChartDetailsAndLimitsWithTheMonitorsEngine() {
        // Read relative to the working directory; setCurrentModel makes the monitor load this
        // model at launch.
        File("stubs/models/stub_detector.onnx").copyTo(File(ModelStore.modelsDirectory, "d.onnx"), overwrite = true)
        ModelStore.saveLocalModel(LocalModel("m-d", pet().id, pet().name, 1, null, null, "pet", "d.onnx", 0L))
        ModelStore.setCurrentModel("m-d")
        launch()
        // Polls until the status text carries the loaded-model wording.
        waitUntil("model loaded") { mb.modelStatus.text.contains("检测") }
        // 970 of 1000 MB used is 97%.
        setMemory(1000, 30)
        // Level 45 of scale 50 gives 90%, and the charging status adds the lightning mark.
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))

        // The page's blink runs forever: frames must only come as the test clock advances.
        ShadowChoreographer.setPaused(true)
        mb.detailMonitorBtn.performClick()
        // Half a second lets the page open and take its first sample.
        idleFor(500)
        val v = (current() as ResourceMonitorFragment).requireView()
        val text = { id: Int -> v.findViewById<TextView>(id).text.toString() }
        val mem = v.findViewById<RingProgressView>(R.id.mem_ring)
        val fps = v.findViewById<RingProgressView>(R.id.fps_ring)
        val chart = v.findViewById<LineChartView>(R.id.line_chart)
        assertEquals("MEM", mem.label)
        assertEquals("FPS", fps.label)
        assertEquals("N/A", v.findViewById<RingProgressView>(R.id.npu_ring).centerText)

        // 97% memory: over both limits, the ring blinks and its arc turns red.
        assertTrue(mem.isError)
        assertTrue(blinking(mem))
        assertTrue("red share ${redShare(mem)}", redShare(mem) > 0.01f)
        assertEquals("970 MB / 1000 MB", text(R.id.mem_detail_value))
        assertEquals("90% \u26A1", text(R.id.battery_value))
        // The monitor handed its engine on: FPS and the inference rows read its stats.
        assertEquals("0.0", fps.centerText)
        assertTrue(text(R.id.infer_value), text(R.id.infer_value).startsWith("平均 "))
        assertTrue(text(R.id.infer_count_value).matches(Regex("\\d+")))
        // Three series, each with one sample after the first tick.
        assertEquals(listOf(1, 1, 1), chartPoints(chart))

        // 92%: blinks without the error mark; 50%: neither. One sample a second feeds the chart.
        setMemory(1000, 80)
        idleFor(1000)
        assertFalse(mem.isError)
        assertTrue(blinking(mem))
        assertTrue(redShare(mem) < 0.001f)
        setMemory(1000, 500)
        idleFor(1000)
        assertEquals("50", mem.centerText)
        assertFalse(mem.isError)
        assertFalse(blinking(mem))
        // Two one-second ticks later, each series holds three points.
        assertEquals(listOf(3, 3, 3), chartPoints(chart))

        // Close: back to the monitor, sampling stops.
        v.findViewById<View>(R.id.close_btn).performClick()
        // Two more seconds add no point, so sampling stopped when the page closed.
        idleFor(2000)
        assertTrue(current() is MonitorFragment)
        assertEquals(listOf(3, 3, 3), chartPoints(chart))
    }

    // ── inference configuration ──

    @Test
    fun inferenceConfigSavesTheLocateModeTheMonitorReads() {
        launch()
        mb.inferenceConfigBtn.performClick()
        idle()
        var v = (current() as InferenceConfigFragment).requireView()
        // The page is added over the live monitor, which must not show through it.
        assertEquals(android.graphics.PixelFormat.OPAQUE, v.background?.opacity)
        val hint = { v.findViewById<TextView>(R.id.current_mode_text).text.toString() }
        assertTrue(v.findViewById<RadioButton>(R.id.heatmap_radio).isChecked)
        assertEquals("当前配置：热力图 （已生效）", hint())

        // Choosing a row changes only the screen; the stored mode stays HEATMAP until save.
        v.findViewById<View>(R.id.sliding_option).performClick()
        assertTrue(v.findViewById<RadioButton>(R.id.sliding_radio).isChecked)
        assertFalse(v.findViewById<RadioButton>(R.id.heatmap_radio).isChecked)
        assertEquals("当前配置：滑动窗口 （未保存）", hint())
        assertEquals(InferenceConfigManager.LocateMode.HEATMAP, InferenceConfigManager.getLocateMode(activity))

        v.findViewById<View>(R.id.save_btn).performClick()
        assertEquals("已保存：滑动窗口", ShadowToast.getTextOfLatestToast())
        assertEquals("当前配置：滑动窗口 （已生效）", hint())
        // What the monitor's frame loop reads for each frame.
        assertEquals(InferenceConfigManager.LocateMode.SLIDING_WINDOW, InferenceConfigManager.getLocateMode(monitor.requireContext()))

        v.findViewById<View>(R.id.close_btn).performClick()
        idle()
        assertTrue(current() is MonitorFragment)
        mb.inferenceConfigBtn.performClick()
        idle()
        v = (current() as InferenceConfigFragment).requireView()
        // Reopening starts from storage, so the saved choice shows.
        assertTrue(v.findViewById<RadioButton>(R.id.sliding_radio).isChecked)
    }

    // ── detection events dialog (result bar) ──

    @Test
    fun resultBarOpensDetectionEventsWithFullImageDeleteClearAndClose() {
        launch()
        // Two records at 0.9 (older) and 0.8 (newer); row 0 is the newer, hence 80%.
        val recs = record(2)
        mb.resultBar.performClick()
        idle()
        // The dialog is a fragment in the monitor's child manager, under tag "detections".
        val dialogFragment = monitor.childFragmentManager.findFragmentByTag("detections") as DetectionsDialog
        val d = dialogFragment.dialog!!
        val count = { d.findViewById<TextView>(R.id.detection_count).text.toString() }
        val list = d.findViewById<RecyclerView>(R.id.detection_list)
        assertEquals("共 2 条 · 截图保留最近 50 张", count())
        val meta = rows(list)[0].findViewById<TextView>(R.id.meta).text.toString()
        assertTrue(meta, meta.endsWith("置信度 80%"))

        rows(list)[0].performClick()
        idle()
        // Clicking a row opens an image alert titled with the pet and confidence.
        assertEquals("${pet().name} · 80%", title(latestDialog()))
        latestDialog().dismiss()

        rows(list)[0].findViewById<View>(R.id.delete_btn).performClick()
        idle()
        // Row 0 is recs[0], so its snapshot must be gone and only recs[1] kept.
        confirm()
        assertEquals("共 1 条 · 截图保留最近 50 张", count())
        assertFalse(File(recs[0].snapshotPath!!).exists())
        assertEquals(listOf(recs[1].id), ModelStore.getDetections().map { it.id })

        d.findViewById<View>(R.id.clear_btn).performClick()
        idle()
        confirm()
        assertEquals("共 0 条 · 截图保留最近 50 张", count())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.empty_view).visibility)
        assertTrue(ModelStore.getDetections().isEmpty())
        // Clearing also removes files: recs[1]'s crop is gone.
        assertFalse(File(recs[1].cropPath!!).exists())

        d.findViewById<View>(R.id.close_btn).performClick()
        idle()
        assertFalse(d.isShowing)
    }

    // ── history and detail ──

    @Test
    fun historyListsRecordsOpensDetailAndDeletesOneFromEachAndClears() {
        launch()
        // Confidences 0.9, 0.8, 0.7; row 0 is the newest, at 70%.
        val recs = record(3)
        val hb = openHistory()
        assertEquals(activity.getString(R.string.history_count, 3), hb.historyCount.text.toString())
        assertEquals(pet().name, rows(hb.detectionList)[0].findViewById<TextView>(R.id.pet_name).text.toString())

        // Detail of the newest record: snapshot, pet, confidence, time and the contour text.
        val db = openDetail(hb, 0)
        assertEquals(pet().name, db.detailPetName.text.toString())
        assertEquals(activity.getString(R.string.detail_confidence) + " 70%", db.detailConfidence.text.toString())
        assertTrue(db.detailTime.text.toString(), db.detailTime.text.startsWith(activity.getString(R.string.detail_time)))
        // The format gets 4, the square contour's point count.
        assertEquals(activity.getString(R.string.detail_box_contour, 4), db.detailBoxes.text.toString())
        // The snapshot loads after the screen shows, so it is polled.
        waitUntil("snapshot shown") { db.detailImage.drawable != null }

        db.deleteBtn.performClick()
        idle()
        confirm()
        // Deleting from detail returns to the history list.
        assertTrue(current() is DetectionHistoryFragment)
        assertFalse(File(recs[0].snapshotPath!!).exists())
        assertFalse(File(recs[0].cropPath!!).exists())
        assertEquals(activity.getString(R.string.history_count, 2), hb.historyCount.text.toString())

        // Row 0 is now recs[1], the next newest.
        rows(hb.detectionList)[0].findViewById<View>(R.id.delete_btn).performClick()
        idle()
        confirm()
        // Only recs[2], the oldest at 0.9, remains.
        assertEquals(listOf(recs[2].id), ModelStore.getDetections().map { it.id })
        assertFalse(File(recs[1].snapshotPath!!).exists())
        assertEquals(activity.getString(R.string.history_count, 1), hb.historyCount.text.toString())

        hb.clearBtn.performClick()
        idle()
        confirm()
        assertTrue(ModelStore.getDetections().isEmpty())
        assertEquals(View.VISIBLE, hb.emptyView.visibility)
        assertEquals(activity.getString(R.string.history_count, 0), hb.historyCount.text.toString())

        hb.backBtn.performClick()
        idle()
        assertTrue(current() is MonitorFragment)
    }

    @Test
    fun detailDrawsADetectionBoxStoredAsLabelPercentAndPosition() {
        launch()
        // A 200×100 image, so its aspect is 2:1 when fit-centred.
        val snap = File(ModelStore.detectionsDirectory, "box.jpg")
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 90, snap.outputStream())
        // The box string gives label, percent, then x, y, width and height as percentages of the
        // image.
        ModelStore.addDetection(pet().id, pet().name, 0.88, snap.absolutePath, null, 1L, "豆豆:88%@(25,20,50,60)")
        val db = openDetail(openHistory(), 0)
        waitUntil("overlay shown") { db.boxOverlay.visibility == View.VISIBLE }
        assertEquals("豆豆  置信度 88%\n    位置 (x=25%, y=20%) 尺寸 (宽=50%, 高=60%)", db.detailBoxes.text.toString())
        // The box lies over the fit-centre picture: 25%..75% across, 20%..80% down of the image's rect.
        val w = db.boxOverlay.width.toFloat(); val h = db.boxOverlay.height.toFloat()
        // Fit-centre scale: for an overlay of 1000×400, s = min(5, 4) = 4, so the picture is
        // 800×400 with left 100 and top 0.
        val s = minOf(w / 200f, h / 100f)
        val left = (w - 200 * s) / 2; val top = (h - 100 * s) / 2
        val bmp = Bitmap.createBitmap(db.boxOverlay.width, db.boxOverlay.height, Bitmap.Config.ARGB_8888)
        db.boxOverlay.draw(Canvas(bmp))
        val inside = { x: Float, y: Float -> Color.alpha(bmp.getPixel(x.toInt(), y.toInt())) > 0 }
        // The box's left edge is at 25% across and its right edge at 75% less one pixel, inside
        // the stroke.
        assertTrue(inside(left + 200 * s * 0.25f, top + 100 * s * 0.5f))
        assertTrue(inside(left + 200 * s * 0.75f - 1, top + 100 * s * 0.5f))
        // The centre pixel is transparent, so only the outline is drawn; at 10% across the pixel
        // is outside the box.
        assertFalse(inside(left + 200 * s * 0.5f, top + 100 * s * 0.5f))
        assertFalse(inside(left + 200 * s * 0.1f, top + 100 * s * 0.5f))
    }

    @Test
    fun historyAddsRecordToATrainingDatasetWithItsBoxOnceLoggedIn() {
        launch()
        val recs = record(2)
        val hb = openHistory()

        // Without a login the data set can't be created and nothing is uploaded.
        rows(hb.detectionList)[1].findViewById<View>(R.id.train_btn).performClick()
        waitUntil("create dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("新建训练数据集", title(latestDialog()))
        confirm()
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("创建数据集失败") == true }
        // The failed create call left the stub with no dataset.
        assertTrue(server.datasets.isEmpty())

        login()
        rows(hb.detectionList)[1].findViewById<View>(R.id.train_btn).performClick()
        // The title check keeps the earlier, already closed dialog from satisfying the wait.
        waitUntil("create dialog") { latestDialog().isShowing && title(latestDialog()) == "新建训练数据集" }
        confirm()
        waitUntil("upload done") { ShadowToast.getTextOfLatestToast() == "已加入训练数据集" }
        val ds = server.datasets.single()
        assertEquals("检测历史训练集", ds.name)
        val img = server.images.single()
        assertEquals("monitor", img.sourceType)
        assertEquals(recs[1].id.toString(), img.sourceRef)
        // The saved box is the contour's bounds inside the snapshot, which was cut with 20% margin around it.
        val ann = synchronized(server.lock) { server.annotations.single() }
        assertEquals(img.id, ann.imageId)
        assertEquals(pet().name, ann.label)
        assertTrue(ann.isAuto)
        // The contour is 100 px square with 20 px of margin each side, so 140 px across: the box
        // is x = y = 20/140 ≈ 0.143, w = h = 100/140 ≈ 0.714.
        assertArrayEquals(doubleArrayOf(20 / 140.0, 20 / 140.0, 100 / 140.0, 100 / 140.0),
            doubleArrayOf(ann.bboxX, ann.bboxY, ann.bboxW, ann.bboxH), 1e-6)

        // The next record goes into the data set picked from the list.
        ShadowToast.reset()
        rows(hb.detectionList)[0].findViewById<View>(R.id.train_btn).performClick()
        waitUntil("picker") { latestDialog().isShowing && title(latestDialog()) == "选择训练数据集" }
        val lv = latestDialog().listView
        // Item 0 picks the dataset made above; the view argument comes from the adapter.
        lv.performItemClick(lv.adapter.getView(0, null, lv), 0, 0)
        waitUntil("second upload") { ShadowToast.getTextOfLatestToast() == "已加入训练数据集" }
        assertEquals(1, server.datasets.size)
        // Both images went into that one dataset.
        assertEquals(listOf(ds.id, ds.id), server.images.map { it.datasetId })
        assertEquals(recs[0].id.toString(), server.images[1].sourceRef)
        assertEquals(2, server.annotations.size)
    }

    @Test
    fun detailAddToTrainingUploadsTheCropToThePetsPhotosOnceLoggedIn() {
        launch()
        val rec = record(1).single()
        val db = openDetail(openHistory(), 0)

        db.addTrainBtn.performClick()
        idle()
        assertEquals("请先在「我的」页面登录", ShadowToast.getTextOfLatestToast())
        // The button stays enabled after the refused upload, so it can be tried again.
        assertTrue(db.addTrainBtn.isEnabled)
        assertTrue(pet().photoUrls.isEmpty())

        login()
        db.addTrainBtn.performClick()
        waitUntil("uploaded") { ShadowToast.getTextOfLatestToast() == "已加入训练数据，下次升级自动纳入" }
        assertEquals("已加入 ✓", db.addTrainBtn.text.toString())
        assertFalse(db.addTrainBtn.isEnabled)
        val url = pet().photoUrls.single()
        // A relative photo URL is resolved against the stub's base URL.
        val served = URL(if (url.startsWith("http")) url else server.url + url).readBytes()
        // The pet's photo holds exactly the record's crop bytes.
        assertArrayEquals(File(rec.cropPath!!).readBytes(), served)
    }
}
