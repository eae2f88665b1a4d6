/*
 * Records about 2.3 seconds of a red bitmap through RTSPSegmentRecorder, then checks the segments
 * and states its listener reported. With the codec and muxer shadowed, each segment file is read
 * back through SegmentFile, so frame content and size can be checked directly.
 */
package com.torrazo.app.recording

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.torrazo.app.source.RTSPSegmentRecorder
import com.torrazo.app.source.RecorderListener
import com.torrazo.app.source.RecordingState
import com.torrazo.app.source.SegmentEnded
import com.torrazo.stub.media.SegmentFile
import com.torrazo.stub.media.ShadowSegmentCodec
import com.torrazo.stub.media.ShadowSegmentMuxer
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** RTSPSegmentRecorder's segmenting: a new file every segmentDurationSec, the last one closed on stop. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowSegmentCodec::class, ShadowSegmentMuxer::class])
class SegmentRecorderTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun rotatesEverySegmentDurationAndClosesTheLastSegmentOnStop() {
        // Thread-safe lists let callbacks append from whatever thread the recorder uses while the
        // test reads them afterwards.
        val segments = CopyOnWriteArrayList<SegmentEnded>()
        val states = CopyOnWriteArrayList<RecordingState>()
        val recorder = RTSPSegmentRecorder(tmp.root, 320, 240, 10, 500_000, 1, object : RecorderListener {
            override fun onSegmentCompleted(segment: SegmentEnded) { segments += segment }
            override fun onRecordingStateChanged(state: RecordingState) { states += state }
            // Any recorder error fails the test at once.
            override fun onRecordingError(message: String) = throw AssertionError(message)
        })
        // The frame is half the segment size, so a frame that passes the checks below must have
        // been scaled up.
        val frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

        recorder.start()
        val end = System.currentTimeMillis() + 2300
        while (System.currentTimeMillis() < end) { recorder.feedFrame(frame); Thread.sleep(50) }
        // Stopping closes the third, partly filled segment and reports it.
        recorder.stop()
        recorder.release()

        assertEquals(listOf(1, 2, 3), segments.map { it.sequence })
        assertEquals(3, segments.map { it.file.name }.toSet().size)
        // Names carry a date, a time and the sequence, here 001 to 003.
        assertTrue(segments.all { it.file.name.matches(Regex("record_\\d{8}_\\d{6}_00${it.sequence}\\.mp4")) })
        // Only the first two ran to a full rotation; the last ends wherever stop cut it.
        assertTrue(segments.take(2).all { it.durationSec >= 1 })
        for (s in segments) {
            val f = SegmentFile.read(s.file)
            assertTrue("${s.file.name}: ${f.frames.size} frames", f.frames.isNotEmpty())
            assertEquals(320 to 240, s.width to s.height)
            // The frame is scaled to fill the segment's size.
            val pic = BitmapFactory.decodeByteArray(f.frames[0].bytes, 0, f.frames[0].bytes.size)
            assertEquals(320 to 240, pic.width to pic.height)
            // The centre of the 320x240 picture must still be strongly red after scaling and
            // encoding.
            val c = pic.getPixel(160, 120)
            assertTrue(Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60)
        }
        assertEquals(RecordingState.RECORDING, states.first())
        // Rotation shows up as its own state between segments.
        assertTrue(RecordingState.ROTATING in states)
        assertEquals(RecordingState.STOPPED, states.last())
        assertEquals(RecordingState.STOPPED, recorder.currentState)
    }
}
