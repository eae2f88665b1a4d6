/*
 * Retries each persisted pending segment upload in list order. A record whose file no longer
 * exists is dropped. A "pending" session id is replaced by the current recording session id, and
 * the record is skipped if there is none. On success the local file is deleted and the record is
 * removed from ModelStore. A failed result or an exception keeps the record for a later pass.
 */
package com.torrazo.app.ui.monitor

import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.ota.DiagLogger
import java.io.File

/**
 * 重传持久化的待上传分段。
 */
class RetryPendingUploadsTask(
    private val pending: List<ModelStore.PendingUpload>
) {
    suspend fun run() {
        for (upload in pending) {
            val file = File(upload.filePath)
            if (!file.exists()) {
                // 文件不存在，移除记录
                ModelStore.removePendingUpload(upload.sessionId, upload.sequence)
                continue
            }
            // sessionId 为 "pending" 时改用当前录制会话 ID，没有则跳过
            val actualSessionId = if (upload.sessionId == "pending") {
                ModelStore.getRecordingSessionId() ?: continue
            } else upload.sessionId
            try {
                val result = ApiClient.uploadSegment(
                    sessionId = actualSessionId,
                    file = file,
                    sequence = upload.sequence,
                    durationSec = upload.durationSec,
                    width = upload.width,
                    height = upload.height
                )
                if (result.isSuccess) {
                    file.delete()
                    // Removal uses the stored sessionId, not actualSessionId, so a record saved
                    // under "pending" is still matched.
                    ModelStore.removePendingUpload(upload.sessionId, upload.sequence)
                    DiagLogger.logInfo("Monitor", "Pending upload ${upload.sequence} retry ok")
                }
            } catch (_: Exception) { /* 保留记录 */ }
        }
    }
}
