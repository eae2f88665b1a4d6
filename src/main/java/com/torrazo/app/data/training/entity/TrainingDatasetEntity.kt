package com.torrazo.app.data.training.entity

/**
 * All fields have defaults, so the class can be built with no arguments; timestamps are kept as
 * unparsed strings.
 */
data class TrainingDatasetEntity(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val source: String = "manual",
    val imageCount: Int = 0,
    val annotatedCount: Int = 0,
    val status: String = "building",
    val scene: String = "pet",
    val coverUrl: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val ownerId: String = ""
)
