/*
 * Pairs one list of alert records with an integer total.
 */
package com.torrazo.app.api

data class AlertListResponse(
    val alerts: List<AlertItem>,
    val total: Int,
)
