package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/** POST /api/models/{modelId}/activate → the model, now the active version of its pet */
suspend fun activateModelRequest(modelId: String, token: String): CloudModel {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/$modelId/activate")
        .post(RequestBody.create(ApiClient.JSON_MEDIA_TYPE, "{}"))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    return ApiClient.parseCloudModel(JSONObject(body))
}
