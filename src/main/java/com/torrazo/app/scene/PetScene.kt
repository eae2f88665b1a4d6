package com.torrazo.app.scene

/**
 * 宠物识别场景。
 * 检测目标：自家宠物、其他宠物、人、背景。
 */
object PetScene {
    const val SCENE_ID = "pet"

    /**
     * classNames and classNamesZh match by index, as in the kindergarten config. Entry 0, pet_own,
     * is the only target class. maxBoxes is 10 here, against 20 for kindergarten.
     */
    val config = SceneConfig(
        sceneId = SCENE_ID,
        sceneName = "宠物识别",
        classNames = listOf("pet_own", "pet_other", "person", "background"),
        classNamesZh = listOf("自家宠物", "其他宠物", "人", "背景"),
        targetClassIndices = intArrayOf(0),
        confThreshold = 0.65f,
        detectThreshold = 0.60f,
        iouThreshold = 0.45f,
        maxBoxes = 10,
        confirmFrames = 3,
        inputSize = 224,
        yoloSize = 640,
        snapshotEnabled = true,
        snapshotSize = 512,
        cropTrainSize = 224,
        maxSnapshots = 50,
        alertDedupSeconds = 30,
        detectedTextTemplate = "识别到「{name}」 置信度 {confidence}%",
        noDetectionText = "未识别到宠物",
        noObjectText = "未检测到物体",
        detectionSummaryTemplate = "检测到 {count} 个物体: {summary}",
        npuEnabled = true,
        modelType = ModelType.AUTO,
        extras = emptyMap(),
    )
}
