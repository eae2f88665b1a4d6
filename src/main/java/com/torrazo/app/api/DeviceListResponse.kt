/*
 * Wraps a list of device records together with an integer total.
 */
package com.torrazo.app.api

data class DeviceListResponse(
    val devices: List<DeviceResponse>, val total: Int
)
