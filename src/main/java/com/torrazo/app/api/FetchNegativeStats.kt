/*
 * Issues a bearer-authenticated, blocking GET to the negative-stats endpoint and converts the JSON
 * reply into NegativeStats. A missing body or a non-2xx status raises IOException.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/**
 * Runs a blocking OkHttp execute(); ApiClient's safeCall moves the call onto Dispatchers.IO.
 */
suspend fun fetchNegativeStatsRequest(token: String): NegativeStats {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/negative-stats")
        .get()
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    val json = JSONObject(body)
    val byCategory = json.optJSONObject("by_category") ?: JSONObject()
    val catMap = mutableMapOf<String, Int>()
    // getInt throws if a category value is not numeric. A missing by_category object yields an
    // empty map, and absent totals default to zero.
    byCategory.keys().forEach { key -> catMap[key] = byCategory.getInt(key) }
    return NegativeStats(
        total = json.optInt("total", 0),
        totalSizeBytes = json.optLong("total_size_bytes", 0L),
        byCategory = catMap,
    )
}
