package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetches one pet by id with a bearer token over a blocking call. A null body or non-2xx status
 * raises IOException with the status and body text; otherwise ApiClient.parsePetData builds the
 * PetData.
 */
suspend fun fetchPetRequest(petId: String, token: String): PetData {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId")
        .get()
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    return ApiClient.parsePetData(JSONObject(body))
}
