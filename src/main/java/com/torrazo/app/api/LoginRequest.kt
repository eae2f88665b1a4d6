package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST /api/auth/login → the bearer token the other calls send. No Authorization header, since
 * there is no token yet; a refused login reports the server's detail.
 */
internal suspend fun loginRequest(username: String, password: String): String {
    val json = JSONObject().apply {
        put("username", username)
        put("password", password)
    }
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/auth/login")
        .post(json.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE))
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val obj = JSONObject(body)
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${obj.optString("detail", "unknown")}")
    return obj.getString("token")
}
