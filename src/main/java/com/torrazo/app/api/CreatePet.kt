/*
 * Builds a new pet's JSON from two required fields and nine optional ones, then POSTs it with the
 * caller's bearer token. The created pet is parsed with ApiClient.parsePetData.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** POST /api/pets → the created pet. Null fields are left out, as in updatePetRequest. */
suspend fun createPetRequest(
    token: String,
    name: String,
    species: String,
    breed: String?,
    color: String?,
    description: String?,
    gender: String?,
    weightKg: Double?,
    personality: String?,
    lostAddress: String?,
    lostLat: Double?,
    lostLng: Double?,
): PetData {
    val json = JSONObject().apply {
        put("name", name)
        put("species", species)
        // Only null drops a key; a blank string is still sent as it is.
        breed?.let { put("breed", it) }
        color?.let { put("color", it) }
        description?.let { put("description", it) }
        gender?.let { put("gender", it) }
        // Numbers go out as JSON numbers. lost_lat and lost_lng are added independently, so one
        // can be sent without the other.
        weightKg?.let { put("weight_kg", it) }
        personality?.let { put("personality", it) }
        lostAddress?.let { put("lost_address", it) }
        lostLat?.let { put("lost_lat", it) }
        lostLng?.let { put("lost_lng", it) }
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets")
        .post(json.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    // The raw reply body, not a parsed detail, becomes the error message.
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    return ApiClient.parsePetData(JSONObject(body))
}
