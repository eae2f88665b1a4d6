package com.torrazo.app.scene

/**
 * 单个目标检测结果（YOLO）。
 *
 * cx/cy/w/h 为框中心与宽高，均为原图的比例 0..1。
 */
data class YoloDetection(
    val classIndex: Int,
    val label: String,
    val confidence: Float,
    val cx: Float,
    val cy: Float,
    val w: Float,
    val h: Float,
)
