/*
 * Asks the server for the newest app version without auth headers and maps the reply to an
 * AppVersionInfo. Fallbacks let partial payloads parse, and only "version_code" is required.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchLatestVersionRequest(): AppVersionInfo {
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/app/version")
        .get()
        .build()
    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: throw IOException("Empty response")
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: $body")
    }
    val json = JSONObject(body)
    // Blank strings count as absent: latestVersion falls back to version_name, and downloadUrl
    // falls back to apk_url. So {"version_code":7,"version_name":"1.2","apk_url":"u"} gives
    // latestVersion "1.2" and downloadUrl "u".
    return AppVersionInfo(
        versionCode = json.getInt("version_code"),
        versionName = json.optStringOrNull("version_name")?.takeIf { it.isNotBlank() },
        latestVersion = json.optStringOrNull("latest_version").orEmpty().ifBlank { json.optStringOrNull("version_name").orEmpty() },
        releaseNotes = json.optString("release_notes", ""),
        apkSize = if (json.has("apk_size") && !json.isNull("apk_size")) json.getLong("apk_size") else null,
        forceUpdate = json.optBoolean("force_update", false),
        apkUrl = json.optStringOrNull("apk_url")?.takeIf { it.isNotBlank() },
        downloadUrl = json.optStringOrNull("download_url").orEmpty().ifBlank { json.optStringOrNull("apk_url")?.takeIf { it.isNotBlank() } },
    )
}
