/*
 * Uploads a detection snapshot as a multipart form to the detection-events endpoint and maps the
 * reply into a DetectionEventUploadResponse. The request goes through ApiClient.uploadClient, not
 * the default client. Auth headers from ApiClient.getAuthHeaders are copied onto the request one
 * by one. On a non-success status it throws IOException with the server's detail field, or
 * "unknown" when that field is absent.
 */
package com.torrazo.app.api

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

suspend fun uploadDetectionEventRequest(
    file: File,
    deviceId: String,
    confidence: Float,
    scene: String,
    metadata: String,
): DetectionEventUploadResponse {
    val headers = ApiClient.getAuthHeaders().toMutableMap()
    val multipart = okhttp3.MultipartBody.Builder()
        .setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        .addFormDataPart("device_id", deviceId)
        .addFormDataPart("confidence", confidence.toString())
        .addFormDataPart("scene", scene)
        .addFormDataPart("metadata", metadata)
        .build()

    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/detection-events")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(multipart)
        .build()

    val response = ApiClient.uploadClient.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val obj = JSONObject(body)
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${obj.optString("detail", "unknown")}")
    return DetectionEventUploadResponse(
        id = obj.getString("id"),
        deviceId = obj.getString("device_id"),
        snapshotUrl = obj.optStringOrNull("snapshot_url"),
        behavior = obj.getString("behavior"),
        status = obj.getString("status"),
    )
}
