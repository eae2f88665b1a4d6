package com.torrazo.app.data.training

/**
 * 待保存的一个标注框。bbox 为归一化的左上角 x、y 与宽高 (0~1)；
 * TrainingRepository.saveAnnotations 把它转成 ImageAnnotationPayload 上传。
 */
data class AnnotationCreate(
    val label: String,
    val categoryId: Int = 0,
    val bboxX: Double,
    val bboxY: Double,
    val bboxW: Double,
    val bboxH: Double,
    val confidence: Double? = null,
    val isAuto: Boolean = false
)
