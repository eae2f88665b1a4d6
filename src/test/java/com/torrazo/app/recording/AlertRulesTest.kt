/*
 * Feeds AlertAgent hand-built detections over one fixed frame and checks which alert types each
 * analyze call returns. Every test builds its own agent, so de-duplication starts empty. Within
 * one agent, a rule that has fired stays silent on later calls until resetDedup is called.
 * Snapshots are written under the temporary folder and checked by file name prefix and size.
 */
package com.torrazo.app.recording

import android.graphics.Bitmap
import android.graphics.PointF
import com.torrazo.app.scene.KindergartenScene
import com.torrazo.app.scene.YoloDetection
import com.torrazo.app.source.AlertAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * AlertAgent's rules on the kindergarten scene (class 0 child, 2 stranger): each rule's branch, its
 * de-duplication window and the snapshot it saves.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlertRulesTest {
    /**
     * A fresh folder per test serves as the agent's snapshot directory, so files from one test
     * never show up in another.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * All tests share this 640x360 frame, and its pixel size turns the fractional box sizes into
     * the width and height the fall rule compares.
     */
    private val frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)

    /**
     * Boxes are given as centre and size in fractions of the frame, with confidence fixed at 0.8
     * and the label taken from the scene's class list.
     */
    private fun det(cls: Int, cx: Float, cy: Float, w: Float, h: Float) =
        YoloDetection(cls, KindergartenScene.config.classNames[cls], 0.8f, cx, cy, w, h)

    private fun agent() = AlertAgent(KindergartenScene.config, "dev-1", tmp.root)

    private fun types(alerts: List<AlertAgent.CameraAlert>) = alerts.map { it.alertType }

    @Test
    fun strangerRaisesOneCriticalAlertWithSnapshotPerWindow() {
        val agent = agent()
        val heard = mutableListOf<AlertAgent.CameraAlert>()
        agent.setListener(object : AlertAgent.Listener {
            override fun onAlertGenerated(alert: AlertAgent.CameraAlert) { heard += alert }
        })
        val stranger = listOf(det(2, 0.5f, 0.5f, 0.1f, 0.4f))

        val first = agent.analyze(stranger, frame)
        assertEquals(listOf("stranger_alert"), types(first))
        assertEquals("critical", first[0].level)
        // The listener receives exactly the alerts that analyze returns, in the same order.
        assertEquals(first, heard)
        val snap = java.io.File(first[0].snapshotPath!!)
        assertTrue(snap.name.startsWith("stranger_alert_") && snap.length() > 0)

        assertEquals(emptyList<String>(), types(agent.analyze(stranger, frame)))
        assertEquals(emptyList<String>(), types(agent.analyze(listOf(det(0, 0.5f, 0.5f, 0.1f, 0.4f)), frame)))
        // Clearing the window lets the same stranger raise a new alert at once.
        agent.resetDedup()
        assertEquals(listOf("stranger_alert"), types(agent.analyze(stranger, frame)))
    }

    @Test
    fun fallNeedsFiveWideFramesInARowOfAMovingBoxAndIsDeduplicated() {
        val agent = agent()
        // A child lying down: the box is wider than tall, and it drifts from frame to frame.
        fun lying(i: Int) = listOf(det(0, 0.3f + i * 0.02f, 0.7f, 0.25f, 0.2f), det(1, 0.8f, 0.5f, 0.05f, 0.5f))
        // 0.1 x 0.5 of the frame is 64x180 pixels, taller than wide, while a lying box of 0.25 x
        // 0.2 is 160x72 pixels.
        val upright = listOf(det(0, 0.5f, 0.5f, 0.1f, 0.5f))

        repeat(4) { assertEquals(emptyList<String>(), types(agent.analyze(lying(it), frame))) }
        // Standing up again breaks the streak.
        agent.analyze(upright, frame)
        // Had the streak survived the upright frame, one of these four would already be the fifth
        // wide frame in a row and raise the alert.
        repeat(4) { assertEquals(emptyList<String>(), types(agent.analyze(lying(it), frame))) }
        val fell = agent.analyze(lying(4), frame)
        assertEquals(listOf("fall_detection"), types(fell))
        assertEquals("critical", fell[0].level)
        assertTrue(java.io.File(fell[0].snapshotPath!!).name.startsWith("fall_alert_"))

        // Upright children never count as fallen.
        val other = agent()
        repeat(8) { assertEquals(emptyList<String>(), types(other.analyze(upright, frame))) }

        // A second streak inside the window raises nothing.
        repeat(5) { assertEquals(emptyList<String>(), types(agent.analyze(lying(it), frame))) }
    }

    @Test
    fun fallRatioIsTakenInPixelsOfTheFrame() {
        // 0.3 x 0.25 of a 640x360 frame is 192x90 pixels (wide); of a square frame it is not.
        val wide = listOf(det(0, 0.5f, 0.5f, 0.3f, 0.25f))
        val a = agent()
        val square = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)
        // On the square frame the box is 108x90 pixels, a ratio of 1.2 against 192/90 ≈ 2.13 on
        // the wide frame, so five frames raise nothing here.
        repeat(5) { assertEquals(emptyList<String>(), types(a.analyze(wide, square))) }
        val b = agent()
        // Alerts from all five calls are gathered, and exactly one fall alert comes out of them.
        val alerts = (1..5).flatMap { b.analyze(wide, frame) }
        assertEquals(listOf("fall_detection"), types(alerts))
    }

    @Test
    fun zoneIntrusionOnlyWithAZoneAndOnlyForACentreInsideIt() {
        val agent = agent()
        val inside = listOf(det(0, 0.75f, 0.75f, 0.1f, 0.3f))
        // Without a zone polygon the zone rule stays silent, even for a centre that later counts
        // as inside.
        assertEquals(emptyList<String>(), types(agent.analyze(inside, frame)))

        // The polygon is given in frame fractions and covers the lower right quarter.
        agent.setZonePolygon(listOf(PointF(0.5f, 0.5f), PointF(1f, 0.5f), PointF(1f, 1f), PointF(0.5f, 1f)))
        // A centre at (0.25, 0.25) lies outside the quarter, so nothing is raised, while (0.75,
        // 0.75) below is inside.
        assertEquals(emptyList<String>(), types(agent.analyze(listOf(det(0, 0.25f, 0.25f, 0.1f, 0.3f)), frame)))
        val alerts = agent.analyze(inside, frame)
        assertEquals(listOf("zone_intrusion"), types(alerts))
        assertEquals("normal", alerts[0].level)
        assertEquals(emptyList<String>(), types(agent.analyze(inside, frame)))
    }

    @Test
    fun crowdFromTenBoxesOfTheDensityClassOncePerWindow() {
        val agent = agent()
        // Builds n class-0 boxes spaced 0.09 apart along the middle row, starting at 0.05.
        fun children(n: Int) = (0 until n).map { det(0, 0.05f + it * 0.09f, 0.5f, 0.05f, 0.3f) }
        assertEquals(emptyList<String>(), types(agent.analyze(children(9), frame)))
        // Ten boxes is the first count that raises, and the alert carries all ten detections.
        val alerts = agent.analyze(children(10), frame)
        assertEquals(listOf("crowd_density"), types(alerts))
        assertEquals("normal", alerts[0].level)
        assertEquals(10, alerts[0].detections.size)
        assertEquals(emptyList<String>(), types(agent.analyze(children(12), frame)))
    }
}
