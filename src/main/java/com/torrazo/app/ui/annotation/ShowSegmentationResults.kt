/*
 * Refreshes the overlay and info bar after segmentation when the view still exists.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.widget.Toast

import com.torrazo.app.inference.segmentation.SegmentationResult

internal fun showSegmentationResults(
    fragment: AnnotationFragment,
    results: List<SegmentationResult>,
    appContext: Context,
) {
    if (fragment.isAdded && fragment._binding != null) {
        // The overlay draws the fragment's annotations list, not the results argument, which only
        // decides whether the empty-result toast appears.
        fragment.binding.overlayView.setAnnotations(fragment.annotations)
        fragment.updateInfoBar()
        fragment.showLoading(false)

        if (results.isEmpty()) {
            Toast.makeText(
                appContext,
                "\u672A\u68C0\u6D4B\u5230\u4EFB\u4F55\u5BF9\u8C61",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
