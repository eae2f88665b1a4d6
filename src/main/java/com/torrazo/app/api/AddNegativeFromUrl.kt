/*
 * Registers a negative example by URL and category, using a bearer token from the caller. The
 * reply body is read only to serve as error text.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** POST /api/models/negatives/url {url, category}: the server fetches the picture itself */
suspend fun addNegativeFromUrlRequest(token: String, url: String, category: String) {
    val json = JSONObject().apply {
        put("url", url)
        put("category", category)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/negatives/url")
        .post(json.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    // A missing body turns into an empty string, so a failure still throws with the status code.
    val body = response.body?.string() ?: ""
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
}
