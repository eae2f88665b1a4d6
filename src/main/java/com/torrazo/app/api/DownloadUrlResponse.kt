/*
 * Carries one non-null download URL alongside an integer expiresIn value.
 */
package com.torrazo.app.api

data class DownloadUrlResponse(val url: String, val expiresIn: Int)
