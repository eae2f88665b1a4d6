// Stand-in for video decoding under Robolectric, where no codec or camera gives pictures: shadows that hand out
// frames from bitmaps the test makes. Install them with
//     @Config(shadows = [ShadowFrameSource::class, ShadowFrameTextureView::class])
// and, at the start of each test (Robolectric resets the media player's static state between tests), set
//     ShadowFrameSource.frames = listOf(bitmap1, bitmap2, ...)   // the "video", one picture per frame
//     ShadowFrameSource.frameIntervalMs = 100                     // optional, time between frames (default 100)
// Then any video Uri or path behaves as a video of frames.size * frameIntervalMs ms whose size is that of the first
// frame:
// - MediaMetadataRetriever (ShadowFrameSource): every setDataSource is accepted; extractMetadata gives duration,
//   width, height, rotation 0, frame count, has-video; getFrameAtTime(timeUs, ...) gives a copy of the frame shown
//   at that time (before 0 -> the first, past the end -> the last); getScaledFrameAtTime scales it to fit.
// - MediaPlayer (Robolectric's ShadowMediaPlayer, set up when frames are set): any data source prepares at once
//   with that video size, so setDataSource / prepareAsync / start / pause / isPlaying work. Its duration is one hour
//   (PLAYER_DURATION_MS): ShadowMediaPlayer's looping can spin on a short clip, so playback never reaches the end.
// - TextureView.getBitmap() (ShadowFrameTextureView): a copy of the next frame, round robin, whether or not a
//   surface exists (getBitmap(w, h) scales it; getBitmap(bitmap) draws into it). The monitor's frame loop reads the
//   playing video this way.
// With no frames, the retriever and the texture view give null (no picture), as a failed decode would.
// Each call returns a new bitmap, so callers may recycle what they get.
package com.torrazo.stub.robolectric

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.TextureView
import java.io.FileDescriptor
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.util.ReflectionHelpers

@Implements(MediaMetadataRetriever::class)
class ShadowFrameSource {

    companion object {
        /** The pictures of the stand-in video, in order. Setting them also prepares ShadowMediaPlayer. */
        @JvmStatic
        @Volatile
        var frames: List<Bitmap> = emptyList()
            set(value) {
                field = value
                next.set(0)
                installPlayer()
            }

        /** Time between two frames of the stand-in video. */
        @JvmStatic
        @Volatile
        var frameIntervalMs: Long = 100

        private val next = AtomicInteger()

        /** Duration the stand-in media player reports. */
        const val PLAYER_DURATION_MS = 3_600_000

        val durationMs: Long get() = frames.size * frameIntervalMs

        /** Copy of the frame shown at [timeUs], or null with no frames. */
        @JvmStatic
        fun frameAt(timeUs: Long): Bitmap? {
            val list = frames
            if (list.isEmpty()) return null
            val idx = if (timeUs < 0) 0 else (timeUs / 1000 / frameIntervalMs).toInt().coerceIn(0, list.size - 1)
            return list[idx].copy(Bitmap.Config.ARGB_8888, true)
        }

        /** Copy of the next frame, round robin, or null with no frames. */
        @JvmStatic
        fun nextFrame(): Bitmap? {
            val list = frames
            if (list.isEmpty()) return null
            return list[Math.floorMod(next.getAndIncrement(), list.size)].copy(Bitmap.Config.ARGB_8888, true)
        }

        internal fun scaled(src: Bitmap, w: Int, h: Int): Bitmap {
            if (w <= 0 || h <= 0 || (w == src.width && h == src.height)) return src
            val out = Bitmap.createScaledBitmap(src, w, h, true)
            if (out !== src) src.recycle()
            return out
        }

        private fun installPlayer() {
            val list = frames
            if (list.isEmpty()) return
            val w = list[0].width
            val h = list[0].height
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(PLAYER_DURATION_MS, 0) }
            ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer ->
                ReflectionHelpers.setField(shadow, "videoWidth", w)
                ReflectionHelpers.setField(shadow, "videoHeight", h)
            }
        }

        @Resetter
        @JvmStatic
        fun reset() {
            frames = emptyList()
            frameIntervalMs = 100
        }
    }

    @Implementation
    protected fun setDataSource(path: String) {}

    @Implementation
    protected fun setDataSource(path: String, headers: Map<String, String>) {}

    @Implementation
    protected fun setDataSource(context: Context, uri: Uri) {}

    @Implementation
    protected fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) {}

    @Implementation
    protected fun setDataSource(fd: FileDescriptor) {}

    @Implementation
    protected fun setDataSource(source: MediaDataSource) {}

    @Implementation
    protected fun extractMetadata(keyCode: Int): String? {
        val list = frames
        if (list.isEmpty()) return null
        return when (keyCode) {
            MediaMetadataRetriever.METADATA_KEY_DURATION -> durationMs.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> list[0].width.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> list[0].height.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION -> "0"
            MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT -> list.size.toString()
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO -> "yes"
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE -> "video/mp4"
            else -> null
        }
    }

    @Implementation
    protected fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = frameAt(timeUs)

    @Implementation
    protected fun getFrameAtTime(timeUs: Long, option: Int, params: MediaMetadataRetriever.BitmapParams): Bitmap? =
        frameAt(timeUs)

    @Implementation
    protected fun getFrameAtTime(timeUs: Long): Bitmap? = frameAt(timeUs)

    @Implementation
    protected fun getFrameAtTime(): Bitmap? = frameAt(-1)

    @Implementation
    protected fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int): Bitmap? {
        val f = frameAt(timeUs) ?: return null
        val s = minOf(dstWidth.toFloat() / f.width, dstHeight.toFloat() / f.height)
        return scaled(f, (f.width * s).toInt().coerceAtLeast(1), (f.height * s).toInt().coerceAtLeast(1))
    }

    @Implementation
    protected fun release() {}

    @Implementation
    protected fun close() {}
}

/** TextureView.getBitmap hands out the frames of [ShadowFrameSource] (see the top of this file). */
@Implements(TextureView::class)
class ShadowFrameTextureView : ShadowTextureView() {

    @Implementation
    protected fun getBitmap(): Bitmap? = ShadowFrameSource.nextFrame()

    @Implementation
    protected fun getBitmap(width: Int, height: Int): Bitmap? =
        ShadowFrameSource.nextFrame()?.let { ShadowFrameSource.scaled(it, width, height) }

    @Implementation
    protected fun getBitmap(bitmap: Bitmap): Bitmap? {
        val f = ShadowFrameSource.nextFrame() ?: return null
        Canvas(bitmap).drawBitmap(f, null, Rect(0, 0, bitmap.width, bitmap.height), Paint(Paint.FILTER_BITMAP_FLAG))
        f.recycle()
        return bitmap
    }
}
