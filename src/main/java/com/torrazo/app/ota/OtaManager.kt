package com.torrazo.app.ota

import android.os.Handler
import android.os.Looper
import com.torrazo.app.api.CloudModel
import com.torrazo.app.data.LocalModel
import com.torrazo.app.data.ModelStore
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object OtaManager {
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    fun interface ProgressListener {
        fun onProgress(bytesRead: Long, totalBytes: Long)
    }

    /**
     * 下载 ONNX 模型到模型目录，校验 MD5，写入索引。
     * [onProgress] 回调在主线程上执行（通过 Handler.post），调用方无需自行切主线程。
     */
    suspend fun downloadModel(
        cloud: CloudModel,
        onProgress: ((Int) -> Unit)? = null
    ): LocalModelResult = withContext(Dispatchers.IO) {
        val fileName = "${cloud.modelId}_v${cloud.version}.onnx"
        val expectedMd5 = cloud.onnxMd5
        val modelsDir = ModelStore.modelsDirectory
        val dest = File(modelsDir, fileName)
        // Canonical paths are compared, so a model id or version containing ".." that would
        // resolve outside the models directory is rejected before any file is touched.
        if (!isInsideDirectory(modelsDir, dest)) {
            DiagLogger.logWarning("OtaManager", "模型文件名非法: $fileName")
            throw DownloadException("模型文件名非法: $fileName")
        }

        // 本地已存在且校验通过（或无 MD5 可校验），直接复用
        if (dest.exists() && dest.length() > 0) {
            // A verify that throws counts as a mismatch, so an unreadable existing file falls
            // through to deletion and a fresh download.
            if (expectedMd5 == null || verifyMd5(dest, expectedMd5)) {
                registerModel(cloud, fileName, dest.length())
                DiagLogger.log("模型已存在且校验通过，复用: $fileName size=${dest.length()}")
                return@withContext LocalModelResult(true, dest.length())
            }
            // MD5 不匹配，删除重新下载
            DiagLogger.logWarning("OtaManager", "本地模型MD5不匹配，删除重下: $fileName 本地=${dest.length()} 云端md5=$expectedMd5")
            dest.delete()
        }

        DiagLogger.log("开始下载模型: ${cloud.petName} $fileName url=${cloud.onnxUrl} 预期大小=${cloud.onnxSize}")
        try {
            // Failures are logged here and rethrown unchanged, so callers still receive the
            // DownloadException or I/O error from downloadInternal.
            return@withContext downloadInternal(cloud, fileName, dest, onProgress)
        } catch (e: Exception) {
            DiagLogger.logError("模型下载失败: ${cloud.petName} $fileName", e)
            throw e
        }
    }

    private suspend fun downloadInternal(
        cloud: CloudModel,
        fileName: String,
        dest: File,
        onProgress: ((Int) -> Unit)?
    ): LocalModelResult {
        val expectedMd5 = cloud.onnxMd5

        val request = Request.Builder().url(cloud.onnxUrl).build()

        // execute() blocks, which is acceptable only because the sole caller runs this inside
        // withContext(Dispatchers.IO); use closes the response on every exit path.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw DownloadException("下载失败 HTTP ${response.code}")
            }
            val body = response.body ?: throw DownloadException("响应为空")
            // When the server sends no length, this is -1, and progress then stays at 0 for the
            // whole download.
            val totalBytes = body.contentLength()
            var bytesRead = 0L

            // 原子写入：先写 .tmp 再 rename
            val tmpFile = File(dest.parentFile, "$fileName.tmp")
            // outputStream() truncates any .tmp left by an earlier failed attempt, so stale bytes
            // never mix with new ones.
            tmpFile.outputStream().use { out ->
                val buffer = ByteArray(65536)
                body.byteStream().use { input ->
                    var len: Int
                    // read returns -1 at end of stream, which ends the loop.
                    while (input.read(buffer).also { len = it } > 0) {
                        out.write(buffer, 0, len)
                        bytesRead += len
                        // Example: 32768 of 65536 bytes read gives 32768*100/65536 = 50.
                        val progress = if (totalBytes > 0) (bytesRead * 100 / totalBytes).toInt() else 0
                        // runOnMain only posts, so the callback runs later on the main thread
                        // while reading continues here.
                        onProgress?.let { runOnMain { it(progress.coerceIn(0, 100)) } }
                    }
                }
            }

            // MD5 校验
            if (expectedMd5 != null && !verifyMd5(tmpFile, expectedMd5)) {
                tmpFile.delete()
                throw DownloadException("模型校验失败（MD5不匹配），已删除")
            }

            // 重命名为正式文件
            if (!tmpFile.renameTo(dest)) {
                // If rename returns false, the bytes are copied over dest instead and the temp
                // file is removed afterwards.
                tmpFile.copyTo(dest, overwrite = true)
                tmpFile.delete()
            }

            // The index entry is written only after dest holds the final file, so a failed
            // download leaves no registered model.
            registerModel(cloud, fileName, dest.length())
            DiagLogger.log("模型下载完成: ${cloud.petName} $fileName size=${dest.length()} md5=${cloud.onnxMd5}")
            return LocalModelResult(true, dest.length())
        }
    }

    /**
     * Any exception while reading, such as a missing file, yields false rather than propagating.
     */
    fun verifyMd5(file: File, expectedMd5: String): Boolean {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(65536)
            file.inputStream().use { input ->
                var len: Int
                while (input.read(buffer).also { len = it } > 0) {
                    digest.update(buffer, 0, len)
                }
            }
            // Each byte becomes two lowercase hex digits (32 characters for MD5); the comparison
            // below ignores case, so an uppercase expected value also matches.
            val hash = digest.digest().joinToString("") { "%02x".format(it) }
            hash.equals(expectedMd5, ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    private fun registerModel(cloud: CloudModel, fileName: String, sizeBytes: Long) {
        ModelStore.saveLocalModel(
            LocalModel(
                modelId = cloud.modelId,
                petId = cloud.petId,
                petName = cloud.petName,
                version = cloud.version,
                accuracy = cloud.accuracy,
                confThreshold = cloud.confThreshold,
                scene = cloud.scene,
                fileName = fileName,
                downloadedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * Example: base /m and file /m/a.onnx gives prefix /m/ and true; /m2/a.onnx fails the prefix
     * test.
     */
    private fun isInsideDirectory(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val filePath = file.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        // The length check rejects a file that resolves to the directory itself.
        return filePath.startsWith(prefix) && filePath.length > prefix.length
    }

    /**
     * Bound to the main looper, so every posted block runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private fun runOnMain(block: () -> Unit) { mainHandler.post(block) }
}
