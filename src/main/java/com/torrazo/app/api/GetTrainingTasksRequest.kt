/*
 * Lists training tasks with the shared auth headers and parses each entry of the tasks array into
 * a TrainingTaskResponse.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun getTrainingTasksRequest(): TrainingTaskListResponse {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/tasks")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    val arr = json.getJSONArray("tasks")
    val tasks = (0 until arr.length()).map { ApiClient.parseTrainingTask(arr.getJSONObject(it)) }
    // total defaults to the parsed count; for example, two tasks and no total key give 2. A
    // missing tasks array throws JSONException instead.
    return TrainingTaskListResponse(total = json.optInt("total", tasks.size), tasks = tasks)
}
