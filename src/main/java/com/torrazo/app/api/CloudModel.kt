/*
 * Holds one model record, including where its ONNX file is fetched from and its optional size, MD5
 * and confidence threshold.
 */
package com.torrazo.app.api

data class CloudModel(
    val modelId: String,
    val petId: String,
    val petName: String,
    val petAvatar: String? = null,
    val version: Int,
    val isActive: Boolean,
    val status: String? = null,
    val accuracy: Double? = null,
    val updatedAt: String? = null,
    val strategy: String? = null,
    val scene: String = "pet",
    val onnxUrl: String,
    val onnxSize: Long? = null,
    val onnxMd5: String? = null,
    val confThreshold: Double? = null
)
