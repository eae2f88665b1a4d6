package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lists pets via a bearer-authenticated, blocking GET. A body starting with '[' skips object
 * parsing and is read as an array. Otherwise items is tried, then pets, then JSONArray(body),
 * which throws for an object holding neither. Each element becomes PetData via
 * ApiClient.parsePetData.
 */
suspend fun fetchPetsRequest(token: String): List<PetData> {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets")
        .get()
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.client.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    // Server returns {items: [...]}, {pets: [...]} or a bare array
    val json = if (body.trimStart().startsWith("[")) null else JSONObject(body)
    val arr = json?.optJSONArray("items")
        ?: json?.optJSONArray("pets")
        ?: JSONArray(body)
    return (0 until arr.length()).map { ApiClient.parsePetData(arr.getJSONObject(it)) }
}
