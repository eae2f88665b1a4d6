/*
 * Registers a device from its model, platform and scene, authenticating with the token passed in
 * rather than the shared auth headers. The DeviceResponse is built field by field from the reply.
 */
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
    // header() replaces any earlier Authorization value instead of adding a second one.
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/devices/register")
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    // The body is parsed before the status check so the error path can read detail. A missing body
    // falls back to "{}" and reports "unknown".
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // id, name, device_type, status and created_at are required, and any of them missing throws
    // JSONException even after a 2xx status. The camera, RTSP, scene, location and last_heartbeat
    // fields go through optStringOrNull instead.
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
