/*
 * Lists devices with one authenticated GET and a status check. Each entry of the "devices" array
 * is then mapped to a DeviceResponse field by field, the same way as the single-device fetch, and
 * the server's "total" is kept alongside.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchDevicesRequest(): DeviceListResponse {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/devices")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }

    // Entries are read in array order. An entry lacking a required key such as "id" or
    // "created_at" throws JSONException and aborts the whole list, while an empty array gives an
    // empty list.
    val arr = json.getJSONArray("devices")
    val list = mutableListOf<DeviceResponse>()
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        list.add(
            DeviceResponse(
                id = o.getString("id"),
                name = o.getString("name"),
                deviceType = o.getString("device_type"),
                cameraType = o.optStringOrNull("camera_type"),
                rtspUrl = o.optStringOrNull("rtsp_url"),
                rtspUsername = o.optStringOrNull("rtsp_username"),
                rtspPassword = o.optStringOrNull("rtsp_password"),
                status = o.getString("status"),
                scene = o.optStringOrNull("scene"),
                location = o.optStringOrNull("location"),
                lastHeartbeat = o.optStringOrNull("last_heartbeat"),
                createdAt = o.getString("created_at"),
            )
        )
    }
    // total comes from the server rather than from list.size, so the two can differ.
    return DeviceListResponse(devices = list, total = json.getInt("total"))
}
