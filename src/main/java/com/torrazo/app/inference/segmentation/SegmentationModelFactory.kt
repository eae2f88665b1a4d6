/*
 * Creates segmentation models by name and reports which ones can run, based on files in the
 * ModelStore directory. Every public method first calls ensureModelStoreInitialized, so ModelStore
 * is set up before its directory or current model is read. getAvailableModels filters the fixed
 * registry through isModelAvailable. That check counts SAM as usable whenever YOLO is, which
 * matches SamSegmentation's fallback.
 */
package com.torrazo.app.inference.segmentation

import android.content.Context
import com.torrazo.app.data.ModelStore
import com.torrazo.app.scene.SceneConfigs

object SegmentationModelFactory {

    private val modelRegistry = listOf(
        "sam" to "SAM 分割",
        "yolo" to "YOLO 检测",
    )

    const val DEFAULT_MODEL = "sam"

    fun getModel(context: Context, modelName: String): SegmentationModel {
        ensureModelStoreInitialized(context)
        // If no scene config is registered, this throws before any model is built.
        val config = SceneConfigs.default()
            ?: throw IllegalStateException("未注册任何场景配置")
        // An unrecognised name does not fail; for example, "foo" yields the same YoloSegmentation
        // as "yolo".
        return when (modelName) {
            "sam" -> SamSegmentation(
                samModelFile = SamSegmentation.findSamModelFile(),
                config = config,
            )
            "yolo" -> YoloSegmentation.createFromCurrentModel()
            else -> YoloSegmentation.createFromCurrentModel()
        }
    }

    fun getAvailableModels(context: Context): List<Pair<String, String>> {
        ensureModelStoreInitialized(context)
        return modelRegistry.filter { (name, _) -> isModelAvailable(context, name) }
    }

    fun isModelAvailable(context: Context, modelName: String): Boolean {
        ensureModelStoreInitialized(context)
        return when (modelName) {
            "sam" -> SamSegmentation.isSamModelAvailable() || isYoloAvailable()
            "yolo" -> isYoloAvailable()
            else -> false
        }
    }

    private fun isYoloAvailable(): Boolean {
        val storageDir = ModelStore.modelsDirectory
        val currentModel = ModelStore.getCurrentModel()
        // The selected model's file is checked first. Failing that, any .onnx file counts, so a
        // lone sam_vit_b.onnx also makes YOLO report as available.
        if (currentModel != null && currentModel.filePath(storageDir).exists()) {
            return true
        }
        val onnxFiles = storageDir.listFiles { _, name -> name.endsWith(".onnx") }
        return onnxFiles != null && onnxFiles.isNotEmpty()
    }

    private fun ensureModelStoreInitialized(context: Context) {
        try {
            // Passing the application context avoids holding an Activity. Init errors are
            // swallowed, and callers continue with whatever state ModelStore already has.
            ModelStore.init(context.applicationContext)
        } catch (_: Exception) {}
    }
}
