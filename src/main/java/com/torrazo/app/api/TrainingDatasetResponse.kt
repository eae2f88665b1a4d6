package com.torrazo.app.api

// --- 训练集 ---

data class TrainingDatasetResponse(
    val id: String, val name: String, val description: String? = null,
    val source: String = "manual", val imageCount: Int = 0,
    val annotatedCount: Int = 0, val status: String = "building",
    val scene: String = "pet", val coverUrl: String? = null,
    val createdAt: String = "", val updatedAt: String = "", val ownerId: String = "",
)
