package com.torrazo.app.recording

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.LocalModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentMonitorBinding
import com.torrazo.app.source.CameraSource
import com.torrazo.app.monitor.frame
import com.torrazo.app.monitor.waitUntil
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.app.ui.monitor.RecordingPlaybackActivity
import com.torrazo.stub.StubServer
import com.torrazo.stub.media.SegmentFile
import com.torrazo.stub.media.ShadowSegmentCodec
import com.torrazo.stub.media.ShadowSegmentMuxer
import com.torrazo.stub.media.ShadowSegmentVideoView
import com.torrazo.stub.robolectric.ShadowFrameSource
import com.torrazo.stub.robolectric.ShadowFrameTextureView
import java.io.DataOutputStream
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Cloud recording from the app's start, on the kindergarten scene with the device's RTSP camera: recording on the
 * monitor tab leaves a session with its uploaded segments on the stub server, a failed upload is queued and sent
 * again, the playback screen lists and plays the segment, and an alert raised by the frames reaches the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowFrameSource::class, ShadowFrameTextureView::class, ShadowSegmentCodec::class,
    ShadowSegmentMuxer::class, ShadowSegmentVideoView::class])
class RecordingTest {

    private lateinit var server: StubServer
    private lateinit var deviceId: String

    @Before
    fun setUp() = runBlocking {
        server = StubServer().start()
        ServerConfig.serverUrl = server.url
        val token = ApiClient.login("demo", "demo123")
        ModelStore.saveAuth(token, "demo")
        deviceId = ApiClient.registerDevice(token, "test", "android", "kindergarten").id
        ModelStore.setDeviceId(deviceId)
        ApiClient.updateDeviceCamera(deviceId, "rtsp", "rtsp://camera.test/live", null, null).getOrThrow()
        ModelStore.saveSceneId("kindergarten")
        // A dark picture with a wide bright bar, moving a little from frame to frame.
        ShadowFrameSource.frames = (0 until 4).map { frame(160 + it * 8, 300, 320, 80) }
        ShadowFrameSource.frameIntervalMs = 66
    }

