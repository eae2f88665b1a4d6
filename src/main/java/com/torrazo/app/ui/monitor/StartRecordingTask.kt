/*
 * Starts camera recording after the server creates a recording session. The session request runs
 * on the IO dispatcher. If it fails, the record button is re-enabled and a toast shows the error.
 * On success the session id is kept on the fragment and in ModelStore, and the start time and
 * segment count are reset. Recording then goes into filesDir/recordings with the fragment's
 * recording profile, the timer starts, and the button and status switch to the recording state.
 * run must resume on the main thread because it touches views after the IO call.
 */
package com.torrazo.app.ui.monitor

import android.view.View
import android.widget.Toast
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.source.CameraSource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 开始录制视频
 */
class StartRecordingTask(
    private val deviceId: String,
    private val fragment: MonitorFragment,
    private val source: CameraSource
) {
    suspend fun run() {
        // The request blocks on the network, so it runs on IO; the views below are touched on the caller's (Main) thread.
        val result = withContext(Dispatchers.IO) { ApiClient.createRecordingSession(deviceId) }
        if (result.isFailure) {
                // The button is enabled again so another attempt can be made.
                fragment.binding.recordingButton.isEnabled = true
                Toast.makeText(fragment.requireContext(), "创建录制会话失败: ${result.exceptionOrNull()?.message}", Toast.LENGTH_LONG).show()
                return
            }

            val response = result.getOrThrow()
            fragment.recordingSessionId = response.id
            // RetryPendingUploadsTask reads this back through getRecordingSessionId to resolve
            // uploads stored under "pending".
            ModelStore.saveRecordingSessionId(response.id)
            fragment.recordingStartTime = System.currentTimeMillis()
            fragment.recordingSegmentCount = 0

            val outputDir = File(fragment.requireContext().filesDir, "recordings")
            // The mkdirs result is ignored, so an existing directory is fine.
            outputDir.mkdirs()
            val profile = fragment.recordingProfile
            source.startRecording(
                outputDir = outputDir,
                targetWidth = profile.width,
                targetHeight = profile.height,
                targetFps = profile.fps,
                bitrate = profile.bitrate
            )

            fragment.startRecordingTimer()
            fragment.binding.recordingButton.apply {
                isEnabled = true
                setImageResource(R.drawable.ic_stop_record)
                contentDescription = "停止录制"
            }
            fragment.binding.recordingStatus.apply {
                visibility = View.VISIBLE
                text = "● 00:00"
            }
        }
}
