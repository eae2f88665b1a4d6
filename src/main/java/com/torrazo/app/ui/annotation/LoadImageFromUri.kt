/*
 * Decodes a content-URI image on the caller's dispatcher, stores it and its size on the fragment,
 * then shows it or a failure on the main thread.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadImageFromUri(appContext: Context, uri: Uri, fragment: AnnotationFragment) {
    // A missing stream, an undecodable image and any thrown exception all end as null and take the
    // failure path.
    val bitmap = try {
        appContext.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream)
        }
    } catch (_: Exception) {
        null
    }

    if (bitmap == null) {
        withContext(Dispatchers.Main) { showImageLoadFailure(fragment, appContext) }
        return
    }

    fragment.imageBitmap = bitmap
    fragment.imageWidth = bitmap.width
    fragment.imageHeight = bitmap.height
    fragment.currentImageUri = uri.toString()

    withContext(Dispatchers.Main) { showLoadedBitmap(fragment, bitmap) }
}
