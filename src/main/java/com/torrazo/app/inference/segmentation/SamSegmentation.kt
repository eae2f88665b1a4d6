/*
 * Wraps a SAM model file as a SegmentationModel that hands work to a YOLO segmenter whenever the
 * SAM path is not ready. The init block sets samReady once from tryLoadSamModel, and both segment
 * and isAvailable read that flag. Both reach the fallback through getFallback, which creates it on
 * first use and caches it in fallbackYolo. release frees the cached fallback and clears samReady,
 * so a segment call made after release goes through a newly created fallback.
 */
package com.torrazo.app.inference.segmentation

import android.graphics.Bitmap
import android.util.Log
import com.torrazo.app.data.ModelStore
import com.torrazo.app.scene.SceneConfig
import com.torrazo.app.scene.SceneConfigs
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The default config is evaluated only when the caller passes none; if no scene config is
 * registered, construction throws IllegalArgumentException.
 */
class SamSegmentation(
    private val samModelFile: File,
    private val config: SceneConfig = SceneConfigs.default()
        ?: throw IllegalArgumentException("未注册任何场景配置"),
) : SegmentationModel {

    /**
     * Stays null until getFallback first runs, and is null again after release.
     */
    private var fallbackYolo: YoloSegmentation? = null
    private var samReady = false

    override val modelName: String = "sam"
    override val displayName: String = "SAM 分割"

    companion object {
        private const val TAG = "SamSegmentation"

        private const val SAM_FILE_PREFIX = "sam_"

        /**
         * Returns the first sam_*.onnx in the order listFiles gives, which is unsorted; if nothing
         * matches or the directory can't be listed, it returns a sam_vit_b.onnx path that may not
         * exist.
         */
        fun findSamModelFile(): File {
            val storageDir = ModelStore.modelsDirectory
            val samFiles = storageDir.listFiles { _, name ->
                name.startsWith(SAM_FILE_PREFIX) && name.endsWith(".onnx")
            }
            return samFiles?.firstOrNull() ?: File(storageDir, "sam_vit_b.onnx")
        }

        fun isSamModelAvailable(): Boolean {
            val file = findSamModelFile()
            return file.exists() && file.length() > 0
        }
    }

    init {
        samReady = tryLoadSamModel()
        if (!samReady) {
            Log.i(TAG, "SAM 模型不可用，将自动回退到 YOLO 检测分割")
        }
    }

    /**
     * Reading this while SAM is not ready may create and cache the YOLO fallback as a side effect.
     */
    override val isAvailable: Boolean
        get() = samReady || getFallback().isAvailable

    private fun checkSamModelExists(): Boolean {
        return samModelFile.exists() && samModelFile.length() > 0
    }

    private fun tryLoadSamModel(): Boolean {
        if (!checkSamModelExists()) {
            Log.i(TAG, "SAM 模型文件不存在: ${samModelFile.absolutePath}")
            return false
        }

        Log.i(TAG, "SAM 模型文件存在，但推理实现待完善（当前回退到 YOLO）")
        return false
    }

    /**
     * The first call builds YOLO from the currently selected model, and later calls reuse that
     * instance until release.
     */
    private fun getFallback(): YoloSegmentation {
        return fallbackYolo ?: YoloSegmentation.createFromCurrentModel().also {
            fallbackYolo = it
        }
    }

    /**
     * Dispatchers.Default keeps inference off the caller's thread.
     */
    override suspend fun segment(bitmap: Bitmap): List<SegmentationResult> =
        withContext(Dispatchers.Default) {
            if (samReady) {
                segmentWithSam(bitmap)
            } else {
                Log.d(TAG, "SAM 不可用，回退到 YOLO 分割")
                getFallback().segment(bitmap)
            }
        }

    private fun segmentWithSam(bitmap: Bitmap): List<SegmentationResult> {
        Log.w(TAG, "SAM segmentWithSam 尚未实现，返回空结果")
        return emptyList()
    }

    override fun release() {
        // Any error from the fallback's release is ignored, so the two fields below are still
        // reset.
        try {
            fallbackYolo?.release()
        } catch (_: Exception) {}
        fallbackYolo = null
        samReady = false
    }
}
