/*
 * Sorts detections with the highest confidence first by comparing b's confidence against a's.
 */
package com.torrazo.app.ui.monitor

import com.torrazo.app.scene.YoloDetection

/**
 * 按置信度降序排序（最高置信度在前）
 */
class DetectionConfidenceDescending : Comparator<YoloDetection> {
    override fun compare(a: YoloDetection, b: YoloDetection): Int = compareValues(b.confidence, a.confidence)
}
