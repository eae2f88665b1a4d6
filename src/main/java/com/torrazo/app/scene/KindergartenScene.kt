package com.torrazo.app.scene

/**
 * 幼儿园安全监控场景。
 * 检测目标：儿童、教职工、陌生人、家长、背景。
 */
object KindergartenScene {
    const val SCENE_ID = "kindergarten"

    /**
     * classNames and classNamesZh match by index, so both lists must keep the same order. Target
     * index 0 is child, and stranger_class_index 2 points at stranger, so reordering the classes
     * means updating both.
     */
    val config = SceneConfig(
        id = SCENE_ID,
        name = "幼儿园安全监控",
        classNames = listOf("child", "staff", "stranger", "parent", "background"),
        classNamesZh = listOf("儿童", "教职工", "陌生人", "家长", "背景"),
        targetClassIndices = intArrayOf(0),
        stabilityThreshold = 0.65f,
        motionThreshold = 0.55f,
        frameThreshold = 0.45f,
        stabilityFrames = 20,
        requiredFrames = 3,
        inputSize = 224,
        detectionInputSize = 640,
        concatPreprocess = true,
        concatMotionPixels = 512,
        concatMotionInput = 224,
        candidateWindow = 50,
        confirmNeeded = 30,
        matchTemplate = "检测到「{name}」 置信度 {confidence}%",
        nonZeroFallback = "未检测到目标",
        bgFallback = "未检测到物体",
        multiTargetTemplate = "检测到 {count} 个目标: {summary}",
        supportsDetection = true,
        modelType = ModelType.AUTO,
        extra = mapOf(
            "alert_types" to mapOf(
                "zone_intrusion" to "区域入侵告警",
                "fall_detection" to "跌倒检测告警",
                "crowd_density" to "人群密度告警",
                "stranger_alert" to "陌生人入侵告警",
            ),
            "stranger_class_index" to 2,
            "rtsp" to mapOf(
                "enabled" to true,
                "default_port" to 554,
                "reconnect_interval_sec" to 10,
            )
        )
    )
}
