/*
 * Loads a video into a new MediaPlayer for the monitor fragment's VIDEO mode. It plays the local
 * copy when copying succeeded and otherwise falls back to the content URI. The player is stored on
 * the fragment before setup, set to loop and prepared asynchronously. When it is prepared, it
 * enables the play button, updates the video transform and attaches the surface if the surface is
 * already ready. Setup and playback errors are logged and shown as a toast.
 */
package com.torrazo.app.ui.monitor

import android.media.MediaPlayer
import android.net.Uri
import android.widget.Toast
import com.torrazo.app.ota.DiagLogger
import java.io.File

class VideoLoadTask(
    private val fragment: MonitorFragment,
    private val copyOk: Boolean,
    private val tempFile: File,
    private val uri: Uri
) {
    fun run() {
        // Nothing is created if the fragment is no longer added or has left VIDEO mode.
        if (!fragment.isAdded || fragment.mode != MonitorFragment.MonitorMode.VIDEO) return
        val mp = MediaPlayer().also { fragment.mediaPlayer = it }
        try {
            if (copyOk) {
                // The temp file is recorded on the fragment only when playback actually uses it.
                fragment.videoTempFile = tempFile
                mp.setDataSource(tempFile.absolutePath)
            } else {
                DiagLogger.logWarning("VideoLoad", "复制失败，回退URI方式: uri=$uri")
                mp.setDataSource(fragment.requireContext(), uri)
            }
            mp.isLooping = true
            mp.setOnPreparedListener { player ->
                DiagLogger.log("视频准备完成: ${player.videoWidth}x${player.videoHeight}")
                // The binding may already be cleared by the time preparation finishes.
                if (fragment._binding != null) {
                    fragment.binding.videoPlayBtn.isEnabled = true
                }
                fragment.updateVideoTransform()
                if (fragment.videoSurfaceReady) fragment.attachVideoSurface()
            }
            mp.setOnErrorListener { player, what, extra ->
                player.reset()
                DiagLogger.logWarning(
                    "VideoLoad",
                    "MediaPlayer error: what=$what extra=$extra uri=$uri copyOk=$copyOk"
                )
                // requireContext throws when the fragment is detached, so the toast is wrapped in
                // runCatching.
                runCatching {
                    Toast.makeText(
                        fragment.requireContext(),
                        "视频错误(what=$what,extra=$extra)",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // completion listener.
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            DiagLogger.logError("VideoLoad", e)
            runCatching {
                Toast.makeText(fragment.requireContext(), "视频加载失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
