/*
 * Holds one recording session's fields plus its full segment list; stoppedAt may be null.
 */
package com.torrazo.app.api

data class RecordingSessionDetailResponse(
    val id: String,
    val deviceId: String, val status: String, val segmentCount: Int,
    val totalDurationSec: Int, val startedAt: String, val stoppedAt: String?,
    val createdAt: String, val segments: List<RecordingSegmentResponse>,
)
