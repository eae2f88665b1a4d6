/*
 * Holds recording sessions with a separate total that nothing here ties to the list size.
 */
package com.torrazo.app.api

data class RecordingListResponse(
    val sessions: List<RecordingSessionResponse>,
    val total: Int,
)
