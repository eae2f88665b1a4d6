/*
 * Defines the fixed settings for the kindergarten monitoring scene as one shared SceneConfig
 * object, found by its SCENE_ID.
 */
package com.torrazo.app.scene

/**
 * 幼儿园安全监控场景。
 * 检测目标：儿童、教职工、陌生人、家长、背景。
 */
object KindergartenScene {
    const val SCENE_ID = "kindergarten"

    /**
     * classNames and classNamesZh match by index. Index 0, child, is the only target class. In
     * extras, stranger_class_index 2 points at stranger in the same lists. confThreshold is set
     * above detectThreshold. The text templates hold placeholders in braces that are filled in
     * elsewhere.
     */
    val config = SceneConfig(
        sceneId = SCENE_ID,
        sceneName = "幼儿园安全监控",
        classNames = listOf("child", "staff", "stranger", "parent", "background"),
        classNamesZh = listOf("儿童", "教职工", "陌生人", "家长", "背景"),
        targetClassIndices = intArrayOf(0),
        confThreshold = 0.65f,
        detectThreshold = 0.55f,
        iouThreshold = 0.45f,
        maxBoxes = 20,
        confirmFrames = 3,
        inputSize = 224,
        yoloSize = 640,
        snapshotEnabled = true,
        snapshotSize = 512,
        cropTrainSize = 224,
        maxSnapshots = 50,
        alertDedupSeconds = 30,
        detectedTextTemplate = "检测到「{name}」 置信度 {confidence}%",
        noDetectionText = "未检测到目标",
        noObjectText = "未检测到物体",
        detectionSummaryTemplate = "检测到 {count} 个目标: {summary}",
        npuEnabled = true,
        modelType = ModelType.AUTO,
        extras = mapOf(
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
