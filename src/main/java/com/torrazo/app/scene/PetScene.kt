package com.torrazo.app.scene

/**
 * 宠物识别场景。
 * 检测目标：自家宠物、其他宠物、人、背景。
 */
object PetScene {
    const val SCENE_ID = "pet"

    /**
     * classNames and classNamesZh match by index, as in the kindergarten config. Entry 0, pet_own,
     * is the only target class. stabilityFrames is 10 here, against 20 for kindergarten.
     */
    val config = SceneConfig(
        id = SCENE_ID,
        name = "宠物识别",
        classNames = listOf("pet_own", "pet_other", "person", "background"),
        classNamesZh = listOf("自家宠物", "其他宠物", "人", "背景"),
        targetClassIndices = intArrayOf(0),
        stabilityThreshold = 0.65f,
        motionThreshold = 0.60f,
        frameThreshold = 0.45f,
        stabilityFrames = 10,
        requiredFrames = 3,
        inputSize = 224,
        detectionInputSize = 640,
        concatPreprocess = true,
        concatMotionPixels = 512,
        concatMotionInput = 224,
        candidateWindow = 50,
        confirmNeeded = 30,
        matchTemplate = "识别到「{name}」 置信度 {confidence}%",
        nonZeroFallback = "未识别到宠物",
        bgFallback = "未检测到物体",
        multiTargetTemplate = "检测到 {count} 个物体: {summary}",
        supportsDetection = true,
        modelType = ModelType.AUTO,
        extra = emptyMap(),
    )
}
