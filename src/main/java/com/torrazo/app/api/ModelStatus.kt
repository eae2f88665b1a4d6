/*
 * Pairs a pet id with a nullable status and training log.
 */
package com.torrazo.app.api

data class ModelStatus(
    val petId: String,
    val status: String? = null,
    val trainingLog: String? = null,
)
