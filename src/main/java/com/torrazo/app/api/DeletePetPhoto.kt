/*
 * Removes one photo from a pet by sending its URL in the body of a DELETE. The updated pet is then
 * parsed with ApiClient.parsePetData.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** DELETE /api/pets/{petId}/photos with {photo_url} → the pet without that photo */
suspend fun deletePetPhotoRequest(petId: String, token: String, photoUrl: String): PetData {
    val json = JSONObject().put("photo_url", photoUrl)
    // The photo is named in the body, not the path, which is why delete(body) is used here instead
    // of the no-argument delete().
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId/photos")
        .delete(json.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    return ApiClient.parsePetData(JSONObject(body))
}
