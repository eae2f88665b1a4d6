/*
 * Requests a download URL for one segment of a recording session, using the shared auth headers.
 * The URL is returned together with the server's expires_in value.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/**
 * Asks for a download link of one segment; the returned url is fetched as-is by the caller.
 */
internal suspend fun getSegmentDownloadUrlRequest(sessionId: String, segmentId: String): DownloadUrlResponse {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings/$sessionId/segments/$segmentId/download-url")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // Both keys are required: getString and getInt throw JSONException if either is missing.
    // expires_in is passed on with no unit conversion.
    return DownloadUrlResponse(url = json.getString("url"), expiresIn = json.getInt("expires_in"))
}
