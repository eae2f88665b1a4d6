/*
 * Data class pairing a success flag with a size in bytes, compared by value.
 */
package com.torrazo.app.ota

data class LocalModelResult(
    val success: Boolean,
    val sizeBytes: Long,
)
