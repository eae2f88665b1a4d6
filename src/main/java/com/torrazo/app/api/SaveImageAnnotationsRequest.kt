/*
 * Serializes a list of image annotations to JSON and posts it to the annotations endpoint of one
 * image in one dataset, with the client's auth headers. The response body is discarded, and any
 * non-2xx reply raises an IOException carrying the status code.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun ApiClient.saveImageAnnotationsRequest(annotations: List<ImageAnnotationPayload>, datasetId: String, imageId: String) {
    val headers = getAuthHeaders()
    val payload = JSONObject().apply {
        put("annotations", JSONArray().apply {
            annotations.forEach { annotation ->
                put(JSONObject().apply {
                    put("label", annotation.label)
                    put("category_id", annotation.category_id)
                    put("bbox_x", annotation.bbox_x)
                    put("bbox_y", annotation.bbox_y)
                    put("bbox_w", annotation.bbox_w)
                    put("bbox_h", annotation.bbox_h)
                    // When confidence is null, the key is left out of that annotation's object
                    // rather than sent as a JSON null.
                    annotation.confidence?.let { put("confidence", it) }
                    put("is_auto", annotation.is_auto)
                })
            }
        })
    }
    val requestBuilder = Request.Builder()
        .url("${baseUrl}/api/training/datasets/${datasetId}/images/${imageId}/annotations")
    headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
    val request = requestBuilder
        .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
        .build()

    val response = client.newCall(request).execute()
    // The body is never read, so the response is closed before the status check; its code and
    // isSuccessful stay readable after closing.
    response.close()
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}")
    }
}
