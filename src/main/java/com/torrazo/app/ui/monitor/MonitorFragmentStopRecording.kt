/*
 * Stops an active camera recording and its cloud session on the IO dispatcher, then resets the
 * fragment's recording state whatever the outcome. Errors are only logged, never rethrown, and the
 * reset queues pending uploads for retry and restores the record button on the UI thread.
 */
package com.torrazo.app.ui.monitor

import android.view.View
import android.widget.Toast

import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.source.CameraSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MonitorFragment.finishStopRecording(source: CameraSource, sessionId: String) {
    try {
        // Stopping waits for the last segment and the request blocks on the network, so both run on IO.
        withContext(Dispatchers.IO) {
        source.stopRecording()
        // A failed cloud stop is only logged here and does not reach the catch block below.
        ApiClient.stopRecordingSession(sessionId).onFailure { e ->
            DiagLogger.logWarning("Monitor", "停止云端会话失败: ${e.message}")
        }
        }
    } catch (e: Exception) {
        DiagLogger.logWarning("Monitor", "停止录制异常: ${e.message}")
    } finally {
        // Runs whether stopping succeeded or threw, so the fields and stored session id are
        // cleared either way.
        recordingSessionId = null
        recordingStartTime = 0L
        ModelStore.clearRecordingSessionId()
        retryPendingUploads()
        // When the fragment has no activity, the button and status reset is skipped.
        activity?.runOnUiThread {
            binding.recordingButton.isEnabled = true
            binding.recordingButton.setImageResource(R.drawable.ic_record)
            binding.recordingButton.contentDescription = "开始录制"
            binding.recordingStatus.visibility = View.GONE
            binding.recordingStatus.text = ""
            Toast.makeText(requireContext(), "录制已停止", Toast.LENGTH_SHORT).show()
        }
    }
}
