/*
 * One labelled region with its confidence, contour point arrays and colour index, which defaults
 * to 0.
 */
package com.torrazo.app.inference.segmentation

data class SegmentationResult(
    val label: String,
    val confidence: Float,
    val contourPoints: List<FloatArray>,
    val colorIndex: Int = 0,
)
