/*
 * Holds one scene's class labels, thresholds, image sizes, snapshot limits and display text
 * templates, with defaults for everything except the id, name and label lists. The helpers turn
 * target class indices into English or Chinese labels and fill the text templates by literal
 * placeholder replacement.
 */
package com.torrazo.app.scene

/**
 * Declarative configuration for one detection scene.
 * Add a new scene by creating a SceneConfig and registering it in [SceneConfigs].
 */
data class SceneConfig(
    val sceneId: String,
    val sceneName: String,
    val classNames: List<String>,
    val classNamesZh: List<String>,
    val targetClassIndices: IntArray = intArrayOf(0),
    val confThreshold: Float = 0.65f,
    val detectThreshold: Float = 0.60f,
    val iouThreshold: Float = 0.45f,
    val maxBoxes: Int = 10,
    val confirmFrames: Int = 3,
    val inputSize: Int = 224,
    val yoloSize: Int = 640,
    val snapshotEnabled: Boolean = true,
    val snapshotSize: Int = 512,
    val cropTrainSize: Int = 224,
    val maxSnapshots: Int = 50,
    val alertDedupSeconds: Int = 30,
    val detectedTextTemplate: String = "识别到「{name}」置信度 {confidence}%",
    val noDetectionText: String = "未识别到目标",
    val noObjectText: String = "未检测到物体",
    val detectionSummaryTemplate: String = "检测到 {count} 个物体: {summary}",
    val npuEnabled: Boolean = true,
    val modelType: ModelType = ModelType.AUTO,
    val extras: Map<String, Any> = emptyMap()
) {
    /**
     * Maps each target index to its label and uses "unknown" for an index outside classNames, so
     * the result has one entry per target index.
     */
    fun targetClassNames(): List<String> =
        targetClassIndices.map { idx ->
            if (idx in classNames.indices) classNames[idx] else "unknown"
        }

    /**
     * This is the same lookup against classNamesZh, with its own fallback for out-of-range
     * indices.
     */
    fun targetClassNamesZh(): List<String> =
        targetClassIndices.map { idx ->
            if (idx in classNamesZh.indices) classNamesZh[idx] else "未知"
        }

    /**
     * Confidence is scaled and truncated, not rounded, so 0.876 becomes "87". Every occurrence of
     * each placeholder is replaced.
     */
    fun formatDetected(name: String, confidence: Float): String {
        return detectedTextTemplate
            .replace("{name}", name)
            .replace("{confidence}", (confidence * 100).toInt().toString())
    }

    fun formatDetectionSummary(count: Int, summary: String): String {
        return detectionSummaryTemplate
            .replace("{count}", count.toString())
            .replace("{summary}", summary)
    }
}
