/*
 * Sets a device's camera settings with a PUT and maps the returned JSON into a DeviceResponse. All
 * four camera fields are sent on every call, and an error reply surfaces the server's detail text
 * in an IOException.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun ApiClient.updateDeviceCameraRequest(
    deviceId: String,
    cameraType: String?,
    rtspUrl: String?,
    rtspUsername: String?,
    rtspPassword: String?,
): DeviceResponse {
    val headers = getAuthHeaders()
    val payload = JSONObject().apply {
        // Null arguments become explicit JSON nulls rather than being omitted, so every key
        // appears in the body even when its value is null.
        put("camera_type", cameraType ?: JSONObject.NULL)
        put("rtsp_url", rtspUrl ?: JSONObject.NULL)
        put("rtsp_username", rtspUsername ?: JSONObject.NULL)
        put("rtsp_password", rtspPassword ?: JSONObject.NULL)
    }
    val requestBuilder = Request.Builder()
        .url("${baseUrl}/api/devices/${deviceId}/camera")
    headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
    val request = requestBuilder
        .put(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
        .build()
    val response = client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // Fields read with getString are required, and a missing one throws JSONException; the
    // nullable ones go through optStringOrNull instead.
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
