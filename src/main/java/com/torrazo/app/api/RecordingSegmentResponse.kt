/*
 * Describes one segment of a session with its sequence number; file URL, size and upload time may
 * be null.
 */
package com.torrazo.app.api

data class RecordingSegmentResponse(
    val id: String,
    val sessionId: String,
    val sequence: Int,
    val status: String,
    val fileUrl: String?,
    val fileSize: Long?,
    val durationSec: Int,
    val width: Int,
    val height: Int,
    val uploadedAt: String?,
    val createdAt: String,
)
