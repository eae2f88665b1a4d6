/*
 * Defines a Comparator that orders detections by their confidence field alone.
 */
package com.torrazo.app.inference

import com.torrazo.app.scene.YoloDetection

/** Sorts highest-confidence detections first. */
class ConfidenceDescendingComparator : Comparator<YoloDetection> {
    /**
     * Swapped operands give descending order: 0.9 versus 0.4 returns negative, so 0.9 sorts first.
     */
    override fun compare(a: YoloDetection, b: YoloDetection): Int =
        b.confidence.compareTo(a.confidence)
}