    @After
    fun tearDown() = server.stop()

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Keeps the main looper going for [ms] of real time (the frame grabber runs on real time). */
    private fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
    }

    private fun <T> locked(block: () -> T): T = synchronized(server.lock) { block() }

    /** Starts the app on the monitor tab and waits for the RTSP camera to play into the video view. */
    private fun openMonitor(): Pair<MainActivity, FragmentMonitorBinding> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val monitor = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MonitorFragment
        val b = FragmentMonitorBinding.bind(monitor.requireView())
        waitUntil("RTSP camera connected") {
            b.recordingButton.visibility == View.VISIBLE && b.videoInfoBadge.text.toString() == "CONNECTED"
        }
        // On a device the TextureView's surface appears once the view is drawn; Robolectric draws none.
        val tv = b.videoView
        tv.setSurfaceTexture(SurfaceTexture(0))
        tv.surfaceTextureListener!!.onSurfaceTextureAvailable(tv.surfaceTexture!!, tv.width, tv.height)
        return activity to b
    }

    private fun startRecording(b: FragmentMonitorBinding) {
        b.recordingButton.performClick()
        waitUntil("recording started") { b.recordingButton.isEnabled && b.recordingButton.contentDescription == "停止录制" }
        assertEquals(View.VISIBLE, b.recordingStatus.visibility)
        assertTrue(b.recordingStatus.text.toString(), Regex("● \\d\\d:\\d\\d").matches(b.recordingStatus.text))
    }

    private fun stopRecording(b: FragmentMonitorBinding) {
        ShadowToast.reset()
        b.recordingButton.performClick()
        waitUntil("recording stopped") { ShadowToast.getTextOfLatestToast() == "录制已停止" }
        assertEquals("开始录制", b.recordingButton.contentDescription)
        assertEquals(View.GONE, b.recordingStatus.visibility)
    }

    @Test
    fun recordingOnTheMonitorTabUploadsItsSegmentAndPlaybackPlaysIt() {
        val (activity, b) = openMonitor()
        startRecording(b)
        val session = locked { server.sessions.single() }
        assertEquals(deviceId, session.deviceId)
        assertEquals("recording", session.status)
        runFor(1100)
        stopRecording(b)

        waitUntil("segment uploaded") { locked { server.segments.size == 1 && session.status == "completed" } }
        val seg = locked { server.segments.single() }
        assertEquals(session.id, seg.sessionId)
        assertEquals(1, seg.sequence)
        assertEquals(1280 to 720, seg.width to seg.height)
        val recorded = SegmentFile.read(seg.file)
        assertTrue("frames: ${recorded.frames.size}", recorded.frames.size >= 5)
        assertEquals(1280 to 720, recorded.width to recorded.height)
        // The uploaded file is removed from the device and nothing is left to retry.
        waitUntil("local segment deleted") { File(activity.filesDir, "recordings").listFiles().isNullOrEmpty() }
        assertTrue(ModelStore.getPendingUploads().isEmpty())

        // Workspace → 录像回放 lists the session; expanding it shows the segment; tapping that plays it.
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        nav.selectedItemId = R.id.nav_workspace
        idle()
        activity.findViewById<View>(R.id.entry_playback).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RecordingPlaybackActivity::class.java.name, intent.component!!.className)
        val playbackController = Robolectric.buildActivity(RecordingPlaybackActivity::class.java, intent).setup()
        val playback = playbackController.get()
        val list = playback.findViewById<RecyclerView>(R.id.session_list)
        waitUntil("sessions listed") { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("会话 ${session.id.take(8)}...", row.findViewById<TextView>(R.id.session_title).text.toString())
        assertEquals("1 段", row.findViewById<TextView>(R.id.session_segment_count).text.toString())
        row.performClick()
        val segmentRow = { (list.getChildAt(0).findViewById<ViewGroup>(R.id.segment_container).getChildAt(0)) }
        waitUntil("segments shown") { segmentRow()?.findViewById<TextView>(R.id.seq_text) != null }
        assertEquals("分段 1", segmentRow().findViewById<TextView>(R.id.seq_text).text.toString())
        assertEquals("1280x720", segmentRow().findViewById<TextView>(R.id.res_text).text.toString())
        segmentRow().performClick()

        val video = playback.findViewById<VideoView>(R.id.video_view)
        waitUntil("segment playing") { video.isPlaying }
        val cached = File(playback.cacheDir, "recording_cache").listFiles()!!.single()
        assertTrue(cached.name.startsWith("${session.id}_1_"))
        assertTrue(cached.readBytes().contentEquals(seg.file.readBytes()))
        assertEquals(cached.absolutePath, Shadow.extract<ShadowSegmentVideoView>(video).videoPath)
        assertEquals(View.VISIBLE, playback.findViewById<View>(R.id.player_panel).visibility)
        assertEquals("本地", playback.findViewById<TextView>(R.id.cache_status).text.toString())
        val total = recorded.durationMs / 1000
        assertEquals("%02d:%02d".format(total / 60, total % 60), playback.findViewById<TextView>(R.id.total_time).text.toString())
        playback.findViewById<View>(R.id.play_pause_btn).performClick()
        assertFalse(video.isPlaying)
        playback.findViewById<View>(R.id.play_pause_btn).performClick()
        assertTrue(video.isPlaying)
        // A 40-minute recording (its one frame at the end, played from the cache): dragging to 90% seeks to 36:00.
        DataOutputStream(cached.outputStream()).use {
            SegmentFile.writeHeader(it, 1280, 720, 1)
            SegmentFile.writeFrame(it, 2_399_000_000L, 1, ByteArray(1))
        }
        segmentRow().performClick()
        waitUntil("long segment prepared") { video.duration == 2_400_000 }
        val seek = playback.findViewById<SeekBar>(R.id.seek_bar)
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 900, true)
        assertEquals(2_160_000, video.currentPosition)

        // The cache dialog counts the cached segment and clears it; refresh lists the session again.
        val toolbar = playback.findViewById<MaterialToolbar>(R.id.toolbar)
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_cache, 0))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("缓存视频: 1 个\n占用空间: "))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("cache cleared") { ShadowToast.getTextOfLatestToast() == "缓存已清除" }
        assertTrue(File(playback.cacheDir, "recording_cache").listFiles()!!.isEmpty())
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_refresh, 0))
        waitUntil("sessions listed again") { list.childCount == 1 && list.getChildAt(0).findViewById<ViewGroup>(R.id.segment_container).childCount == 0 }

        // Leaving while a refresh is on its way: its answer must not reach the released screen.
        val crashes = mutableListOf<String>()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> crashes += "${t.name}: $e" }
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_refresh, 0))
        playbackController.pause().stop().destroy()
        runFor(500)
        Thread.setDefaultUncaughtExceptionHandler(appHandler)
        assertEquals(listOf<String>(), crashes)
    }

    @Test
    fun aFailedUploadIsQueuedAndSentWithTheNextStop() {
        val (activity, b) = openMonitor()
        startRecording(b)
        val first = locked { server.sessions.single() }
        runFor(1100)
        // The server is out of reach when the segment is finished.
        val gone = StubServer().start().also { it.stop() }
        ServerConfig.serverUrl = gone.url
        stopRecording(b)
        waitUntil("upload queued") { ModelStore.getPendingUploads().size == 1 }
        val pending = ModelStore.getPendingUploads().single()
        assertEquals(first.id to 1, pending.sessionId to pending.sequence)
        assertTrue(File(pending.filePath).length() > 0)
        assertTrue(locked { server.segments.isEmpty() })
        // Without the server no session can be made: the button comes back for another try.
        ShadowToast.reset()
        b.recordingButton.performClick()
        waitUntil("session refused") { ShadowToast.getTextOfLatestToast()?.startsWith("创建录制会话失败") == true }
        assertTrue(b.recordingButton.isEnabled)
        assertEquals(View.GONE, b.recordingStatus.visibility)

        ServerConfig.serverUrl = server.url
        startRecording(b)
        val second = locked { server.sessions.single { it.id != first.id } }
        stopRecording(b)
        waitUntil("queued upload sent") {
            ModelStore.getPendingUploads().isEmpty() && locked { server.segments.size == 2 }
        }
        assertEquals(setOf(first.id, second.id), locked { server.segments.map { it.sessionId }.toSet() })
        assertTrue(SegmentFile.read(locked { server.segments.single { it.sessionId == first.id } }.file).frames.isNotEmpty())
        assertFalse(File(pending.filePath).exists())
        waitUntil("local segments deleted") { File(activity.filesDir, "recordings").listFiles().isNullOrEmpty() }
    }

    @Test
    fun rtspSourceResumesAfterPauseAndStartsAgainAfterStop() {
        val source = CameraSource("rtsp://camera.test/live")
        source.start()
        waitUntil("connected") { source.state == CameraSource.State.CONNECTED && source.isPlaying }
        // A pause keeps the player: no reconnect follows, and resume plays on.
        source.pause()
        idle(1200)
        assertFalse(source.isPlaying)
        assertEquals(CameraSource.State.CONNECTED, source.state)
        source.resume()
        assertTrue(source.isPlaying)
        // Stopped, the same source connects again on the next start.
        source.stop()
        assertEquals(CameraSource.State.IDLE, source.state)
        source.start()
        waitUntil("connected again") { source.state == CameraSource.State.CONNECTED && source.isPlaying }
        source.stop()
    }

    @Test
    fun aFallSeenInTheCameraFramesReachesTheServersAlerts() {
        File("stubs/models/stub_detector.onnx").copyTo(File(ModelStore.modelsDirectory, "stub_detector.onnx"), overwrite = true)
        ModelStore.saveLocalModel(LocalModel("m-det", "kindergarten", "幼儿园", 1, null, null, "kindergarten", "stub_detector.onnx", 0L))
        ModelStore.setCurrentModel("m-det")
        val (activity, b) = openMonitor()

        waitUntil("alert reported") { locked { server.alerts.isNotEmpty() } }
        val alert = locked { server.alerts.single() }
        assertEquals(deviceId, alert.deviceId)
        assertEquals("fall_detection" to "critical", alert.alertType to alert.alertLevel)
        assertTrue(alert.message, alert.message.contains("疑似跌倒"))
        // Its snapshot went up first as a detection event, whose URL the alert carries.
        val event = locked { server.detectionEvents.single() }
        assertEquals(event.snapshotUrl, alert.snapshotUrl)
        assertTrue(File(activity.filesDir, "alerts").listFiles()!!.single().name.startsWith("fall_alert_"))
        // The same fall goes on in the next frames; within the window it is not reported again.
        runFor(1500)
        assertEquals(1, locked { server.alerts.size })
        assertTrue(b.detectionText.text.isNotEmpty())
    }
}
