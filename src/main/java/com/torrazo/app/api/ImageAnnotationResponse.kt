/*
 * Carries one labeled bounding-box annotation for an image as immutable data.
 */
package com.torrazo.app.api

/**
 * Identity, label and box fields have no defaults.
 */
data class ImageAnnotationResponse(
    val id: String,
    val imageId: String,
    val label: String,
    val categoryId: Int = 0,
    val bboxX: Double,
    val bboxY: Double,
    val bboxW: Double,
    val bboxH: Double,
    val confidence: Double? = null,
    val isAuto: Boolean = false,
    val isDeleted: Boolean = false,
    val createdAt: String = "",
    val updatedAt: String = "",
)
