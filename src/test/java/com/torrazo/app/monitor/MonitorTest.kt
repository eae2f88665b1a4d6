package com.torrazo.app.monitor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.LocalModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentMonitorBinding
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.stub.StubServer
import com.torrazo.stub.robolectric.ShadowFrameSource
import com.torrazo.stub.robolectric.ShadowFrameTextureView
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * The monitor tab from the app's start: a picked video runs through the scene's model (detection or
 * classification), the result bar, FPS and overlay show it, and a snapshot is recorded; with no model the
 * status says so.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp", shadows = [ShadowFrameSource::class, ShadowFrameTextureView::class])
class MonitorTest : MonitorFixture() {

    /** Launches the app (monitor is the default tab), switches to video, picks a clip and presses play. */
    private fun startVideo(): Pair<MainActivity, FragmentMonitorBinding> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val monitor = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MonitorFragment
        val b = FragmentMonitorBinding.bind(monitor.requireView())
        b.modeVideoBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, b.videoControls.visibility)

        val clip = File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        b.videoPickBtn.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        waitUntil("video prepared") { b.videoPlayBtn.isEnabled }
        assertEquals("clip.mp4", b.videoName.text.toString())
        assertTrue(b.videoInfoBadge.text.toString(), b.videoInfoBadge.text.startsWith("640×480"))
        b.videoPlayBtn.performClick()
        assertEquals(activity.getString(R.string.monitor_video_pause), b.videoPlayBtn.text.toString())
        return activity to b
    }

    @Suppress("UNCHECKED_CAST")
    private fun overlayContour(b: FragmentMonitorBinding): List<FloatArray>? =
        ReflectionHelpers.getField<List<FloatArray>?>(b.petOverlay, "contour")

    @Test
    fun pickedVideoWithBrightObjectShowsDetectionOverlayFpsAndSavesSnapshot() {
        installModel("stub_detector.onnx")
        // The object moves between frames, so the near-duplicate check lets more than one snapshot through.
        ShadowFrameSource.frames = listOf(frame(200, 120, 160, 120), frame(220, 130, 160, 120), frame(40, 300, 200, 140))
        val (_, b) = startVideo()

        waitUntil("model loaded") { b.modelStatus.text.contains("小白") && b.modelStatus.text.contains("检测") }
        waitUntil("a detection") { b.detectionText.text.startsWith("识别到") }
        assertEquals("识别到「自家宠物」 置信度 95%", b.detectionText.text.toString())
        assertEquals("95%", b.confidenceText.text.toString())
        assertTrue(b.fpsText.text.toString(), Regex("""FPS \d+\.\d""").matches(b.fpsText.text))

        // The overlay draws a quad around the bright rectangle, in the overlay's fit-center mapping of the frame.
        val quad = overlayContour(b)
        assertNotNull(quad)
        assertEquals(4, quad!!.size)
        val ow = b.petOverlay.width.toFloat(); val oh = b.petOverlay.height.toFloat()
        assertTrue(ow > 0 && oh > 0)
        val s = minOf(ow / 640f, oh / 480f)
        val ox = (ow - 640 * s) / 2; val oy = (oh - 480 * s) / 2
        val boxes = listOf(floatArrayOf(200f, 120f, 360f, 240f), floatArrayOf(220f, 130f, 380f, 250f), floatArrayOf(40f, 300f, 240f, 440f))
        assertTrue("overlay ${quad.map { it.toList() }}", boxes.any { r ->
            kotlin.math.abs(quad[0][0] - (ox + r[0] * s)) < 3 && kotlin.math.abs(quad[0][1] - (oy + r[1] * s)) < 3 &&
                kotlin.math.abs(quad[2][0] - (ox + r[2] * s)) < 3 && kotlin.math.abs(quad[2][1] - (oy + r[3] * s)) < 3
        })

        // Three confirming frames fire the state machine; the snapshot and its crop land in the records.
        waitUntil("a snapshot") { ModelStore.getDetections().isNotEmpty() }
        val rec = ModelStore.getDetections().first()
        assertEquals("pet-1", rec.petId)
        assertEquals("小白", rec.petName)
        assertEquals(0.95, rec.confidence, 0.01)
        assertTrue(File(rec.snapshotPath!!).length() > 0)
        assertTrue(File(rec.cropPath!!).length() > 0)
        assertEquals(4, JSONArray(rec.box).length())
    }

    @Test
    fun classificationModelNamesTargetAndOutlinesIt() {
        installModel("stub_classifier.onnx")
        ShadowFrameSource.frames = listOf(frame(240, 160, 160, 160))
        val (_, b) = startVideo()

        waitUntil("model loaded") { b.modelStatus.text.contains("分类") }
        waitUntil("a classification") { b.detectionText.text.startsWith("识别到") }
        assertTrue(b.detectionText.text.toString(), Regex("识别到「自家宠物」 置信度 9\\d%").matches(b.detectionText.text))
        assertEquals("自家宠物", b.detectionLabel.text.toString())
        // The heatmap outline covers the bright square and leaves the frame's edges out.
        val contour = overlayContour(b)
        assertNotNull(contour)
        assertTrue(contour!!.size >= 4)
        waitUntil("a snapshot") { ModelStore.getDetections().isNotEmpty() }
        val box = JSONArray(ModelStore.getDetections().first().box)
        val xs = (0 until box.length()).map { box.getJSONArray(it).getDouble(0) }
        assertTrue("outline $box", xs.min() > 0.0 && xs.max() < 224.0)
        // FPS counts frames: the outline's extra runs of the model on each frame are not frames.
        val fps = b.fpsText.text.removePrefix("FPS ").toString().toFloat()
        val grabbed = ReflectionHelpers.getStaticField<java.util.concurrent.atomic.AtomicInteger>(ShadowFrameSource::class.java, "next").get()
        assertTrue("FPS $fps from $grabbed frames", fps > 0f && fps * 2 <= grabbed)
    }

    @Test
    fun resourcePanelDetectionModeAndSideScreensGetTheEngine() {
        installModel("stub_detector.onnx")
        ShadowFrameSource.frames = listOf(frame(200, 120, 160, 120))
        val (activity, b) = startVideo()
        waitUntil("model loaded") { b.modelStatus.text.contains("检测") }

        // As on a device without root: the host here is root, and reading each absent NPU file through su is slow.
        ReflectionHelpers.setStaticField(com.torrazo.app.inference.ResourceMonitor::class.java, "suChecked", true)
        b.resourceToggleBtn.performClick()
        assertEquals(View.VISIBLE, b.resourcePanel.visibility)
        waitUntil("resource sample") { b.memText.text.startsWith("内存") }
        assertTrue(b.cpuText.text.toString(), Regex("""CPU \d+%""").matches(b.cpuText.text))
        assertEquals("NPU 未启用", b.npuStatus.text.toString())
        b.resourceToggleBtn.performClick()
        assertEquals(View.GONE, b.resourcePanel.visibility)

        // The detection-mode dialog marks the current mode, and a choice is kept.
        b.detectionModeBtn.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        fun <T : View> v(id: Int): T = dialog.findViewById(id)
        assertEquals("当前：自动", v<android.widget.TextView>(R.id.current_mode_text).text.toString())
        assertEquals("加速：CPU", v<android.widget.TextView>(R.id.accel_text).text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.dot_auto).visibility)
        v<View>(R.id.opt_accurate).performClick()
        assertEquals("精准", b.detectionModeBtn.text.toString())

        // The side screens open over the monitor with the running engine handed on.
        b.detailMonitorBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val top = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(top is com.torrazo.app.ui.monitor.ResourceMonitorFragment)
        assertNotNull(com.torrazo.app.ui.monitor.ResourceMonitorFragment.inferenceRef)
        activity.supportFragmentManager.popBackStackImmediate()
        b.historyButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
            is com.torrazo.app.ui.history.DetectionHistoryFragment)
    }

    @Test
    fun withoutModelStatusSaysSoAndNothingRuns() {
        ShadowFrameSource.frames = listOf(frame(200, 120, 160, 120))
        val (activity, b) = startVideo()
        assertEquals(activity.getString(R.string.monitor_no_model), b.modelStatus.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("FPS --", b.fpsText.text.toString())
        assertTrue(ModelStore.getDetections().isEmpty())

        // A video that can't be copied is played from its Uri, after a toast.
        b.videoPickBtn.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nowhere/lost.mp4")))
        waitUntil("copy failure") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == activity.getString(R.string.monitor_video_copy_fail) }
        assertEquals("lost.mp4", b.videoName.text.toString())
        waitUntil("fallback prepared") { b.videoPlayBtn.isEnabled }
    }
}

