/*
 * Pairs a separate total count with a list of training tasks; both default to zero or empty.
 */
package com.torrazo.app.api

data class TrainingTaskListResponse(
    val total: Int = 0,
    val tasks: List<TrainingTaskResponse> = emptyList()
)
