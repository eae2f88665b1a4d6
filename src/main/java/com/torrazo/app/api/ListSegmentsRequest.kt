/*
 * Lists the segments of one recording session with the shared auth headers. Each entry is parsed
 * with ApiClient.parseRecordingSegment, the same parser uploadSegmentRequest applies to its reply.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun listSegmentsRequest(sessionId: String): SegmentListResponse {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings/$sessionId/segments")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    val arr = json.getJSONArray("segments")
    val segments = (0 until arr.length()).map { ApiClient.parseRecordingSegment(arr.getJSONObject(it)) }
    // Both segments and total must be present: getJSONArray and getInt throw JSONException
    // otherwise, with no fallback to the list size.
    return SegmentListResponse(segments = segments, total = json.getInt("total"))
}
