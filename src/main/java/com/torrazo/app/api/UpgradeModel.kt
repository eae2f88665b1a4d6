/*
 * Asks the server to upgrade one pet's cloud model with a POST of an empty JSON object and parses
 * the reply through ApiClient.parseCloudModel. A missing body or an error status throws
 * IOException.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

suspend fun upgradeModelRequest(petId: String, token: String): CloudModel {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId/models/upgrade")
        .post(RequestBody.create(ApiClient.JSON_MEDIA_TYPE, "{}"))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    return ApiClient.parseCloudModel(JSONObject(body))
}
