/*
 * Describes one dataset image: its URLs, optional dimensions and size, source, and annotation
 * state.
 */
package com.torrazo.app.api

/**
 * Only id, datasetId and imageUrl must be given; sourceType and annotationStatus default to
 * "upload" and "pending", not null.
 */
data class DatasetImageResponse(
    val id: String,
    val datasetId: String,
    val fileName: String? = null,
    val imageUrl: String,
    val thumbnailUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val fileSize: Int? = null,
    val sourceType: String = "upload",
    val sourceRef: String? = null,
    val hasAnnotation: Boolean = false,
    val annotationStatus: String = "pending",
    val createdAt: String = ""
)
