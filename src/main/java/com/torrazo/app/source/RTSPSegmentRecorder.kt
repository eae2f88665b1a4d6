/*
 * Records bitmap frames into a series of H.264 MP4 files, starting a new file each time a segment
 * reaches its time limit. Caller threads draw each frame onto the encoder's input surface in
 * feedFrame. A background daemon thread drains the encoded output into a MediaMuxer, which it
 * creates only once the encoder reports its output format. On rotation or stop, only end-of-stream
 * is signalled. The drain thread then closes the file, reports the segment, and either opens the
 * next segment or marks the recording STOPPED. The threads share state through atomics and plain
 * fields, and start must come before feedFrame.
 */
package com.torrazo.app.source

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import com.torrazo.app.ota.DiagLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * RTSP 视频分段录制器。
 *
 * 从外部持续调用 [feedFrame] 提供 [Bitmap] 帧。
 * 内部使用 MediaCodec (H.264 + Surface 输入) + MediaMuxer 写入 MP4 文件。
 *
 * 分段策略：当单段录制时长达到 [segmentDurationSec] 秒时，
 * 结束当前段并回调 [RecorderListener.onSegmentCompleted]，然后开始新段。
 */
class RTSPSegmentRecorder(
    private val outputDir: File,
    private val width: Int = 1280,
    private val height: Int = 720,
    private val frameRate: Int = 15,
    private val bitrate: Int = 2_000_000,
    private val segmentDurationSec: Int = 300,   // 5 分钟
    private val listener: RecorderListener? = null,
) {

    private val TAG = "SegmentRecorder"

    /**
     * True from start until stop. After end-of-stream, the drain loop uses it to decide whether to
     * open another segment.
     */
    private val running = AtomicBoolean(false)
    /**
     * Frames are drawn only in RECORDING. ROTATING and STOPPING keep the drain loop alive after
     * running is cleared, so the last output still gets written.
     */
    private val state = AtomicReference(RecordingState.IDLE)
    private val ptsUs = AtomicLong(0)

    val currentState: RecordingState get() = state.get()

    // 当前段状态
    private var encoder: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    /**
     * Set only after a track is added and the muxer is started. Sample writes are skipped until
     * then.
     */
    private var muxerStarted = false
    /**
     * -1 means no track, either because the format has not yet arrived or because adding it
     * failed.
     */
    private var trackIndex = -1
    private var inputSurface: Surface? = null

    private var currentFile: File? = null
    /**
     * Grows across every segment of this recorder's life and is never reset. It becomes the
     * three-digit file suffix, e.g. 7 gives _007.
     */
    private var currentSequence = 0
    /**
     * Wall-clock start of the segment, used both for the rotation check and for the reported
     * durationSec.
     */
    private var segmentStartMs = 0L
    private var frameCount = 0

    private var canvas: Canvas? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val destRect = Rect()
    private val drainLock = Any()

    private var drainThread: Thread? = null

    /**
     * 开始录制。
     */
    fun start() {
        // A second start while recording is a no-op.
        if (!running.compareAndSet(false, true)) return
        outputDir.mkdirs()
        state.set(RecordingState.RECORDING)
        listener?.onRecordingStateChanged(RecordingState.RECORDING)
        // The encoder must exist before the drain thread runs, or the drain loop's null-encoder
        // check would end it at once.
        startSegment()
        startDrainThread()
    }

    /**
     * 从外部线程喂入帧。
     */
    fun feedFrame(bitmap: Bitmap) {
        if (state.get() != RecordingState.RECORDING) return
        // During rotation the surface is briefly null, and it stays null after a failed encoder
        // creation, so those frames are dropped.
        val surface = inputSurface ?: return

        try {
            // A codec's input surface takes hardware rendering; a software canvas may fail on it.
            val canvas = surface.lockHardwareCanvas()
            this.canvas = canvas
            canvas.drawColor(Color.BLACK)

            // 等比缩放居中
            val bmpW = bitmap.width
            val bmpH = bitmap.height
            // Fits the bitmap inside the frame while keeping its aspect ratio. For example,
            // 640x480 into 1280x720 gives scale min(2, 1.5) = 1.5, so 960x720 drawn at dx 160, dy
            // 0, with black bars from drawColor on each side.
            val scale = minOf(
                width.toFloat() / bmpW.toFloat(),
                height.toFloat() / bmpH.toFloat()
            )
            val dw = (bmpW * scale).toInt()
            val dh = (bmpH * scale).toInt()
            val dx = (width - dw) / 2
            val dy = (height - dh) / 2

            destRect.set(dx, dy, dx + dw, dy + dh)
            canvas.drawBitmap(bitmap, null, destRect, paint)
            surface.unlockCanvasAndPost(canvas)
            frameCount++

            // 检查分段时长
            val elapsed = (System.currentTimeMillis() - segmentStartMs) / 1000
            if (elapsed >= segmentDurationSec) {
                // Only signals end-of-stream; the drain thread swaps in the new encoder and file.
                rotateSegment()
            }
        } catch (e: Exception) {
            DiagLogger.logWarning(TAG, "feedFrame error: ${e.message}")
        }
    }

    /**
     * 停止录制。
     */
    fun stop() {
        if (!running.compareAndSet(true, false)) return
        state.set(RecordingState.STOPPING)
        listener?.onRecordingStateChanged(RecordingState.STOPPING)
        // Leaves STOPPING set, so the drain loop keeps draining until end-of-stream and then moves
        // to STOPPED.
        finishCurrentSegment()
    }

    fun release() {
        // Waits at most 2 s for the drain thread to finish its last segment, then frees the codec
        // and muxer whether or not it has ended.
        drainThread?.join(2000)
        releaseEncoder()
        muxer?.let {
            try { if (muxerStarted) it.stop() } catch (_: Throwable) {}
            try { it.release() } catch (_: Throwable) {}
        }
        muxer = null
        muxerStarted = false
        inputSurface = null
        canvas = null
    }

    // ── 分段管理 ────────────────────────────────────────────────

    private fun startSegment() {
        // Incremented even if the encoder then fails to be created.
        currentSequence++
        segmentStartMs = System.currentTimeMillis()
        frameCount = 0
        ptsUs.set(0)

        // 新段文件名
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        // Gives names such as record_<yyyyMMdd_HHmmss>_003.mp4, using local time at segment start.
        val fileName = "record_${ts}_${String.format(Locale.US, "%03d", currentSequence)}.mp4"
        val file = File(outputDir, fileName)
        currentFile = file

        try {
            // 创建编码器
            val format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, width, height
            ).apply {
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                // A key frame every 2 seconds.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
                setInteger(MediaFormat.KEY_CAPTURE_RATE, frameRate)
            }

            val enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            enc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The codec requires its input surface to be created after configure and before start.
            val surface = enc.createInputSurface()
            encoder = enc
            inputSurface = surface

            // MediaMuxer 在 INFO_OUTPUT_FORMAT_CHANGED 时创建
            muxerStarted = false
            trackIndex = -1
            muxer = null

            enc.start()
            DiagLogger.logInfo(TAG, "Segment $currentSequence started: ${file.name}")
        } catch (e: Exception) {
            // Encoder stays null here, so feedFrame drops frames and the drain loop exits at its
            // null check without reaching STOPPED.
            DiagLogger.logError(TAG, e)
            state.set(RecordingState.ERROR)
            listener?.onRecordingError("编码器创建失败: ${e.message}")
            listener?.onRecordingStateChanged(RecordingState.ERROR)
        }
    }

    private fun rotateSegment() {
        if (state.get() != RecordingState.RECORDING) return
        // Blocks further drawing and tells the drain loop to open a new segment after
        // end-of-stream.
        state.set(RecordingState.ROTATING)
        listener?.onRecordingStateChanged(RecordingState.ROTATING)
        finishCurrentSegment()
    }

    /**
     * signalEndOfInputStream is the surface-input way to end a stream. Errors, including a missing
     * or already released encoder, are ignored.
     */
    private fun finishCurrentSegment() {
        try {
            // 通知编码结束
            encoder?.signalEndOfInputStream()
        } catch (_: Throwable) {}
        // drain 线程会在收到 end-of-stream 后自动处理
    }

    // ── 内部 Drain 线程 ────────────────────────────────────────────

    private fun startDrainThread() {
        drainThread = Thread({
            drainLoop()
        }, "recorder-drain").apply { isDaemon = true }
        drainThread!!.start()
    }

    private fun drainLoop() {
        val bufferInfo = MediaCodec.BufferInfo()
        // Keeps looping after stop clears running while the state is STOPPING or ROTATING, so the
        // final output is still drained.
        while (running.get() || state.get() == RecordingState.ROTATING || state.get() == RecordingState.STOPPING) {
            val enc = encoder ?: break
            var isEos = false
            try {
                // Timeout is in microseconds: 10_000 µs is 10 ms.
                val outIdx = enc.dequeueOutputBuffer(bufferInfo, 10_000) // 10ms timeout
                when {
                    // Skips the end-of-stream handling below.
                    outIdx == MediaCodec.INFO_TRY_AGAIN_LATER -> continue

                    // Arrives once per encoder before any output buffer, so each segment gets its
                    // own muxer and file.
                    outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val newFormat = enc.outputFormat
                        trackIndex = addMuxerTrack(newFormat)
                        if (muxer != null) {
                            muxer!!.start()
                            muxerStarted = true
                        }
                    }

                    outIdx >= 0 -> {
                        isEos = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        // Output that arrives before the muxer has started, and empty buffers such
                        // as a bare end-of-stream, are released without being written.
                        if (muxerStarted && trackIndex >= 0 && bufferInfo.size > 0) {
                            val buf = enc.getOutputBuffer(outIdx)
                            if (buf != null) {
                                // Bounds the buffer to this sample so the muxer reads only the
                                // encoded bytes.
                                buf.position(bufferInfo.offset)
                                buf.limit(bufferInfo.offset + bufferInfo.size)
                                muxer?.writeSampleData(trackIndex, buf, bufferInfo)
                            }
                        }
                        // Every dequeued buffer must go back to the codec, or it runs out of
                        // output buffers.
                        enc.releaseOutputBuffer(outIdx, false)
                    }
                }
            } catch (e: Exception) {
                // Any codec or muxer error ends the drain thread, and the state is not moved to
                // STOPPED.
                DiagLogger.logWarning(TAG, "drain loop error: ${e.message}")
                break
            }

            if (!isEos) continue

            // 当前段录制结束，通知回调
            closeSegment()
            currentFile?.let { f ->
                listener?.onSegmentCompleted(
                    SegmentEnded(
                        file = f,
                        sequence = currentSequence,
                        durationSec = ((System.currentTimeMillis() - segmentStartMs) / 1000).toInt(),
                        width = width, height = height
                    )
                )
            }
            releaseEncoder()

            // 如果还在运行，开始新段。A stop() after the running check has left STOPPING, which ends
            // the recording here; one during startSegment may miss the new encoder, so it is ended here.
            if (running.get() && state.compareAndSet(RecordingState.ROTATING, RecordingState.RECORDING)) {
                listener?.onRecordingStateChanged(RecordingState.RECORDING)
                startSegment()
                if (!running.get()) finishCurrentSegment()
            } else {
                // Reached after stop, or whenever the state is no longer ROTATING.
                state.set(RecordingState.STOPPED)
                listener?.onRecordingStateChanged(RecordingState.STOPPED)
                return
            }
            // Clears the old buffer info before the new encoder's first dequeue.
            bufferInfo.set(0, 0, 0L, 0)
        }
    }

    /**
     * Locks on the recorder instance.
     */
    @Synchronized
    private fun addMuxerTrack(format: MediaFormat): Int {
        // Without a target file there is no track; the caller then stores -1 and never starts the
        // muxer.
        if (currentFile == null) return -1
        return try {
            muxer = MediaMuxer(currentFile!!.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer!!.addTrack(format)
        } catch (e: Exception) {
            DiagLogger.logError(TAG, e)
            listener?.onRecordingError("MediaMuxer 创建失败: ${e.message}")
            -1
        }
    }

    /**
     * stop writes the MP4 index and is valid only on a started muxer. Release follows regardless.
     */
    private fun closeSegment() {
        muxer?.let {
            try {
                if (muxerStarted) it.stop()
            } catch (e: Exception) {
                DiagLogger.logWarning(TAG, "muxer stop error: ${e.message}")
            }
            try { it.release() } catch (_: Exception) {}
        }
        muxer = null
        muxerStarted = false
        trackIndex = -1
    }

    /**
     * Each step is guarded separately, so one failure still lets the rest run and the fields end
     * up null.
     */
    private fun releaseEncoder() {
        try { encoder?.stop() } catch (_: Throwable) {}
        try { encoder?.release() } catch (_: Throwable) {}
        encoder = null
        try { inputSurface?.release() } catch (_: Throwable) {}
        inputSurface = null
        canvas = null
    }

}
