/*
 * Uploads one picture as a multipart form and maps the JSON reply onto a PetImageRecommend whose
 * fields are all optional. The request goes through the upload client and authenticates with the
 * caller's bearer token.
 */
package com.torrazo.app.api

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * POST /api/pets/analyze (multipart "file") → suggested fields for a new pet from one picture.
 * Any key may be missing; a blank or absent one becomes null.
 */
suspend fun analyzePetImageRequest(imageFile: File, token: String): PetImageRecommend {
    // The file part is always labelled image/jpeg, whatever the file holds. It is read from disk
    // only when execute writes the request, so the file must still exist at that point.
    val multipart = okhttp3.MultipartBody.Builder()
        .setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", imageFile.name, imageFile.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        .build()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/analyze")
        .post(multipart)
        .header("Authorization", "Bearer $token")
        .build()
    // execute blocks the thread it runs on until the whole reply arrives, and nothing here
    // switches dispatcher.
    val resp = ApiClient.uploadClient.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    val json = JSONObject(body)
    // weight_kg needs both the has and isNull checks, because getDouble throws on a missing key
    // and on JSON null. getDouble also accepts a numeric string, so "4.5" becomes 4.5.
    return PetImageRecommend(
        species = json.optStringOrNull("species")?.takeUnless { it.isBlank() },
        gender = json.optStringOrNull("gender")?.takeUnless { it.isBlank() },
        name = json.optStringOrNull("name")?.takeUnless { it.isBlank() },
        breed = json.optStringOrNull("breed")?.takeUnless { it.isBlank() },
        color = json.optStringOrNull("color")?.takeUnless { it.isBlank() },
        personality = json.optStringOrNull("personality")?.takeUnless { it.isBlank() },
        description = json.optStringOrNull("description")?.takeUnless { it.isBlank() },
        weightKg = if (json.has("weight_kg") && !json.isNull("weight_kg")) json.getDouble("weight_kg") else null,
        warning = json.optStringOrNull("warning")?.takeUnless { it.isBlank() },
    )
}
