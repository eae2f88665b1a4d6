/*
 * Sends one model's confidence threshold as a PUT with a bearer token, throwing IOException on a
 * non-success status and returning nothing otherwise.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

suspend fun updateModelThresholdRequest(modelId: String, token: String, confThreshold: Double?) {
    // With org.json, putting a null value removes the key, so a null threshold sends an empty
    // object.
    val json = JSONObject().apply { put("conf_threshold", confThreshold) }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/$modelId/threshold")
        .put(RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json.toString()))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    response.close()
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}")
    }
}
