/*
 * Posts a diagnostic log with app version and device model under a bearer token, and returns the
 * outcome as a Boolean.
 */
package com.torrazo.app.api

import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

// ── Diag Log ──

suspend fun uploadDiagLogRequest(
    token: String,
    content: String,
    appVersion: String,
    deviceModel: String,
): Boolean {
    val json = JSONObject().apply {
        put("content", content); put("app_version", appVersion); put("device_model", deviceModel)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/diag/log")
        .post(RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json.toString()))
        .header("Authorization", "Bearer $token")
        .build()
    // use closes the response after its status is read, and network failures still throw.
    return ApiClient.client.newCall(request).execute().use { it.isSuccessful }
}
