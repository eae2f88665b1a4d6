package com.torrazo.app.ui.models

import com.torrazo.app.api.CloudModel

/**
 * Immutable per-row snapshot; the adapter replaces rows with copies instead of changing them.
 */
data class ModelItemState(
    val cloud: CloudModel,
    val isDownloaded: Boolean,  // 本地已有 ONNX
    val isCurrent: Boolean,     // 当前正在使用
    val confThreshold: Double? = null,  // 本地保存的置信度阈值
    val downloading: Boolean = false,
    val progress: Int = 0,
    val trainStatus: String? = null,  // training / pending / awaiting_external / ready / none / failed / null
    val trainingLog: String? = null,  // 训练日志（失败原因等）
)
