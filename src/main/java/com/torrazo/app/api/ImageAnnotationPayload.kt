/*
 * Describes one labelled bounding box, where category_id, confidence and is_auto default to 0,
 * null and false.
 */
package com.torrazo.app.api

data class ImageAnnotationPayload(
    val label: String,
    val category_id: Int = 0,
    val bbox_x: Double,
    val bbox_y: Double,
    val bbox_w: Double,
    val bbox_h: Double,
    val confidence: Double? = null,
    val is_auto: Boolean = false
)
