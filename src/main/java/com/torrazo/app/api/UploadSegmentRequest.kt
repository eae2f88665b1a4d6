/*
 * Uploads one video segment file of a recording session, together with its sequence number,
 * duration and frame size. It uses the shared auth headers and the upload client, and parses the
 * stored segment with ApiClient.parseRecordingSegment.
 */
package com.torrazo.app.api

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Uploads one recorded segment of a session as multipart; the numbers go as form fields beside
 * the file. Sent through the upload client, like the detection-event upload.
 */
internal suspend fun uploadSegmentRequest(
    file: File,
    sequence: Int,
    durationSec: Int,
    width: Int,
    height: Int,
    sessionId: String,
): RecordingSegmentResponse {
    val headers = ApiClient.getAuthHeaders()
    // The file is always labelled video/mp4 and streamed from disk when the request is written.
    // The four numbers go as decimal text form fields; for example, width 1280 becomes "1280".
    val multipart = okhttp3.MultipartBody.Builder()
        .setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody("video/mp4".toMediaTypeOrNull()))
        .addFormDataPart("sequence", sequence.toString())
        .addFormDataPart("duration_sec", durationSec.toString())
        .addFormDataPart("width", width.toString())
        .addFormDataPart("height", height.toString())
        .build()

    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/recordings/$sessionId/segments")
        .apply { headers.forEach { (k, v) -> addHeader(k, v) } }
        .post(multipart)
        .build()

    val response = ApiClient.uploadClient.newCall(request).execute()
    val body = response.body?.string() ?: "{}"
    // A failed upload with a non-JSON body throws JSONException here instead of the IOException
    // below.
    val json = JSONObject(body)
    if (!response.isSuccessful) {
        throw IOException("HTTP ${response.code}: ${json.optString("detail", "unknown")}")
    }
    return ApiClient.parseRecordingSegment(json)
}
