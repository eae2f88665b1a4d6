/*
 * Alert fields as in AlertItem, without device id or snapshot URL.
 */
package com.torrazo.app.api

data class AlertReportResponse(
    val id: String,
    val alertType: String,
    val alertLevel: String,
    val message: String,
    val timestamp: String,
    val ack: Boolean,
)
