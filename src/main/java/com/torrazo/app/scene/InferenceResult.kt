/*
 * Holds one inference output; a classification run or a detection run fills its own fields, and
 * the rest keep empty or zero defaults.
 */
package com.torrazo.app.scene

/**
 * 通用推理结果，支持分类和检测两种模式。
 */
data class InferenceResult(
    // 分类结果
    val classProbabilities: FloatArray = FloatArray(0),
    val targetProb: Float = 0f,
    val targetIndex: Int = 0,

    // 目标检测结果
    val detections: List<YoloDetection> = emptyList(),
    val hasDetection: Boolean = false
) {
    /**
     * Any index outside the name list, whether negative or too large, or an empty list, falls back
     * to the unknown label.
     */
    fun targetClassName(config: SceneConfig): String {
        val names = config.classNamesZh
        return if (targetIndex in 0..names.lastIndex) names[targetIndex] else "未知"
    }
}
