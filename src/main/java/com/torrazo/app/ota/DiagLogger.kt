package com.torrazo.app.ota

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.torrazo.app.BuildConfig
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 诊断日志收集器 — 记录 WARNING/ERROR 异常，缓存为可上传文本。
 *
 * 用法：
 *   初始化：DiagLogger.init(context)
 *   异常：DiagLogger.logError("MyTag", throwable)
 *   警告：DiagLogger.logWarning("MyTag", "resCode=2003")
 *
 * 自动上传：
 *   logError / logWarning 写入后 3 秒 debounce 合并，异步调 uploadDiagLog。
 *
 * 上传后：
 *   调 clearAfterUpload(content) 删除已上传的日志，重新初始化。
 */
object DiagLogger {

    @Volatile
    private var logFile: File? = null
    private val timeFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    private var appContext: Context? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var pendingUpload = false
    private const val DEBOUNCE_MS = 3000L   // 3 秒内合并上传

    fun init(context: Context) {
        appContext = context.applicationContext
        ensureFile()
        log("=== APP 启动 (Android=${Build.VERSION.RELEASE}, model=${Build.MODEL}) ===")
        // 检查是否有待上传的上次日志
        flushPending()
    }

    private fun ensureFile() {
        val ctx = appContext ?: return
        val f = File(ctx.filesDir, "torrazo_diag.log")
        // 超过 200KB 则删除重来
        if (f.exists() && f.length() > 204_800) {
            f.delete()
        }
        logFile = f
    }

    /** 写一行日志 */
    fun log(msg: String) {
        // Before init, appContext is null, so the line is silently dropped.
        if (logFile == null) ensureFile()
        val f = logFile ?: return
        try {
            f.appendText("[${synchronized(timeFmt) { timeFmt.format(Date()) }}] $msg\n")
        } catch (_: Exception) { }
    }

    /** 记录异常（含调用栈） */
    fun logError(tag: String, e: Throwable) {
        val sb = StringBuilder()
        sb.append("[ERROR] $tag: $e\n")
        // Twelve frames, plus up to three causes of six frames each, keep one entry bounded.
        e.stackTrace?.take(12)?.forEach {
            sb.append("    at $it\n")
        }
        var cause = e.cause
        var depth = 0
        while (cause != null && depth < 3) {
            sb.append("  Caused by: $cause\n")
            cause.stackTrace?.take(6)?.forEach {
                sb.append("    at $it\n")
            }
            cause = cause.cause
            depth++
        }
        log(sb.toString())
        // 写入后自动触发上传
        scheduleAutoUpload()
    }

    /** 记录警告 */
    fun logWarning(tag: String, msg: String) {
        log("[WARN] $tag: $msg")
        scheduleAutoUpload()
    }

    /** 记录普通信息 */
    fun logInfo(tag: String, msg: String) {
        log("[INFO] $tag: $msg")
    }

    /** 读取全部日志内容（供上传） */
    fun readContent(): String {
        val f = logFile ?: return "（日志未初始化）"
        return try {
            f.readText()
        } catch (e: Exception) {
            "读取日志失败: $e"
        }
    }

    /** 上传成功后取走日志清空 */
    fun clearAfterUpload(uploaded: String) {
        // Lines appended while the upload was in flight are kept for the next upload.
        val rest = try { logFile?.readText()?.removePrefix(uploaded).orEmpty() } catch (_: Exception) { "" }
        try {
            logFile?.delete()
        } catch (_: Exception) {}
        logFile = null
        ensureFile()   // 重新指向日志文件
        log("=== 日志已自动上传并重置 ===")
        try { logFile?.appendText(rest) } catch (_: Exception) { }
    }

    /**
     * 启动时检查是否有上次遗留日志未上传（文件非空说明之前没上传成功）。
     * 有则异步上传，成功后清除。
     */
    fun flushPending() {
        // init writes the startup line first, so the file is normally non-empty here; without a
        // token nothing is sent and the file is kept.
        val f = logFile ?: return
        if (!f.exists() || f.length() == 0L) return
        val token = ModelStore.token ?: return
        val content = readContent()
        if (content.isBlank()) return
        // This also blocks scheduleAutoUpload until the startup upload completes.
        pendingUpload = true
        CoroutineScope(Dispatchers.Main).launch {
            val ok = withContext(Dispatchers.IO) {
                ApiClient.uploadDiagLog(token, content, BuildConfig.VERSION_NAME, Build.MODEL)
            }
            pendingUpload = false
            // Only a successful upload deletes the file; on failure it stays and is resent with
            // later lines.
            if (ok) clearAfterUpload(content)
        }
    }

    /** debounce：3 秒内多次 logError/logWarning 合并为一次上传 */
    private fun scheduleAutoUpload() {
        // Set here and cleared only when an upload finishes or is skipped, so errors logged during
        // the 3 s wait join this batch, and those logged during an in-flight upload stay in the
        // file for the next one, instead of scheduling another.
        if (pendingUpload) return       // 已排队，跳过
        pendingUpload = true
        mainHandler.postDelayed({ doAutoUpload() }, DEBOUNCE_MS)
    }

    private fun doAutoUpload() {
        // The flag must be cleared on early exit, or no later upload could ever be scheduled.
        val token = ModelStore.token ?: run { pendingUpload = false; return }
        val content = readContent()
        if (content.isBlank()) { pendingUpload = false; return }
        CoroutineScope(Dispatchers.Main).launch {
            val ok = withContext(Dispatchers.IO) {
                ApiClient.uploadDiagLog(token, content, BuildConfig.VERSION_NAME, Build.MODEL)
            }
            pendingUpload = false
            if (ok) clearAfterUpload(content)
        }
    }
}
