package com.torrazo.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id 0 lets Room assign the key on insert; the image paths, hash and box may be absent.
 */
@Entity(tableName = "detection_records")
data class DetectionRecord(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val petId: String,
    val petName: String,
    val confidence: Double,
    val timestamp: Long,
    val snapshotPath: String? = null,  // 截图路径（可空）
    val cropPath: String? = null,      // 裁切图路径（可空）
    val dhash: Long? = null,        // 差分哈希
    val box: String? = null         // 检测框
)
