/*
 * Sends one camera alert to the cloud through ApiClient with the device id, the alert's type,
 * level and message, and an optional snapshot URL.
 */
package com.torrazo.app.ui.monitor

import com.torrazo.app.api.ApiClient
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.source.AlertAgent

/**
 * 上报警报到云端
 */
class ReportAlertToCloudTask(
    private val deviceId: String,
    private val alert: AlertAgent.CameraAlert,
    private val snapshotUrl: String?
) {
    suspend fun run() {
        try {
                ApiClient.reportAlert(
                    deviceId = deviceId,
                    alertType = alert.alertType,
                    alertLevel = alert.level,
                    message = alert.message,
                    snapshotUrl = snapshotUrl
                )
        } catch (e: Exception) {
            // A thrown exception is logged and not rethrown, and the alert is not retried here.
            DiagLogger.logError("AlertReport", e)
        }
    }
}
