/*
 * Fetches one training task by id with the shared auth headers and parses it with
 * ApiClient.parseTrainingTask. createTrainingTaskRequest and the task list use the same parser. A
 * non-2xx reply throws IOException with the server's detail.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun getTrainingTaskRequest(taskId: String): TrainingTaskResponse {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/tasks/$taskId")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    return ApiClient.parseTrainingTask(json)
}
