/*
 * Exception that carries only a message string, with no wrapped cause.
 */
package com.torrazo.app.ota

class DownloadException(message: String) : Exception(message)
