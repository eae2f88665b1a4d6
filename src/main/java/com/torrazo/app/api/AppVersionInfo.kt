/*
 * Describes an app version; only versionCode is required, and the other fields default to null,
 * empty or false.
 */
package com.torrazo.app.api

data class AppVersionInfo(
    val versionCode: Int,
    val versionName: String? = null,
    val latestVersion: String = "",
    val releaseNotes: String = "",
    val apkSize: Long? = null,
    val forceUpdate: Boolean = false,
    val apkUrl: String? = null,
    val downloadUrl: String? = null,
)
