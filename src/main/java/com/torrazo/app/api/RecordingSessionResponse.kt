/*
 * Holds a recording session's summary fields without its segments; stoppedAt may be null.
 */
package com.torrazo.app.api

data class RecordingSessionResponse(
    val id: String, val deviceId: String, val status: String,
    val segmentCount: Int, val totalDurationSec: Int,
    val startedAt: String, val stoppedAt: String?, val createdAt: String,
)
