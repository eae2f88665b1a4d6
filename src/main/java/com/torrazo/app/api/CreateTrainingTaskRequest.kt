/*
 * Creates a training task for one dataset with an epoch count and an optional name, authenticated
 * by the shared headers. The reply is parsed with ApiClient.parseTrainingTask.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Creates a task in the "pending" state; startTrainingTaskRequest sets it going.
 */
internal suspend fun createTrainingTaskRequest(datasetId: String, name: String?, epochs: Int): TrainingTaskResponse {
    val headers = ApiClient.getAuthHeaders()
    val payload = JSONObject().apply {
        put("dataset_id", datasetId)
        // A null name leaves the key out rather than sending JSON null.
        name?.let { put("name", it) }
        // epochs is sent exactly as given; no range check happens on this side.
        put("epochs", epochs)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/tasks")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    return ApiClient.parseTrainingTask(json)
}
