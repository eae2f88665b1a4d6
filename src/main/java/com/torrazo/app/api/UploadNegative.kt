/*
 * Uploads one negative example image as a multipart form with its category, through the upload
 * client and with the caller's bearer token. Nothing is returned, so a normal return means a 2xx
 * status.
 */
package com.torrazo.app.api

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/** POST /api/models/negatives/upload (multipart "file" + "category") */
suspend fun uploadNegativeRequest(file: File, category: String, token: String) {
    // The file part is labelled image/jpeg regardless of its content, and it is read from disk
    // only when the request body is written.
    val multipart = okhttp3.MultipartBody.Builder()
        .setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        .addFormDataPart("category", category)
        .build()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/models/negatives/upload")
        .post(multipart)
        .header("Authorization", "Bearer $token")
        .build()
    val response = ApiClient.uploadClient.newCall(request).execute()
    val body = response.body?.string() ?: ""
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
}
