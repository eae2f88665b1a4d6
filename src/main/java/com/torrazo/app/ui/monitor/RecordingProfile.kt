package com.torrazo.app.ui.monitor

/**
 * 录制参数：输出宽高、帧率、码率。
 * 默认值与 CameraSource.startRecording 一致（1280×720 @15fps，2Mbps）。
 */
data class RecordingProfile(
    val width: Int = 1280,
    val height: Int = 720,
    val fps: Int = 15,
    val bitrate: Int = 2_000_000,
)
