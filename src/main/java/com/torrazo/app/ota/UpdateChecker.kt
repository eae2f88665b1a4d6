/*
 * Checks a server for a newer app version and, when one exists, shows a dialog that can open its
 * download link. check runs on the main dispatcher, fetches version info on the IO dispatcher,
 * then compares it with the installed version through hasNewVersion. A newer version leads to
 * showUpdateDialog, whose download button calls openDownload. onManualResult gets true for an
 * update, or, only for manual checks, false for none and null on any failure.
 */
package com.torrazo.app.ota

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.AppVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UpdateChecker {

    fun check(activity: Activity, auto: Boolean = true, onManualResult: ((Boolean?) -> Unit)? = null) {
        // A new scope is made on each call, and nothing here cancels it, so the work can finish
        // after the activity has closed.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                val info = withContext(Dispatchers.IO) { ApiClient.fetchLatestVersion() }
                // Runs back on the main thread once the fetch returns, so the dialog can be built
                // directly.
                val hasUpdate = hasNewVersion(activity, info.versionCode)
                if (hasUpdate) {
                    showUpdateDialog(activity, info, info.forceUpdate)
                    // true is reported even when auto is set, unlike the false and null results.
                    onManualResult?.invoke(true)
                } else if (!auto) {
                    onManualResult?.invoke(false)
                }
            } catch (e: Exception) {
                // Failures in the fetch or the version lookup are silent for automatic checks.
                if (!auto) onManualResult?.invoke(null)
            }
        }
    }

    private fun showUpdateDialog(activity: Activity, info: AppVersionInfo, force: Boolean) {
        // Guards against a result arriving after the activity has closed, when showing a dialog
        // would fail.
        if (activity.isFinishing || activity.isDestroyed) return

        val notes = info.releaseNotes.ifBlank { "修复已知问题，提升使用体验。" }
        // The cutoff is strict: exactly 1,048,576 bytes is shown in KB, and anything larger in MB.
        val sizeText = info.apkSize?.let { bytes ->
            val kb = bytes / 1024
            if (bytes > 1024 * 1024) {
                "${kb / 1024}MB"
            } else {
                "${kb}KB"
            }
        } ?: ""
        val message = buildString {
            append("发现新版本 v${info.latestVersion}")
            if (sizeText.isNotEmpty()) {
                append("（${sizeText}）")
            }
            append("\n\n更新内容：\n")
            append(notes)
        }

        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle("发现新版本")
            .setMessage(message)
            .setPositiveButton("立即下载") { _, _ ->
                openDownload(activity, info.downloadUrl.orEmpty())
            }
            .setNegativeButton("暂不更新", null)

        // A forced update cannot be dismissed by back or outside taps, and its only button is the
        // download one.
        if (force) {
            builder.setCancelable(false)
            builder.setNegativeButton(null, null)
        }

        builder.show()
    }

    private fun openDownload(activity: Activity, url: String) {
        // A null downloadUrl reaches here as an empty string, so it ends up in this branch.
        if (url.isBlank()) {
            Toast.makeText(activity, "下载地址为空，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
            Toast.makeText(activity, "无法打开下载页面，请复制链接到浏览器：$url", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * longVersionCode needs API level 28 or higher.
     */
    private fun hasNewVersion(activity: Activity, serverCode: Int): Boolean {
        // The comparison with the installed version code is strict, so the same code is not an update.
        return serverCode > activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode
    }
}
