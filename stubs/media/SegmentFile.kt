// Stand-in for the MP4 segment files of the recorder under Robolectric (which has no H.264 encoder, muxer or
// player): the format that ShadowSegmentMuxer writes and ShadowSegmentVideoView plays. A segment is the magic
// "TZSEG1\n", then width, height and frame rate (Int), then one record per frame: pts in µs (Long), flags (Int),
// size (Int) and that many bytes (the frame as a JPEG, from ShadowSegmentCodec).
package com.torrazo.stub.media

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File

object SegmentFile {
    val MAGIC = "TZSEG1\n".toByteArray()

    class Frame(val ptsUs: Long, val flags: Int, val bytes: ByteArray)

    class Info(val width: Int, val height: Int, val fps: Int, val frames: List<Frame>) {
        /** Last frame's pts plus one frame interval; 0 with no frames. */
        val durationMs: Int
            get() = if (frames.isEmpty()) 0
            else (frames.last().ptsUs / 1000 + 1000L / maxOf(fps, 1)).toInt()
    }

    fun writeHeader(out: DataOutputStream, width: Int, height: Int, fps: Int) {
        out.write(MAGIC)
        out.writeInt(width); out.writeInt(height); out.writeInt(fps)
    }

    fun writeFrame(out: DataOutputStream, ptsUs: Long, flags: Int, bytes: ByteArray) {
        out.writeLong(ptsUs); out.writeInt(flags); out.writeInt(bytes.size); out.write(bytes)
    }

    /** Reads a segment; throws IllegalArgumentException for a file that is not one. */
    fun read(file: File): Info = DataInputStream(file.inputStream().buffered()).use { inp ->
        val magic = ByteArray(MAGIC.size)
        try { inp.readFully(magic) } catch (e: EOFException) { throw IllegalArgumentException("not a segment: $file") }
        require(magic.contentEquals(MAGIC)) { "not a segment: $file" }
        val w = inp.readInt(); val h = inp.readInt(); val fps = inp.readInt()
        val frames = mutableListOf<Frame>()
        while (true) {
            val pts = try { inp.readLong() } catch (e: EOFException) { break }
            val flags = inp.readInt()
            val bytes = ByteArray(inp.readInt())
            inp.readFully(bytes)
            frames += Frame(pts, flags, bytes)
        }
        Info(w, h, fps, frames)
    }
}
