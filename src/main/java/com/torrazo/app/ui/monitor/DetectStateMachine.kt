package com.torrazo.app.ui.monitor

/**
 * 检测状态机：将逐帧概率转为稳定事件。
 *
 * 状态：CLEAR（空房）→ DETECTING（连续 [confirmFrames] 帧概率 >= 阈值后触发）
 *      → 一次性 DETECTED → 回到 CLEAR（重置计数，等待下一轮）
 */
class DetectStateMachine(private val confirmFrames: Int = 3) {

    private var count = 0

    /** 喂入一帧概率，返回 true 表示确认出现一只宠物（一次性事件） */
    fun feed(petProb: Float, threshold: Float): Boolean {
        return if (petProb >= threshold) {
            // With 3 confirm frames, the third consecutive hit fires and the count restarts, so a
            // sustained run fires every third frame.
            count++
            if (count >= confirmFrames) { count = 0; true } else false
        } else {
            count = 0
            false
        }
    }

    fun reset() { count = 0 }
}
