// Stand-in for the H.264 encoder under Robolectric: a shadow of android.media.MediaCodec (install it with
// @Config(shadows = [ShadowSegmentCodec::class, ShadowSegmentMuxer::class])). It serves the Surface-input encoder
// path that RTSPSegmentRecorder uses: createInputSurface gives a Surface whose hardware canvas draws on a bitmap of
// the configured size (a software lockCanvas fails, as the platform allows on codec input); each unlockCanvasAndPost
// turns that picture into a JPEG sample (pts = time since the first frame), which dequeueOutputBuffer hands out after
// one INFO_OUTPUT_FORMAT_CHANGED; signalEndOfInputStream ends the stream with an empty END_OF_STREAM buffer. No
// H.264 is made: see SegmentFile for what the muxer writes.
package com.torrazo.stub.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@Implements(MediaCodec::class)
class ShadowSegmentCodec {
    private class Sample(val ptsUs: Long, val flags: Int, val bytes: ByteArray)

    private var format: MediaFormat? = null
    private val samples = LinkedBlockingQueue<Sample>()
    private val handedOut = ConcurrentHashMap<Int, ByteBuffer>()
    private val nextIndex = AtomicInteger(0)
    @Volatile private var formatSent = false
    @Volatile private var ended = false
    @Volatile private var firstFrameNs = 0L

    /** The encoder's input: a canvas on a bitmap of the configured size. */
    private inner class InputSurface(width: Int, height: Int) : Surface() {
        private val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        override fun lockCanvas(inOutDirty: Rect?): Canvas = throw IllegalArgumentException("codec input takes a hardware canvas")

        override fun lockHardwareCanvas(): Canvas = Canvas(bitmap)

        override fun unlockCanvasAndPost(canvas: Canvas) {
            if (ended) return
            val now = System.nanoTime()
            if (firstFrameNs == 0L) firstFrameNs = now
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
            samples.put(Sample((now - firstFrameNs) / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME, jpeg))
        }
    }

    @Implementation
    protected fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean) {}

    @Implementation
    protected fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean, pid: Int, uid: Int) {}

    @Implementation
    protected fun configure(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        this.format = format
    }

    @Implementation
    protected fun createInputSurface(): Surface {
        val f = checkNotNull(format) { "configure first" }
        return InputSurface(f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT))
    }

    @Implementation
    protected fun start() {}

    @Implementation
    protected fun signalEndOfInputStream() {
        if (ended) return
        ended = true
        samples.put(Sample(0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, ByteArray(0)))
    }

    @Implementation
    protected fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        if (!formatSent) {
            formatSent = true
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        }
        val s = samples.poll(maxOf(timeoutUs, 0), TimeUnit.MICROSECONDS) ?: return MediaCodec.INFO_TRY_AGAIN_LATER
        val index = nextIndex.getAndIncrement()
        handedOut[index] = ByteBuffer.wrap(s.bytes)
        info.set(0, s.bytes.size, s.ptsUs, s.flags)
        return index
    }

    @Implementation
    protected fun getOutputFormat(): MediaFormat = checkNotNull(format) { "configure first" }

    @Implementation
    protected fun getOutputBuffer(index: Int): ByteBuffer? = handedOut[index]

    @Implementation
    protected fun releaseOutputBuffer(index: Int, render: Boolean) {
        handedOut.remove(index)
    }

    @Implementation
    protected fun stop() {}

    @Implementation
    protected fun release() {
        handedOut.clear()
        samples.clear()
    }

    @Implementation
    protected fun finalize() {}
}
