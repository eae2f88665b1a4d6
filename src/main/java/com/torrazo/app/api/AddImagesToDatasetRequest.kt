/*
 * Links images that are already stored elsewhere into a dataset by POSTing their URLs as a JSON
 * array. Nothing is returned, so a normal return only means a 2xx status.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Adds images that already have a URL to a dataset; all of them share one source type.
 */
internal suspend fun addImagesToDatasetRequest(imageUrls: List<String>, datasetId: String, sourceType: String) {
    val headers = ApiClient.getAuthHeaders()
    val payload = JSONObject().apply {
        // JSONArray keeps the list order, and an empty list still sends image_urls as an empty
        // array.
        put("image_urls", JSONArray(imageUrls))
        put("source_type", sourceType)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/datasets/$datasetId/images")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(payload.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    if (!response.isSuccessful) {
        // The body is parsed only on failure. A non-JSON error body throws JSONException instead
        // of this IOException.
        throw IOException("HTTP ${response.code}: ${JSONObject(body).optString("detail", "unknown")}")
    }
}
