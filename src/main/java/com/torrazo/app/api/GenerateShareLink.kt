/*
 * Posts a diary_report share request with the caller's payload, title and summary, and returns the
 * server's reply as a raw JSONObject. A missing body or a non-2xx status becomes IOException.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun generateShareLinkRequest(token: String, payload: JSONObject, title: String, summary: String): JSONObject {
    val bodyJson = JSONObject().apply {
        put("share_type", "diary_report")
        put("payload", payload)
        put("title", title)
        put("summary", summary)
        // expires_days is sent as 0 on every request; callers cannot change it.
        put("expires_days", 0)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/share/generate")
        .addHeader("Authorization", "Bearer $token")
        .post(bodyJson.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    return JSONObject(body)
}
