/*
 * Deletes a dataset by id with the shared auth headers. It returns nothing, so a normal return
 * means a 2xx status, and any other status throws an IOException with the server's detail.
 */
package com.torrazo.app.api

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

internal suspend fun deleteDatasetRequest(datasetId: String) {
    val headers = ApiClient.getAuthHeaders()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/datasets/$datasetId")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .delete()
        .build()

    val response = ApiClient.client.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${JSONObject(body).optString("detail", "unknown")}")
    }
}
