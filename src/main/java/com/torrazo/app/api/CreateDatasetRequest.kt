/*
 * Creates a training dataset from a name, an optional description and a scene, then parses the
 * created record with ApiClient.parseTrainingDataset. Auth comes from the shared headers.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun createDatasetRequest(name: String, description: String?, scene: String): TrainingDatasetResponse {
    val headers = ApiClient.getAuthHeaders()
    val payload = JSONObject().apply {
        put("name", name)
        // A null description leaves the key out.
        description?.let { put("description", it) }
        put("scene", scene)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/datasets")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    // The body is parsed before the status check so that the error path can read detail. A missing
    // body falls back to "{}", which yields the detail "unknown".
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    return ApiClient.parseTrainingDataset(json)
}
