/*
 * Plays an RTSP URL with MediaPlayer onto a Surface made from a TextureView, and keeps
 * reconnecting for as long as it is running. It can also record by copying frames from that view
 * into an RTSPSegmentRecorder. start() launches connectLoop on a main-thread scope: it prepares a
 * player on the IO dispatcher, starts it on Main, then polls until the error listener or stop()
 * clears playing, releases the player and counts down reconnectIntervalSec before retrying. The
 * running, playing and paused flags are shared by that loop, the MediaPlayer callbacks and the
 * public pause, resume and stop calls. attach() may come before or after start(), and the
 * frame-grab coroutine lives until stopRecording() or stop().
 */
package com.torrazo.app.source

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import com.torrazo.app.ota.DiagLogger

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * RTSP IPC 摄像头数据源 — 单一实现，多硬件通用。
 *
 * 不区分厂牌型号，只需输入一条 RTSP URL。
 *
 * 功能：
 *   - MediaPlayer 播放 RTSP 流到 TextureView
 *   - 断线自动重连（可配置间隔）
 *   - 暂停 / 恢复
 *   - 播放状态 + RTSP 视频尺寸检测
 *   - 从 TextureView 采集帧进行分段录制
 */
class CameraSource(
    private val url: String,
    private val reconnectIntervalSec: Int = 10
) {
    /**
     * setState invokes this synchronously on whatever thread changed the state, and the callback
     * may call stop().
     */
    interface Listener {
        fun onStateChanged(state: State, message: String? = null)
        /**
         * Called after each successful connection except the first one this instance makes.
         */
        fun onReconnected() {}
    }

    enum class State { IDLE, CONNECTING, CONNECTED, RECONNECTING, ERROR }

    private var listener: Listener? = null
    /**
     * With SupervisorJob, a failing grab coroutine does not cancel connectLoop; Main keeps player
     * start and state updates on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * running is set by start() and cleared by stop(); connectLoop and waitWhilePlaying exit once
     * it is false.
     */
    private val running = AtomicBoolean(false)
    /**
     * playing is true from a successful player start until pause, a MediaPlayer error,
     * releasePlayer or stop.
     */
    private val playing = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)

    private var currentState: State = State.IDLE
    /**
     * Not reset by stop(), so after stop() and start() the first connection also triggers
     * onReconnected.
     */
    private var isFirstConnect = true

    /** 视频分辨率（播放开始后有效） */
    var videoWidth: Int = 0; private set
    /**
     * Both stay 0 until a player starts, and are refreshed when the first video frame renders.
     */
    var videoHeight: Int = 0; private set

    fun setListener(l: Listener?) { listener = l }

    private var mediaPlayer: MediaPlayer? = null
    private var textureView: TextureView? = null
    private var surface: Surface? = null

    /** MediaPlayer 是否正在播放 */
    val isPlaying: Boolean get() = playing.get()

    /** 当前连接状态 */
    val state: State get() = currentState

    // ── 录制组件 ────────────────────────────────────────────────
    private var recorder: RTSPSegmentRecorder? = null
    private var recorderListener: RecordingListener? = null
    private var grabJob: Job? = null                         // 帧采集协程
    private var recordingOutputDir: File? = null             // 录制输出目录

    // ── Public API ─────────────────────────────────────────────────

    /** 绑定 TextureView（可在 start 之前或之后调用） */
    fun attach(view: TextureView) {
        textureView = view
        val old = surface
        // The new Surface goes to any current player before the old one is released, so the player
        // never renders to a released Surface.
        surface = Surface(view.surfaceTexture)
        mediaPlayer?.runCatching { setSurface(surface) }
        old?.release()
    }

    /** 开始连接 RTSP 流 */
    fun start() {
        // getAndSet makes a second start() while running a no-op.
        if (running.getAndSet(true)) return
        setState(State.CONNECTING)
        scope.launch { connectLoop() }
    }

    /** 停止并释放所有资源（含录制） */
    fun stop() {
        // Recording stops first, so the grab coroutine ends before the player and state are torn
        // down.
        if (recorder != null) stopRecording()
        running.set(false)
        playing.set(false)
        releasePlayer()
        setState(State.IDLE)
        // Only the running coroutines are cancelled; the scope stays usable for a later start().
        scope.coroutineContext.cancelChildren()
    }

    /** 暂停播放 */
    fun pause() {
        // paused keeps waitWhilePlaying waiting, so connectLoop keeps the player for resume().
        mediaPlayer?.runCatching { pause(); paused.set(true) }
        // Cleared even when no player exists or pause() throws.
        playing.set(false)
    }

    /** 恢复播放 */
    fun resume() {
        // Returns without effect when no player exists or it is already playing, and does nothing
        // after stop().
        val mp = mediaPlayer ?: return
        if (mp.isPlaying) return
        if (running.get()) {
            mediaPlayer?.runCatching { start() }
            paused.set(false)
            playing.set(true)
        }
    }

    // ── Recording API ───────────────────────────────────────────

    /** 录制事件监听器 */
    interface RecordingListener {
        /** 一个分段录制完成 */
        fun onSegmentReady(segment: SegmentEnded)

        /** 录制状态变化 */
        fun onRecordingStateChanged(state: RecordingState)

        /** 录制出错 */
        fun onRecordingError(message: String)
    }

    fun setRecordingListener(l: RecordingListener?) { recorderListener = l }

    /**
     * Without a recorder both properties report not recording and IDLE.
     */
    val isRecording: Boolean get() = recorder?.currentState == RecordingState.RECORDING
    val recordingState: RecordingState get() = recorder?.currentState ?: RecordingState.IDLE

    /**
     * 开始录制。
     *
     * 通过定时截取 [textureView] 当前帧作为录制源，与播放通道独立。
     * 播放时 TextureView 由 MediaPlayer 渲染；录制时通过 TextureView.getBitmap 获取 Bitmap。
     *
     * @param outputDir 录制文件输出目录
     * @param targetWidth  录制输出宽度（默认 1280）
     * @param targetHeight 录制输出高度（默认 720）
     * @param targetFps    录制帧率（默认 15）
     * @param bitrate      视频码率（默认 2Mbps）
     * @param segmentDurationSec 分段时长秒数（默认 300 = 5分钟）
     * @param listener     录制事件监听器
     */
    @JvmOverloads
    fun startRecording(
        outputDir: File,
        targetWidth: Int = 1280,
        targetHeight: Int = 720,
        targetFps: Int = 15,
        bitrate: Int = 2_000_000,
        segmentDurationSec: Int = 300,
        listener: RecordingListener? = null
    ) {
        // A second call while recording is ignored, and its parameters and listener are dropped.
        if (recorder?.currentState == RecordingState.RECORDING) {
            DiagLogger.logWarning(TAG, "已在录制中，忽略重复 startRecording")
            return
        }

        // A recorder left in another state (such as ERROR) is stopped and released, with its grab
        // job, before the new one.
        if (recorder != null) stopRecording()

        // Passing null keeps the listener set earlier via setRecordingListener.
        listener?.let { recorderListener = it }

        recordingOutputDir = outputDir
        // The adapter reads recorderListener on each callback, so a later setRecordingListener
        // redirects the events.
        recorder = RTSPSegmentRecorder(
            outputDir = outputDir.also { it.mkdirs() },
            width = targetWidth,
            height = targetHeight,
            frameRate = targetFps,
            bitrate = bitrate,
            segmentDurationSec = segmentDurationSec,
            listener = object : RecorderListener {
                override fun onSegmentCompleted(segment: SegmentEnded) {
                    recorderListener?.onSegmentReady(segment)
                }

                override fun onRecordingStateChanged(state: RecordingState) {
                    recorderListener?.onRecordingStateChanged(state)
                }

                override fun onRecordingError(message: String) {
                    recorderListener?.onRecordingError(message)
                }
            }
        ).also { it.start() }

        // 启动帧采集（从 TextureView 读取）
        startFrameGrabber(targetFps, targetWidth, targetHeight)

        // For example, the default 2_000_000 bitrate is logged as 2000kbps.
        DiagLogger.logInfo(TAG,
            "录制已启动: ${targetWidth}x${targetHeight}@${targetFps}fps, ${bitrate / 1000}kbps")
    }

    /** 停止录制 */
    fun stopRecording() {
        // The grab job is cancelled before the recorder is stopped and released.
        grabJob?.cancel()
        grabJob = null
        grabBitmap?.runCatching { if (!isRecycled) recycle() }
        grabBitmap = null
        recorder?.stop()
        recorder?.release()
        recorder = null
        DiagLogger.logInfo(TAG, "录制已停止")
    }

    /**
     * 从 TextureView 持续采集帧，按目标帧率喂给录制器。
     *
     * 采集在 Default 调度器的协程中执行；TextureView 未绑定或尺寸无效时每 10ms 重试。
     */
    private fun startFrameGrabber(targetFps: Int, captureW: Int, captureH: Int) {
        // Copying runs on Dispatchers.Default, off the main thread that drives the player.
        grabJob = scope.launch(Dispatchers.Default) {
            var bitmap: Bitmap? = null
            try {
                // The loop ends when stopRecording nulls recorder, even without cancellation.
                while (isActive && recorder != null) {
                    val tv = textureView
                    if (tv == null) {
                        delay(10)
                        continue
                    }
                    val w = tv.width
                    val h = tv.height
                    // The view is 0 x 0 before layout, so grabbing waits until it has a size.
                    if (w <= 0 || h <= 0) { delay(10); continue }

                    // 仅在尺寸变化时重建 Bitmap
                    if (bitmap == null || bitmap.width != w || bitmap.height != h) {
                        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
                        // The bitmap takes the view's own size. It is reused across frames and
                        // only reallocated when the view is resized, e.g. on rotation.
                        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    }

                    // 从 TextureView 拷贝当前帧
                    tv.getBitmap(bitmap)
                    recorder?.feedFrame(bitmap)

                    // At 15 fps this waits 1000 / 15 = 66 ms, plus copy time, so the real rate is
                    // somewhat lower. A targetFps of 0 throws ArithmeticException, which the catch
                    // below logs, ending the grab.
                    delay(1000L / targetFps)
                }
            } catch (e: Exception) {
                // Any exception ends the grab coroutine, while the recorder is left as it is.
                DiagLogger.logWarning(TAG, "frame grabber error: ${e.message}")
            } finally {
                // Also runs on cancellation, so the last bitmap is recycled however the loop
                // exits.
                bitmap?.let { if (!it.isRecycled) it.recycle() }
            }
        }
    }

    private var grabBitmap: Bitmap? = null

    // ── Internals ──────────────────────────────────────────────────

    private suspend fun connectLoop() {
        // Only the first pass connects at once; every later pass follows a drop or a failed
        // prepare.
        var isFirstAttempt = true
        while (running.get()) {
            if (!isFirstAttempt) {
                // 重连前等待
                releasePlayer()
                setState(State.RECONNECTING)
                DiagLogger.logWarning(TAG, "断线重连中: 等待 ${reconnectIntervalSec}s")
                // With the default of 10, this reports "10" down to "1" once per second; stop()
                // cancels the delay, and the running check catches a stop between ticks.
                for (i in reconnectIntervalSec downTo 1) {
                    if (!running.get()) return
                    setState(State.RECONNECTING, "${i} 秒后重连")
                    delay(1000)
                }
            }
            isFirstAttempt = false
            if (!running.get()) return

            setState(State.CONNECTING, "正在连接 $url ...")
            // prepare() blocks on the network, so it runs on IO before switching back to Main to
            // start playback.
            val prepared = withContext(Dispatchers.IO) { preparePlayer() }
            if (prepared && running.get()) {
                withContext(Dispatchers.Main) {
                    mediaPlayer?.let { mp ->
                        // 重新设置 Surface + 启动播放
                        surface?.let { s -> runCatching { mp.setSurface(s) } }
                        if (running.get()) {
                            // 启动播放并尝试获取视频分辨率
                            runCatching { mp.start(); videoWidth = mp.videoWidth; videoHeight = mp.videoHeight }
                            playing.set(true)
                            setState(State.CONNECTED)
                            if (currentState != State.IDLE) { // 状态回调中可能已调用 stop()
                                if (!isFirstConnect) listener?.onReconnected()
                                else isFirstConnect = false
                            }
                        }
                    }
                }
                // A stop() from a state callback above ends the loop before any waiting.
                if (!running.get()) return
                // 等待播放结束（断线或停止）
                waitWhilePlaying()
            } else if (running.get()) {
                // A failed prepare goes round the loop again, so the next pass waits and retries.
                DiagLogger.logWarning(TAG, "连接失败, 准备重连")
            }
        }
    }

    /**
     * 准备 MediaPlayer 并设置数据源。
     * 此阶段不需要 Surface（Surface 在 start() 之前绑定即可）。
     */
    private fun preparePlayer(): Boolean {
        return try {
            val mp = MediaPlayer()
            // Stored before setDataSource so the catch block's releasePlayer frees a half-built
            // player.
            mediaPlayer = mp
            mp.setDataSource(url)
            mp.isLooping = true
            // Returning true marks the error handled. Clearing both flags ends waitWhilePlaying
            // even while paused, so connectLoop reconnects.
            mp.setOnErrorListener { _, what, extra ->
                DiagLogger.logWarning(TAG, "MediaPlayer error what=$what extra=$extra")
                paused.set(false)
                playing.set(false)
                true
            }
            mp.setOnInfoListener { player, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    runCatching { videoWidth = player.videoWidth }
                    runCatching { videoHeight = player.videoHeight }
                }
                false
            }
            // Blocks until the stream is ready or throws; any exception yields false.
            mp.prepare()  // 同步 prepare，确保 setSurface 在 start 之前
            true
        } catch (e: Exception) {
            DiagLogger.logError(TAG, e)
            releasePlayer()
            false
        }
    }

    /** 挂起等待直到 MediaPlayer 停止播放 */
    private suspend fun waitWhilePlaying() {
        // The loop polls every 500 ms, so a drop is noticed up to half a second late. A pause
        // keeps it waiting.
        while (running.get() && (playing.get() || paused.get())) {
            delay(500)
        }
    }

    private fun releasePlayer() {
        // Release errors are swallowed, and clearing the flags lets a waiting loop move on to
        // reconnect.
        runCatching { mediaPlayer?.release() }
        mediaPlayer = null
        paused.set(false)
        playing.set(false)
    }

    private fun setState(state: State, message: String? = null) {
        // currentState is set before the callback, so a listener calling stop() leaves it at IDLE,
        // which connectLoop checks.
        currentState = state
        listener?.onStateChanged(state, message)
    }

    companion object {
        private const val TAG = "RtspSource"
    }
}
