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
    // With no body, "{}" lets a failed call still report "unknown" instead of failing to parse.
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // Fields read with getString are required and throw if absent; optString fields become null
    // when the key is missing.
    return DeviceResponse(
        id = json.getString("id"),
        name = json.getString("name"),
        deviceType = json.getString("device_type"),
        cameraType = json.optString("camera_type", null),
        rtspUrl = json.optString("rtsp_url", null),
        rtspUsername = json.optString("rtsp_username", null),
        rtspPassword = json.optString("rtsp_password", null),
        status = json.getString("status"),
        scene = json.optString("scene", null),
        location = json.optString("location", null),
        lastHeartbeat = json.optString("last_heartbeat", null),
        createdAt = json.getString("created_at"),
    )
}
