package com.torrazo.app.source

/**
 * 录制器回调。
 */
interface RecorderListener {
    /** 一个 MP4 分段文件录制完成 */
    fun onSegmentCompleted(segment: SegmentEnded)
    /** 录制状态变更 */
    fun onRecordingStateChanged(state: RecordingState)
    /** 录制出错 */
    fun onRecordingError(message: String)
}
