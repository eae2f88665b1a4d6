/*
 * Fetches one recording session with its segments and maps the JSON into
 * RecordingSessionDetailResponse. Its headers come from ApiClient.getAuthHeaders instead of a
 * token argument.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

suspend fun fetchRecordingDetailRequest(sessionId: String): RecordingSessionDetailResponse {
    val headers = ApiClient.getAuthHeaders()
    val req = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings/$sessionId")
        .apply { for ((k, v) in headers) addHeader(k, v) }
        .get().build()
    val resp = ApiClient.client.newCall(req).execute()
    // A null body becomes {}, so a failed call still yields a message (defaulting to unknown). A
    // non-JSON error body makes JSONObject throw before the status check.
    val json = JSONObject(resp.body?.string() ?: "{}")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: ${json.optString("detail", "unknown")}")

    // getJSONArray and the later get* calls throw JSONException when a field is absent; stopped_at
    // alone goes through optStringOrNull.
    val segArr = json.getJSONArray("segments")
    val segments = (0 until segArr.length()).map {
        ApiClient.parseRecordingSegment(segArr.getJSONObject(it))
    }

    return RecordingSessionDetailResponse(
        id = json.getString("id"),
        deviceId = json.getString("device_id"),
        status = json.getString("status"),
        segmentCount = json.getInt("segment_count"),
        totalDurationSec = json.getInt("total_duration_sec"),
        startedAt = json.getString("started_at"),
        stoppedAt = json.optStringOrNull("stopped_at"),
        createdAt = json.getString("created_at"),
        segments = segments,
    )
}
