package com.torrazo.app.api

// ── Device Models ──
data class DeviceResponse(
    val id: String, val name: String, val deviceType: String,
    val cameraType: String?, val rtspUrl: String?, val rtspUsername: String?,
    val rtspPassword: String?, val status: String,
    val scene: String?, val location: String?, val lastHeartbeat: String?,
    val createdAt: String
)
