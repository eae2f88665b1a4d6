package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Registers this phone as a device and returns it as the server stored it; the caller keeps its
 * id for the heartbeat. Authenticates with the given token, like the heartbeat.
 */
internal suspend fun registerDeviceRequest(token: String, model: String, platform: String, scene: String): DeviceResponse {
    val payload = JSONObject().apply {
        put("model", model)
        put("platform", platform)
        put("scene", scene)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/devices/register")
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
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
