/*
 * Sends a PUT with the new scene for one device, using ApiClient's auth headers, and maps the JSON
 * reply into a DeviceResponse. A non-success status becomes an IOException carrying the server's
 * detail text. On success the required fields are read with getString, and the optional ones
 * through optStringOrNull.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

suspend fun updateDeviceSceneRequest(deviceId: String, scene: String): DeviceResponse {
    val headers = ApiClient.getAuthHeaders()
    val json = JSONObject().put("scene", scene)
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/devices/$deviceId/scene")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .put(RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json.toString()))
        .build()
    val response = ApiClient.client.newCall(request).execute()
    // A missing body falls back to an empty object, so on an error status the detail lookup below
    // yields "unknown".
    val body = response.body?.string() ?: "{}"
    val obj = JSONObject(body)
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${obj.optString("detail", "unknown")}")
    return DeviceResponse(
        id = obj.getString("id"),
        name = obj.getString("name"),
        deviceType = obj.getString("device_type"),
        cameraType = obj.optStringOrNull("camera_type"),
        rtspUrl = obj.optStringOrNull("rtsp_url"),
        rtspUsername = obj.optStringOrNull("rtsp_username"),
        rtspPassword = obj.optStringOrNull("rtsp_password"),
        status = obj.getString("status"),
        scene = obj.optStringOrNull("scene"),
        location = obj.optStringOrNull("location"),
        lastHeartbeat = obj.optStringOrNull("last_heartbeat"),
        createdAt = obj.getString("created_at"),
    )
}
