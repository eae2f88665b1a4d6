/*
 * Holds training datasets and their total, defaulting to zero and an empty list.
 */
package com.torrazo.app.api

data class TrainingDatasetListResponse(
    val total: Int = 0,
    val datasets: List<TrainingDatasetResponse> = emptyList(),
)
