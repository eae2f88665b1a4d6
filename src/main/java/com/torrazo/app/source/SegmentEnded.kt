package com.torrazo.app.source

import java.io.File

/** 单段 MP4 文件结束事件数据 */
data class SegmentEnded(
    val file: File,
    val sequence: Int,
    val durationSec: Int,
    val width: Int,
    val height: Int,
)
