/*
 * Puts a decoded bitmap in the image view, sizes the overlay to its pixels and starts
 * segmentation, if the view still exists.
 */
package com.torrazo.app.ui.annotation

import android.graphics.Bitmap

internal fun showLoadedBitmap(fragment: AnnotationFragment, bitmap: Bitmap) {
    if (fragment.isAdded && fragment._binding != null) {
        fragment.binding.ivImage.setImageBitmap(bitmap)
        fragment.binding.overlayView.setImageSize(bitmap.width, bitmap.height)
        fragment.runSegmentation()
    }
}
