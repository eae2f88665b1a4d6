/*
 * Issues a blocking, bearer-authenticated GET for the model list and passes the top-level object
 * to ApiClient.parseCloudModelList.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/** GET /api/models → list of available OTA models from cloud server */
suspend fun fetchOtaModelsRequest(token: String): List<CloudModel> {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models")
        .get()
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    // The body is read before the status check so the server's error text ends up in the
    // IOException message.
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    val json = JSONObject(body)
    return ApiClient.parseCloudModelList(json)
}
