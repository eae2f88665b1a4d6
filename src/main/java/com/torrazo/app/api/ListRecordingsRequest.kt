/*
 * Lists recording sessions one page at a time through limit and offset, optionally filtered by
 * device and status. Each session is parsed with ApiClient.parseRecordingSession.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/**
 * Null filters are left out; limit and offset always go in, as in the alert list.
 */
internal suspend fun listRecordingsRequest(
    deviceId: String?,
    status: String?,
    limit: Int,
    offset: Int,
): RecordingListResponse {
    val headers = ApiClient.getAuthHeaders()
    val params = mutableListOf<String>()
    if (deviceId != null) params.add("device_id=$deviceId")
    if (status != null) params.add("status=$status")
    params.add("limit=$limit")
    params.add("offset=$offset")
    // Values are inserted as they are. For example, deviceId "d1", status null, limit 20 and
    // offset 40 give "?device_id=d1&limit=20&offset=40". Since limit and offset are always added,
    // the "?" is never left bare.
    val qs = "?" + params.joinToString("&")

    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings$qs")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    val arr = json.getJSONArray("sessions")
    val sessions = (0 until arr.length()).map { ApiClient.parseRecordingSession(arr.getJSONObject(it)) }
    // Unlike the dataset and task lists, total is required here, so a reply without it throws
    // JSONException.
    return RecordingListResponse(sessions = sessions, total = json.getInt("total"))
}
