/*
 * Deletes a recording session by id with the shared auth headers. The reply body is read only for
 * an error's detail.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/**
 * Deletes a session with all its segments; true once the server has accepted it.
 */
internal suspend fun deleteRecordingRequest(sessionId: String): Boolean {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings/$sessionId")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .delete()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${JSONObject(body).optString("detail", "unknown")}")
    }
    // This is never false: a failure throws IOException before reaching here, so the Boolean only
    // tells the caller that the call completed.
    return true
}
