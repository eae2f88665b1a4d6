/*
 * Posts a device's online flag and any known coordinates to its heartbeat endpoint, authorizing
 * with a bearer token passed in by the caller rather than getAuthHeaders.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun ApiClient.sendHeartbeatRequest(deviceId: String, authToken: String, isOnline: Boolean, latitude: Double?, longitude: Double?) {
    val payload = JSONObject().apply {
        put("is_online", isOnline)
        // Latitude and longitude are checked separately, so a null in either one leaves only that
        // key out.
        latitude?.let { put("latitude", it) }
        longitude?.let { put("longitude", it) }
    }
    val request = Request.Builder()
        .url("${baseUrl}/api/devices/${deviceId}/heartbeat")
        .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $authToken")
        .build()

    val response = client.newCall(request).execute()
    response.close()
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}")
    }
}
