/*
 * Uploads one finished recording segment. On success it raises the fragment's segment count and
 * deletes the local file. On a failed result it queues a PendingUpload carrying the same session,
 * sequence, path and video metadata, so the segment can be sent later.
 */
package com.torrazo.app.ui.monitor

import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.source.SegmentEnded

/**
 * 上传录像分片:成功后计数并删本地文件;
 * 失败时入队 ModelStore.PendingUpload。
 */
internal suspend fun handleSegmentUpload(sessionId: String, segment: SegmentEnded, fragment: MonitorFragment) {
    try {
        val uploadResult = ApiClient.uploadSegment(
            sessionId, segment.file, segment.sequence, segment.durationSec, segment.width, segment.height
        )
        if (uploadResult.isSuccess) {
            fragment.recordingSegmentCount++
            segment.file.delete()
            DiagLogger.logInfo("Monitor", "Segment ${segment.sequence} uploaded ok")
        } else {
            // The file stays on disk because the queued entry points to it by absolute path.
            ModelStore.enqueuePendingUpload(
                ModelStore.PendingUpload(
                    sessionId = sessionId,
                    sequence = segment.sequence,
                    filePath = segment.file.absolutePath,
                    durationSec = segment.durationSec,
                    width = segment.width,
                    height = segment.height,
                )
            )
            DiagLogger.logWarning("Monitor", "Segment ${segment.sequence} upload failed: ${uploadResult.exceptionOrNull()?.message}")
        }
    } catch (e: Exception) {
        // A thrown exception is only logged; unlike a failed result, nothing is queued and the
        // file is kept.
        DiagLogger.logWarning("Monitor", "Segment upload exception: ${e.message}")
    }
}
