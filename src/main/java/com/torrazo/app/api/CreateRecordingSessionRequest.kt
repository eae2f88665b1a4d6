/*
 * Opens a recording session for a device and parses the reply with
 * ApiClient.parseRecordingSession. The server can optionally be told how many segments to expect.
 * Auth comes from the shared headers.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun createRecordingSessionRequest(
    deviceId: String,
    expectedSegments: Int?,
): RecordingSessionResponse {
    val headers = ApiClient.getAuthHeaders()
    val payload = JSONObject().apply {
        put("device_id", deviceId)
        // Left out when unknown, as in the stop call.
        expectedSegments?.let { put("expected_segments", it) }
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    // The body is parsed before the status check so a failure can report detail. A missing body
    // counts as "{}" and so reports "unknown".
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    return ApiClient.parseRecordingSession(json)
}
