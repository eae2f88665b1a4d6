/*
 * Sends a pet edit as a PUT and returns the pet that ApiClient.parsePetData reads from the reply.
 * Name, species and gender are always written, and every other field is added only when it is
 * non-null, so unset values are left out of the body rather than sent as null. A missing body or a
 * non-success status raises IOException.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

suspend fun updatePetRequest(petId: String, token: String, update: PetUpdate): PetData {
    val json = JSONObject().apply {
        put("name", update.name)
        put("species", update.species)
        update.breed?.let { put("breed", it) }
        update.color?.let { put("color", it) }
        update.description?.let { put("description", it) }
        put("gender", update.gender)
        update.birthDate?.let { put("birth_date", it) }
        update.homeDate?.let { put("home_date", it) }
        update.weightKg?.let { put("weight_kg", it) }
        update.chipId?.let { put("chip_id", it) }
        update.vaccineDue?.let { put("vaccine_due", it) }
        update.dewormDue?.let { put("deworm_due", it) }
        update.allergies?.let { put("allergies", it) }
        update.personality?.let { put("personality", it) }
        update.foodBrand?.let { put("food_brand", it) }
        update.guardianContact?.let { put("guardian_contact", it) }
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId")
        .put(RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json.toString()))
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    // The body is read before the status check so that the error message can include the server's
    // raw reply.
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    return ApiClient.parsePetData(JSONObject(body))
}
