package com.torrazo.app.data.training.entity

/**
 * Omitted fields default to pending status, 50 epochs, batch size 16 and learning rate 0.001;
 * accuracy, loss and start/end times default to null.
 */
data class TrainingTaskEntity(
    val id: String = "",
    val datasetId: String = "",
    val name: String? = null,
    val status: String = "pending",
    val modelId: String? = null,
    val strategy: String? = null,
    val scene: String = "pet",
    val progress: Int = 0,
    val accuracy: Double? = null,
    val loss: Double? = null,
    val epochs: Int = 50,
    val batchSize: Int = 16,
    val learningRate: Double = 0.001,
    val trainingLog: String? = null,
    val errorMessage: String? = null,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val createdAt: String = "",
    val ownerId: String = ""
)
