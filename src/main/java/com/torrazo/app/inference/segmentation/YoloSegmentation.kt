/*
 * Wraps an ONNX detection model as a segmentation model by turning each detected box into a closed
 * rectangular contour. The companion picks the model file, and loading is lazy and retried:
 * construction, isAvailable and segment all go through tryInit, which keeps the failure reason in
 * initError. segment letterboxes the bitmap, runs detection and maps each box to a result. After
 * release, the next call loads the model again.
 */
package com.torrazo.app.inference.segmentation

import android.graphics.Bitmap
import android.util.Log
import com.torrazo.app.data.ModelStore
import com.torrazo.app.inference.ImagePreprocessor
import com.torrazo.app.inference.OnnxInference
import com.torrazo.app.scene.SceneConfig
import com.torrazo.app.scene.SceneConfigs
import com.torrazo.app.scene.YoloDetection
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * YOLO 分割模型封装。
 * 实为 YOLO 检测模型，将检测框输出为四边形轮廓。
 */
class YoloSegmentation(
    private val modelFile: File,
    private val config: SceneConfig = SceneConfigs.default()
        ?: throw IllegalArgumentException("未注册任何场景配置")
) : SegmentationModel {

    companion object {
        private const val TAG = "YoloSegmentation"

        /** 根据当前使用的模型文件创建实例 */
        fun createFromCurrentModel(): YoloSegmentation {
            val modelFile = getCurrentDetectModelFile()
            val config = SceneConfigs.default()
                ?: throw IllegalStateException("未注册任何场景配置")
            return YoloSegmentation(modelFile, config)
        }

        /** 获取当前检测模型文件 */
        fun getCurrentDetectModelFile(): File {
            val modelsDir = ModelStore.modelsDirectory
            val current = ModelStore.getCurrentModel()
            if (current != null) {
                val file = current.filePath(modelsDir)
                if (file.exists()) return file
            }
            // If the chosen model is missing, this falls back to the first .onnx file in listing
            // order. listFiles gives null when the directory cannot be listed.
            modelsDir.listFiles { _, name -> name.endsWith(".onnx") }?.firstOrNull()?.let { return it }
            // This path is returned even if the file is absent, and tryInit then reports it as
            // missing.
            return File(modelsDir, "yolov8n.onnx")
        }
    }

    override val modelName: String = "yolo"
    override val displayName: String = "YOLO 检测"

    private var inference: OnnxInference? = null
    private var initError: String? = null

    init {
        tryInit()
    }

    /**
     * Reading this property can load the model as a side effect.
     */
    override val isAvailable: Boolean get() = inference != null || tryInit()

    private fun tryInit(): Boolean {
        if (inference != null) return true
        // An empty file counts as missing, so no load is tried on it.
        if (!modelFile.exists() || modelFile.length() == 0L) {
            initError = "模型文件不存在: ${modelFile.absolutePath}"
            return false
        }
        return try {
            inference = OnnxInference.loadAndValidate(modelFile, config)
            initError = null
            true
        } catch (e: Exception) {
            initError = "模型加载失败: ${e.message}"
            Log.w(TAG, "YOLO 分割模型加载失败: ${e.message}")
            false
        }
    }

    override suspend fun segment(bitmap: Bitmap): List<SegmentationResult> = withContext(Dispatchers.Default) {
        // Loading is attempted again here, so a model file that appeared after construction is
        // still picked up.
        val inf = inference ?: if (tryInit()) inference ?: return@withContext emptyList() else {
            Log.w(TAG, "YOLO 分割不可用: $initError")
            return@withContext emptyList()
        }

        if (!inf.isDetectionModel()) {
            Log.w(TAG, "当前模型不是检测模型，无法用于 YOLO 分割")
            return@withContext emptyList()
        }

        val origW = bitmap.width
        val origH = bitmap.height
        val letterboxed = ImagePreprocessor.letterbox(bitmap, config.yoloSize)
        val input = ImagePreprocessor.toTensor01(letterboxed.canvas)
        // Only a canvas that letterbox created is recycled, never the caller's bitmap. This
        // happens after the tensor has been built from it.
        if (letterboxed.canvas != bitmap) letterboxed.canvas.recycle()

        val detections = inf.predictDetect(input, letterboxed.padX, letterboxed.padY, letterboxed.ratio, origW, origH)

        // The list index becomes the colour index, so colours follow detection order.
        detections.mapIndexed { idx, det ->
            detectionToContour(det, idx)
        }
    }

    /** 将检测框转换为四边形 SegmentationResult */
    private fun detectionToContour(det: YoloDetection, colorIndex: Int): SegmentationResult {
        // 将中心坐标+宽高转换为左上角+右下角
        val left = (det.cx - det.w / 2).coerceIn(0f, 1f)
        // Each edge is clamped to 0..1. For example, cx=0.9 and w=0.4 give left 0.7 and right 1.1,
        // which is clamped to 1.0.
        val top = (det.cy - det.h / 2).coerceIn(0f, 1f)
        val right = (det.cx + det.w / 2).coerceIn(0f, 1f)
        val bottom = (det.cy + det.h / 2).coerceIn(0f, 1f)

        // 四边形轮廓：左上→右上→右下→左下→闭合
        val contour = listOf(
            floatArrayOf(left, top),
            floatArrayOf(right, top),
            floatArrayOf(right, bottom),
            floatArrayOf(left, bottom),
            floatArrayOf(left, top) // 闭合
        )

        // The contour has five points because the first corner is repeated to close it.
        return SegmentationResult(
            label = det.label,
            confidence = det.confidence,
            contourPoints = contour,
            colorIndex = colorIndex
        )
    }

    override fun release() {
        // Errors from close are ignored, and the field is cleared either way, so later calls
        // reload the model.
        try { inference?.close() } catch (_: Exception) {}
        inference = null
    }
}
