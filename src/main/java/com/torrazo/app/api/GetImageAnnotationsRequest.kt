/*
 * Reads the annotation boxes of one image in a dataset with the shared headers. Each array element
 * is mapped through ApiClient.parseImageAnnotation in the server's order.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/**
 * GET twin of saveImageAnnotationsRequest: the boxes of one image, under "annotations".
 */
internal suspend fun getImageAnnotationsRequest(datasetId: String, imageId: String): List<ImageAnnotationResponse> {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/datasets/$datasetId/images/$imageId/annotations")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    val arr = json.getJSONArray("annotations")
    // An empty annotations array gives an empty list. A reply without that key throws
    // JSONException, and there is no total to fall back on.
    return (0 until arr.length()).map { ApiClient.parseImageAnnotation(arr.getJSONObject(it)) }
}
