/*
 * Activates one model on the server and parses the reply into a CloudModel. The bearer token comes
 * from the caller rather than from the shared auth headers.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** POST /api/models/{modelId}/activate → the model, now the active version of its pet */
suspend fun activateModelRequest(modelId: String, token: String): CloudModel {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/$modelId/activate")
        .post("{}".toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    // A null body throws here, before the status check. So the raw body becomes the error text
    // only when one was sent.
    val body = response.body?.string() ?: throw IOException("Empty response")
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    return ApiClient.parseCloudModel(JSONObject(body))
}
