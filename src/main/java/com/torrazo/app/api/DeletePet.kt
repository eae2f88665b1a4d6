/*
 * Deletes a pet by id with the caller's bearer token. On a non-2xx status, the raw body, or an
 * empty string if there is none, becomes the IOException text.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request

/** DELETE /api/pets/{petId} */
suspend fun deletePetRequest(petId: String, token: String) {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId")
        .delete()
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: ""
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
}
