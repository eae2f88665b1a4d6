/*
 * Turns a detection into text like label:87%@(10,20,30,40): confidence, then top-left corner and
 * size, each times 100 and truncated.
 */
package com.torrazo.app.ui.monitor

import com.torrazo.app.scene.YoloDetection

internal object BoxJsonFormatter : (YoloDetection) -> CharSequence {
    override fun invoke(d: YoloDetection): CharSequence = "${d.label}:${(d.confidence*100).toInt()}%@(${((d.cx-d.w/2)*100).toInt()},${((d.cy-d.h/2)*100).toInt()},${(d.w*100).toInt()},${(d.h*100).toInt()})"
}
