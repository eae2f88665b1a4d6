/*
 * Starts a training task by posting an empty JSON object to its start endpoint with the client's
 * auth headers, throwing an IOException with the status code on any non-2xx reply.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.startTrainingTaskRequest(taskId: String) {
    val headers = getAuthHeaders()
    val requestBuilder = Request.Builder()
        .url("${baseUrl}/api/training/tasks/${taskId}/start")
    headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
    val request = requestBuilder
        .post("{}".toRequestBody(JSON_MEDIA_TYPE))
        .build()

    val response = client.newCall(request).execute()
    response.close()
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}")
    }
}
