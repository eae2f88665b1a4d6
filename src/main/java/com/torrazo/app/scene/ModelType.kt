package com.torrazo.app.scene

/**
 * 模型类型：分类 or 目标检测（YOLO）。
 */
enum class ModelType {
    CLASSIFICATION,
    DETECTION,
    /**
     * Both scenes shown here use AUTO instead of fixing a mode.
     */
    AUTO,  // 自动检测模型类型
}