/** The monitor tests' fixture: a fresh stub server and detection list, and the launched app closed after each test. */
abstract class MonitorFixture {

    protected lateinit var server: StubServer
    protected var controller: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        ModelStore.clearDetections()
        server = StubServer().start()
        ServerConfig.serverUrl = server.url
    }

    @After
    fun tearDown() {
        // Ends the frame loop and lets a snapshot still being written finish before the next test.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        server.stop()
    }

    /** Installs a model of stubs/models/ for the pet scene and makes it the current one. */
    protected fun installModel(file: String) {
        File("stubs/models/$file").copyTo(File(ModelStore.modelsDirectory, file), overwrite = true)
        ModelStore.saveLocalModel(LocalModel("m-$file", "pet-1", "小白", 1, null, null, "pet", file, 0L))
        ModelStore.setCurrentModel("m-$file")
    }
}

/** 640×480 dark frame with a white rectangle at (left, top) of size w×h (none when w is 0). */
internal fun frame(left: Int, top: Int, w: Int, h: Int): Bitmap =
    Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).also {
        it.eraseColor(Color.rgb(20, 30, 40))
        Canvas(it).drawRect(left.toFloat(), top.toFloat(), (left + w).toFloat(), (top + h).toFloat(),
            Paint().apply { color = Color.WHITE })
    }

/** Runs the main looper in 50 ms steps until [cond] holds (bounded), for work on the frame and IO threads. */
internal fun waitUntil(what: String, timeoutMs: Long = 20_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
