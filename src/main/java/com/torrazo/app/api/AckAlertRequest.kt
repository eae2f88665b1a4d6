/*
 * Acknowledges an alert by POSTing an empty JSON object with the shared auth headers. Any non-2xx
 * reply becomes an IOException carrying the server's detail.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Marks one alert as acknowledged and returns the ack flag the server now holds for it.
 */
internal suspend fun ackAlertRequest(alertId: String): Boolean {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/alerts/$alertId/ack")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post("{}".toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // getBoolean throws JSONException when the reply lacks ack, so a successful call never quietly
    // defaults to false.
    return json.getBoolean("ack")
}
