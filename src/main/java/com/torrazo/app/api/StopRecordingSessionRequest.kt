/*
 * Stops a recording session, optionally telling the server how many segments to expect, and
 * returns the session that parseRecordingSession builds from the reply.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun ApiClient.stopRecordingSessionRequest(sessionId: String, expectedSegments: Int?): RecordingSessionResponse {
    val headers = getAuthHeaders()
    val payload = JSONObject().apply {
        // With no count given, the request body is just the empty object {}.
        expectedSegments?.let { put("expected_segments", it) }
    }
    val requestBuilder = Request.Builder()
        .url("${baseUrl}/api/recordings/${sessionId}/stop")
    headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
    val request = requestBuilder
        .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
        .build()
    val response = client.newCall(request).execute()
    // A missing body falls back to an empty object, so an error reply still produces a message,
    // with detail reported as unknown.
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    return parseRecordingSession(json)
}
