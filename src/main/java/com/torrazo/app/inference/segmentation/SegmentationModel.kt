/*
 * Shared contract for segmenters, covering suspending per-bitmap segmentation, resource release
 * and an availability check.
 */
package com.torrazo.app.inference.segmentation

import android.graphics.Bitmap

interface SegmentationModel {
    
    val modelName: String
    
    val displayName: String
    
    suspend fun segment(bitmap: Bitmap): List<SegmentationResult>
    
    fun release()
    
    val isAvailable: Boolean
}
