/*
 * Pairs a total count with image records, defaulting to zero and an empty list.
 */
package com.torrazo.app.api

data class DatasetImageListResponse(
    val total: Int = 0,
    val images: List<DatasetImageResponse> = emptyList()
)
