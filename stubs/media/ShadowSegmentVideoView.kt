// Stand-in for playing a recorded segment under Robolectric: a shadow of android.widget.VideoView (on top of
// Robolectric's ShadowVideoView) that plays SegmentFile files. setVideoPath reads the file; on the main looper it
// then calls the prepared listener with a MediaPlayer of the segment's duration, or the error listener for a file
// that is not a segment. While started, the position follows the (Robolectric) uptime clock, and the completion
// listener runs at the end. No pixels are shown.
package com.torrazo.stub.media

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.VideoView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import java.io.File

@Implements(VideoView::class)
class ShadowSegmentVideoView : ShadowVideoView() {
    private val main = Handler(Looper.getMainLooper())
    private var segment: SegmentFile.Info? = null
    private var player: MediaPlayer? = null
    private var prepared = false
    private var startWanted = false
    private var playing = false
    private var basePositionMs = 0
    private var startedAtMs = 0L
    private val completion = Runnable {
        playing = false
        basePositionMs = segment?.durationMs ?: 0
        onCompletionListener?.onCompletion(player)
    }

    /** The segment being played, or null. */
    val playingSegment: SegmentFile.Info? get() = segment

    @Implementation
    override fun setVideoPath(path: String) {
        super.setVideoPath(path)
        main.removeCallbacks(completion)
        segment = runCatching { SegmentFile.read(File(path)) }.getOrNull()
        prepared = false; startWanted = false; playing = false; basePositionMs = 0
        val seg = segment
        main.post {
            if (seg == null || seg !== segment) {
                if (seg == null) onErrorListener?.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                return@post
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(seg.durationMs, 0))
            player = MediaPlayer().apply { setDataSource(path); prepare() }
            prepared = true
            setDuration(seg.durationMs)
            onPreparedListener?.onPrepared(player)
            if (startWanted) start()
        }
    }

    @Implementation
    override fun start() {
        super.start()
        if (!prepared) { startWanted = true; return }
        if (playing) return
        if (basePositionMs >= getDuration()) basePositionMs = 0
        playing = true
        startedAtMs = SystemClock.uptimeMillis()
        main.postDelayed(completion, (getDuration() - basePositionMs).toLong())
    }

    @Implementation
    override fun pause() {
        super.pause()
        startWanted = false
        if (!playing) return
        basePositionMs = getCurrentPosition()
        playing = false
        main.removeCallbacks(completion)
    }

    @Implementation
    override fun isPlaying(): Boolean = playing

    @Implementation
    override fun getDuration(): Int = if (prepared) segment?.durationMs ?: -1 else -1

    @Implementation
    override fun getCurrentPosition(): Int =
        if (playing) minOf(getDuration(), basePositionMs + (SystemClock.uptimeMillis() - startedAtMs).toInt())
        else basePositionMs

    @Implementation
    override fun seekTo(msec: Int) {
        super.seekTo(msec)
        val wasPlaying = playing
        if (wasPlaying) pause()
        basePositionMs = msec.coerceIn(0, maxOf(getDuration(), 0))
        if (wasPlaying) start()
    }

    @Implementation
    override fun stopPlayback() {
        super.stopPlayback()
        main.removeCallbacks(completion)
        player?.release()
        player = null
        segment = null
        prepared = false; startWanted = false; playing = false; basePositionMs = 0
    }
}
