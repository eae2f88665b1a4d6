/*
 * Uploads several photos of one pet in a single multipart request. It returns the pet as
 * ApiClient.parsePetData reads it from the reply.
 */
package com.torrazo.app.api

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/** POST /api/pets/{petId}/photos (multipart, one "files" part per photo) → the pet with its new photo_urls */
suspend fun uploadPetPhotosRequest(petId: String, token: String, photoFiles: List<File>): PetData {
    val multipart = okhttp3.MultipartBody.Builder()
        .setType(okhttp3.MultipartBody.FORM)
        .apply {
            // Each file becomes its own part under the repeated name files, in list order. An
            // empty list makes build() throw IllegalStateException, because a multipart body needs
            // at least one part.
            photoFiles.forEach { addFormDataPart("files", it.name, it.asRequestBody("image/jpeg".toMediaTypeOrNull())) }
        }
        .build()
    val request = Request.Builder()
        .url("${ApiClient.baseUrl}/api/pets/$petId/photos")
        .post(multipart)
        .header("Authorization", "Bearer $token")
        .build()
    val resp = ApiClient.uploadClient.newCall(request).execute()
    val body = resp.body?.string() ?: throw IOException("Empty response")
    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $body")
    return ApiClient.parsePetData(JSONObject(body))
}
