/*
 * Formats a detection as its label plus a truncated whole percent, so a confidence of 0.876 gives
 * 87%.
 */
package com.torrazo.app.ui.monitor

import com.torrazo.app.scene.YoloDetection

/** 格式化单个检测结果：类别 + 置信度百分比 */
object YoloSummaryLabel : (YoloDetection) -> CharSequence {
    override fun invoke(it: YoloDetection): CharSequence = "${it.label}${(it.confidence * 100).toInt()}%" }
