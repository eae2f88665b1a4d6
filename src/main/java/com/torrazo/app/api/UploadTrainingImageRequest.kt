/*
 * Uploads one image file into a dataset as multipart, with its source type and an optional source
 * reference. It uses the shared auth headers and the upload client, and returns only the image_url
 * from the reply.
 */
package com.torrazo.app.api

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Uploads one picture into a dataset and returns the image_url it is served under; source_ref is
 * left out when null.
 */
internal suspend fun uploadTrainingImageRequest(
    file: File,
    sourceType: String,
    sourceRef: String?,
    datasetId: String,
): String {
    val headers = ApiClient.getAuthHeaders()
    // Parts are added in order: file, then source_type, then source_ref when present. The file is
    // labelled image/jpeg and read from disk at send time.
    val multipart = okhttp3.MultipartBody.Builder()
        .setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        .addFormDataPart("source_type", sourceType)
        .apply { sourceRef?.let { addFormDataPart("source_ref", it) } }
        .build()

    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/training/datasets/$datasetId/images/upload")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(multipart)
        .build()

    val response = ApiClient.uploadClient.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    // A 2xx reply without image_url throws JSONException.
    return json.getString("image_url")
}
