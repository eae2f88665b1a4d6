/*
 * Reports one alert for a device with its type, level, message and optional snapshot URL, using
 * the shared auth headers. It returns the server's record of the alert, including its id,
 * timestamp and ack flag.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POSTs one alert for a device; snapshot_url is sent as JSON null when there is no snapshot.
 */
internal suspend fun reportAlertRequest(
    deviceId: String,
    alertType: String,
    alertLevel: String,
    message: String,
    snapshotUrl: String?,
): AlertReportResponse {
    val headers = ApiClient.getAuthHeaders()
    // alert_type and alert_level go out as free strings; no set of allowed values is checked here.
    val payload = JSONObject().apply {
        put("device_id", deviceId)
        put("alert_type", alertType)
        put("alert_level", alertLevel)
        put("message", message)
        put("snapshot_url", snapshotUrl ?: JSONObject.NULL)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/alerts")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // Every field of the reply is required. A missing key makes getString or getBoolean throw
    // JSONException even after a 2xx status.
    return AlertReportResponse(
        id = json.getString("id"),
        alertType = json.getString("alert_type"),
        alertLevel = json.getString("alert_level"),
        message = json.getString("message"),
        timestamp = json.getString("timestamp"),
        ack = json.getBoolean("ack"),
    )
}
