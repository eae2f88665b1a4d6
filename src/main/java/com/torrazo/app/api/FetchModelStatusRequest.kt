/*
 * Fetches per-pet model status with an explicit bearer token instead of the shared auth headers.
 * Each entry becomes a ModelStatus whose status and training log are null when absent or blank.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

internal suspend fun fetchModelStatusRequest(token: String): List<ModelStatus> {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/status")
        .get()
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")

    // The list may come wrapped under "items" or "statuses", or as a bare array
    val parsed = JSONTokener(body).nextValue()
    // A top-level array is used as is. For an object, "items" takes precedence over "statuses".
    val arr = parsed as? JSONArray
        ?: (parsed as JSONObject).let { it.optJSONArray("items") ?: it.optJSONArray("statuses") }
        ?: JSONArray(body)
    val out = mutableListOf<ModelStatus>()
    // pet_id is required in each entry. An entry without it throws, so no partial list is
    // returned.
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        out.add(
            ModelStatus(
                petId = o.getString("pet_id"),
                status = o.optStringOrNull("status")?.takeIf { it.isNotBlank() },
                trainingLog = o.optStringOrNull("training_log")?.takeIf { it.isNotBlank() },
            )
        )
    }
    return out
}
