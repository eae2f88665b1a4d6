/*
 * Fetches one device by id with the auth headers and turns the JSON object straight into a
 * DeviceResponse. A non-2xx status becomes an IOException that carries the server's "detail"
 * message.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchDeviceRequest(deviceId: String): DeviceResponse {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/devices/$deviceId")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    // With no body the text defaults to "{}", so a failed call still gives an error with detail
    // "unknown" rather than a JSON parse error.
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // Fields read with getString are required and throw if absent; optStringOrNull fields become null
    // when the key is missing or JSON null.
    return DeviceResponse(
        id = json.getString("id"),
        name = json.getString("name"),
        deviceType = json.getString("device_type"),
        cameraType = json.optStringOrNull("camera_type"),
        rtspUrl = json.optStringOrNull("rtsp_url"),
        rtspUsername = json.optStringOrNull("rtsp_username"),
        rtspPassword = json.optStringOrNull("rtsp_password"),
        status = json.getString("status"),
        scene = json.optStringOrNull("scene"),
        location = json.optStringOrNull("location"),
        lastHeartbeat = json.optStringOrNull("last_heartbeat"),
        createdAt = json.getString("created_at"),
    )
}
