package com.torrazo.app.source

/**
 * 录制状态。
 */
enum class RecordingState {
    IDLE,        // 初始
    RECORDING,   // 正在录制
    /**
     * ROTATING and STOPPING both keep the drain loop running until end of stream.
     */
    ROTATING,    // 正在切换新段
    STOPPING,    // 正在结束当前段
    STOPPED,     // 已停止录制
    ERROR        // 录制错误
}
