// Stand-in for the MP4 muxer under Robolectric: a shadow of android.media.MediaMuxer (install it together with
// ShadowSegmentCodec). It writes the samples it is given, with their pts and flags, into the file named in the
// constructor, in the SegmentFile format instead of MP4, so a recorded segment is a real file that can be uploaded,
// downloaded and played (ShadowSegmentVideoView).
package com.torrazo.stub.media

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer

@Implements(MediaMuxer::class)
class ShadowSegmentMuxer {
    private var out: DataOutputStream? = null
    private var track: MediaFormat? = null
    private var started = false

    @Implementation
    protected fun __constructor__(path: String, format: Int) {
        // Like the real muxer, the file is created (and emptied) at once.
        out = DataOutputStream(File(path).outputStream().buffered())
    }

    @Implementation
    protected fun addTrack(format: MediaFormat): Int {
        check(!started && track == null) { "addTrack after start or a second track" }
        track = format
        return 0
    }

    @Implementation
    protected fun start() {
        val f = checkNotNull(track) { "no track added" }
        val fps = if (f.containsKey(MediaFormat.KEY_FRAME_RATE)) f.getInteger(MediaFormat.KEY_FRAME_RATE) else 0
        SegmentFile.writeHeader(checkNotNull(out), f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT), fps)
        started = true
    }

    @Implementation
    protected fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        check(started && trackIndex == 0) { "writeSampleData before start or on an unknown track" }
        val bytes = ByteArray(bufferInfo.size)
        byteBuf.duplicate().apply { position(bufferInfo.offset) }.get(bytes)
        SegmentFile.writeFrame(checkNotNull(out), bufferInfo.presentationTimeUs, bufferInfo.flags, bytes)
    }

    @Implementation
    protected fun stop() {
        check(started) { "stop before start" }
        started = false
        out?.close()
        out = null
    }

    @Implementation
    protected fun release() {
        out?.close()
        out = null
    }

    @Implementation
    protected fun finalize() {}
}
