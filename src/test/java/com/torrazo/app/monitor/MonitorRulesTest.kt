/*
 * Tests, directly and without the app's screens, the rules the monitor depends on. Detector and
 * classifier models load from stubs/models and run on synthetic bitmaps. Their boxes are checked
 * as fractions of the frame, along with the thresholds and the engine's stats. nms, captureAndSave
 * and DetectStateMachine are checked on hand-built inputs whose expected results are worked out in
 * the comments.
 */
package com.torrazo.app.monitor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.torrazo.app.data.LocalModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.inference.ImagePreprocessor
import com.torrazo.app.inference.OnnxInference
import com.torrazo.app.inference.nms
import com.torrazo.app.scene.KindergartenScene
import com.torrazo.app.scene.PetScene
import com.torrazo.app.scene.YoloDetection
import com.torrazo.app.ui.monitor.DetectStateMachine
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.app.ui.monitor.captureAndSave
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules the monitor's jobs rest on: the engine's boxes, NMS and thresholds, snapshot de-duplication, the detect state machine. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MonitorRulesTest {

    /**
     * Each rect is given as left, top, right, bottom, unlike frame(), which takes a width and
     * height.
     */
    private fun picture(w: Int, h: Int, vararg rects: IntArray): Bitmap =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bmp ->
            bmp.eraseColor(Color.rgb(15, 15, 15))
            val c = Canvas(bmp)
            // White rectangles on a near-black background give the stub models their bright
            // target.
            for (r in rects) c.drawRect(r[0].toFloat(), r[1].toFloat(), r[2].toFloat(), r[3].toFloat(), Paint().apply { color = Color.WHITE })
        }

    /**
     * Builds a 640×480 image that blends horizontally from one colour to the other.
     */
    private fun gradient(from: Int, to: Int): Bitmap =
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).also { bmp ->
            Canvas(bmp).drawRect(0f, 0f, 640f, 480f, Paint().apply {
                shader = android.graphics.LinearGradient(0f, 0f, 640f, 0f, from, to, android.graphics.Shader.TileMode.CLAMP)
            })
        }

    /**
     * Letterboxes the frame and passes padX, padY and ratio on, so predictDetect can map boxes
     * back to fractions of the original frame size. A null threshold calls the overload without
     * one, so the engine's own threshold applies.
     */
    private fun detect(engine: OnnxInference, frame: Bitmap, threshold: Float? = null): List<YoloDetection> {
        val lb = ImagePreprocessor.letterbox(frame)
        val input = ImagePreprocessor.toTensor01(lb.canvas)
        return if (threshold == null) engine.predictDetect(input, lb.padX, lb.padY, lb.ratio, frame.width, frame.height)
        else engine.predictDetect(input, lb.padX, lb.padY, lb.ratio, frame.width, frame.height, threshold)
    }

    @Test
    fun detectorBoxesAreFrameFractionsAboveTheThresholdAndClassifierIsRejected() {
        val engine = OnnxInference.loadAndValidate(File("stubs/models/stub_detector.onnx"), PetScene.config)
        try {
            assertTrue(engine.isDetectionModel())
            assertFalse(engine.isNpuActive)
            // 1280×720 letterboxes with ratio 0.5 and padY 140; the box maps back to the frame's rectangle.
            val d = detect(engine, picture(1280, 720, intArrayOf(800, 100, 1000, 400))).single()
            assertEquals(0, d.classIndex)
            assertEquals("自家宠物", d.label)
            assertEquals(0.95f, d.confidence, 0.001f)
            assertEquals(900f / 1280, d.cx, 0.01f)
            assertEquals(250f / 720, d.cy, 0.01f)
            assertEquals(200f / 1280, d.w, 0.01f)
            assertEquals(300f / 720, d.h, 0.01f)
            // A dark frame gives nothing; a tiny spot scores below the scene's detect threshold (0.60)
            // but passes an explicit lower one.
            assertTrue(detect(engine, picture(640, 480)).isEmpty())
            val spot = picture(640, 480, intArrayOf(100, 100, 130, 130))
            assertTrue(detect(engine, spot).isEmpty())
            assertEquals(1, detect(engine, spot, 0.2f).size)
            // Four detect calls ran on this engine (the 1280×720 frame, the dark frame, and the
            // spot twice), so inferCount is 4.
            val report = engine.stats.report
            assertEquals(4L, report.inferCount)
            assertTrue(report.maxLatencyMs >= report.avgLatencyMs && report.fpsNow > 0f)
        } finally {
            // Closes the engine even when an assertion fails.
            engine.close()
        }

        val classifier = OnnxInference.loadAndValidate(File("stubs/models/stub_classifier.onnx"))
        try {
            assertFalse(classifier.isDetectionModel())
            // The classifier takes a cropResize'd picture through toTensor, not the letterbox path
            // the detector uses.
            val bright = ImagePreprocessor.cropResize(picture(640, 480, intArrayOf(200, 120, 440, 360)))
            val r = classifier.predict(ImagePreprocessor.toTensor(bright))
            assertEquals(0, r.targetIndex)
            assertTrue(r.targetProb > 0.9f)
            assertEquals(1f, r.classProbabilities.sum(), 1e-4f)
            try {
                // A detection call on a classification model must throw IllegalStateException.
                classifier.predictDetect(FloatArray(3 * 640 * 640), 0, 0, 1f, 640, 640, 0.9f)
                fail("a classification model must not detect")
            } catch (_: IllegalStateException) {
            }
        } finally {
            classifier.close()
        }

        // Text that is not a model must make loadAndValidate throw IllegalArgumentException.
        val junk = File.createTempFile("junk", ".onnx").apply { writeText("not a model") }
        try {
            OnnxInference.loadAndValidate(junk)
            fail("an unreadable model must not load")
        } catch (_: IllegalArgumentException) {
        }
    }

    @Test
    fun nmsKeepsHighestPerOverlapAndClassUpToTheBoxLimit() {
        fun det(cls: Int, conf: Float, cx: Float) = YoloDetection(cls, "c$cls", conf, cx, 0.5f, 0.2f, 0.2f)
        val a = det(0, 0.7f, 0.30f)
        val overlapping = det(0, 0.9f, 0.32f)      // IoU with a ≈ 0.82
        val otherClass = det(1, 0.8f, 0.31f)        // same place, other class: kept
        val apart = det(0, 0.6f, 0.80f)
        // a overlaps the stronger box of the same class (0.82 > 0.45), so a is dropped. The rest
        // come back by falling confidence: 0.9, 0.8, 0.6.
        val kept = nms(listOf(a, overlapping, otherClass, apart), 0.45f, 10)
        assertEquals(listOf(overlapping, otherClass, apart), kept)
        // A limit of 2 cuts the list after the two highest boxes.
        assertEquals(listOf(overlapping, otherClass), nms(listOf(a, overlapping, otherClass, apart), 0.45f, 2))
        // Above the IoU threshold both stay.
        assertEquals(2, nms(listOf(a, overlapping), 0.9f, 10).size)
        assertEquals(20, KindergartenScene.config.maxBoxes)
        assertEquals(0.45f, PetScene.config.iouThreshold)
    }

    @Test
    fun snapshotsDropNearDuplicatesAndKeepTheBox() = runBlocking {
        // The detection records are shared, so they are cleared before counting.
        ModelStore.clearDetections()
        val fragment = MonitorFragment.newInstance("pet")
        val model = LocalModel("m1", "pet-1", "小白", 1, null, null, "pet", "m1.onnx", 0L)
        val square = listOf(floatArrayOf(50f, 50f), floatArrayOf(150f, 50f), floatArrayOf(150f, 150f), floatArrayOf(50f, 150f))
        // dHash compares neighbours left to right: a falling gradient sets every bit, a rising one none.
        val scene = gradient(Color.WHITE, Color.BLACK)

        // Each call gets its own mutable copy of the same picture.
        captureAndSave(square, scene.copy(Bitmap.Config.ARGB_8888, true), fragment, model, 0.91f)
        captureAndSave(square, scene.copy(Bitmap.Config.ARGB_8888, true), fragment, model, 0.93f)
        // The second, identical picture is dropped as a near-duplicate, so its 0.93 never appears
        // in the records.
        assertEquals(1, ModelStore.getDetections().size)

        val other = gradient(Color.BLACK, Color.WHITE)
        // The reversed gradient hashes differently, so it is saved.
        captureAndSave(square, other, fragment, model, 0.88f)
        val records = ModelStore.getDetections()
        assertEquals(2, records.size)
        // Confidences are rounded to two places before comparison, which absorbs float-to-double
        // noise.
        assertEquals(setOf(0.91, 0.88), records.map { Math.round(it.confidence * 100) / 100.0 }.toSet())
        // Both records used the same square, so the first record's JSON box shows that the corners
        // are kept in order.
        assertEquals("[[50,50],[150,50],[150,150],[50,150]]", records.first().box)
        assertTrue(records.toString(), records.all { r -> listOf(r.snapshotPath, r.cropPath).all { it != null && File(it).exists() } })
    }

    @Test
    fun stateMachineFiresOnceEveryConfirmRunAndResetsOnAMiss() {
        val sm = DetectStateMachine(3)
        // With a run of 3, every third hit in a row fires and then the count restarts, so hits 3
        // and 6 return true.
        assertEquals(listOf(false, false, true, false, false, true), List(6) { sm.feed(0.8f, 0.65f) })
        // The seventh hit only starts a new run.
        assertFalse(sm.feed(0.8f, 0.65f))
        assertFalse(sm.feed(0.5f, 0.65f))           // a miss clears the run
        // A score equal to the threshold counts as a hit.
        assertEquals(listOf(false, false, true), List(3) { sm.feed(0.65f, 0.65f) })
        // reset drops the partial run, so three more hits are needed before it fires.
        sm.feed(0.9f, 0.65f); sm.reset()
        assertEquals(listOf(false, false, true), List(3) { sm.feed(0.9f, 0.65f) })
    }
}
