/*
 * Room row describing one downloaded model file for a pet, keyed by modelId.
 */
package com.torrazo.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

@Entity(tableName = "local_models")
data class LocalModel(
    @PrimaryKey val modelId: String,
    val petId: String,
    val petName: String,
    val version: Int,
    val accuracy: Double?,
    val confThreshold: Double?,
    val scene: String = "pet",
    val fileName: String,
    val downloadedAt: Long
) {
    /**
     * Resolves the stored file name against the models directory the caller passes in.
     */
    fun filePath(modelsDir: File): File = File(modelsDir, fileName)
    /**
     * For example, modelId "m1" at version 3 gives "m1-v3".
     */
    val versionTag: String get() = "$modelId-v$version"
}
