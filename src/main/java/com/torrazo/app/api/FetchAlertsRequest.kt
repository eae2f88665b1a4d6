/*
 * Sends a filtered, paged GET for alerts with the shared client and auth headers, and maps each
 * JSON entry to an AlertItem. Null filters are left out of the query, while limit and offset are
 * always sent. For example, deviceId "d1", ack false, limit 20 and offset 0 give
 * "?device_id=d1&ack=false&limit=20&offset=0". A non-2xx status becomes an IOException carrying
 * the server's "detail" text.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchAlertsRequest(
    deviceId: String?,
    alertType: String?,
    alertLevel: String?,
    ack: Boolean?,
    limit: Int,
    offset: Int,
): AlertListResponse {
    val headers = ApiClient.getAuthHeaders()
    val params = mutableListOf<String>()
    if (deviceId != null) params.add("device_id=$deviceId")
    if (alertType != null) params.add("alert_type=$alertType")
    if (alertLevel != null) params.add("alert_level=$alertLevel")
    if (ack != null) params.add("ack=$ack")
    params.add("limit=$limit")
    params.add("offset=$offset")
    val qs = if (params.isNotEmpty()) "?" + params.joinToString("&") else ""

    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/alerts$qs")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .get()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    // A missing body is treated as an empty object, so the error path below can still read
    // "detail" and fall back to "unknown".
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }

    // Parsing runs only after the status check. A missing "alerts" array or "total" field throws
    // JSONException instead of giving an empty list.
    val arr = json.getJSONArray("alerts")
    val list = mutableListOf<AlertItem>()
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        list.add(
            AlertItem(
                id = o.getString("id"),
                deviceId = o.getString("device_id"),
                alertType = o.getString("alert_type"),
                alertLevel = o.getString("alert_level"),
                message = o.getString("message"),
                snapshotUrl = o.optStringOrNull("snapshot_url"),
                ack = o.getBoolean("ack"),
                timestamp = o.getString("timestamp"),
            )
        )
    }
    return AlertListResponse(alerts = list, total = json.getInt("total"))
}
