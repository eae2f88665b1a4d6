package com.torrazo.app.api

// ── Event Models ──
data class DetectionEventUploadResponse(
    val id: String, val deviceId: String, val snapshotUrl: String?, val behavior: String, val status: String
)
