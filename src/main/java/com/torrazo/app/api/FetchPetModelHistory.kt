/*
 * Loads the models recorded for one pet through a blocking, bearer-authenticated GET. It reuses
 * ApiClient.parseCloudModelList, so this reply and the full model list go through the same parser.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/** GET /api/pets/{petId}/models → models recorded for a pet */
suspend fun fetchPetModelHistoryRequest(petId: String, token: String): List<CloudModel> {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId/models")
        .get()
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    // Non-2xx replies surface as IOException carrying the status code and the raw body.
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    val json = JSONObject(body)
    return ApiClient.parseCloudModelList(json)
}
