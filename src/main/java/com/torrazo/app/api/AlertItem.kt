package com.torrazo.app.api

/**
 * 告警记录
 */
data class AlertItem(
    val id: String,
    val deviceId: String,
    val alertType: String,
    val alertLevel: String,
    val message: String,
    val snapshotUrl: String?,
    val ack: Boolean,
    val timestamp: String,
)
