/*
 * Shows a bitmap together with annotations already saved for it; segmentation runs only when there
 * are none, and nothing happens once the fragment's view is gone.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

internal fun showExistingAnnotations(
    fragment: AnnotationFragment,
    bm: Bitmap,
    existingAnnotations: List<AnnotationOverlayView.DisplayAnnotation>,
    appContext: Context,
) {
    if (fragment.isAdded && fragment._binding != null) {
        fragment.binding.ivImage.setImageBitmap(bm)
        fragment.binding.overlayView.setImageSize(bm.width, bm.height)
        fragment.binding.overlayView.setAnnotations(existingAnnotations)

        // With annotations, a toast carries their count and the info bar is refreshed;
        // segmentation is skipped.
        if (existingAnnotations.isNotEmpty()) {
            Toast.makeText(
                appContext,
                "\u5DF2\u52A0\u8F7D ${existingAnnotations.size} \u4E2A\u6807\u6CE8\uFF0C\u53EF\u70B9\u51FB\u8FDB\u884C\u8C03\u6574",
                Toast.LENGTH_SHORT,
            ).show()
            fragment.updateInfoBar()
            fragment.showLoading(false)
        } else {
            // In the empty case the overlay is cleared again and loading hidden, then segmentation
            // is started for the bare image.
            fragment.binding.overlayView.setAnnotations(emptyList())
            fragment.showLoading(false)
            fragment.runSegmentation()
        }
    }
}
