/*
 * Segments a bitmap with the fragment's chosen model and turns each result into an overlay
 * annotation stored on the fragment. It then switches to the main dispatcher to display the
 * results.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.graphics.Bitmap

import com.torrazo.app.inference.segmentation.SegmentationModel
import com.torrazo.app.inference.segmentation.SegmentationModelFactory
import com.torrazo.app.inference.segmentation.SegmentationResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行分割推理，并用 [AnnotationOverlayView.DisplayAnnotation] 更新标注和 UI。
 */
internal suspend fun runSegmentationCoroutine(
    appContext: Context,
    fragment: AnnotationFragment,
    bitmap: Bitmap
) {
    var model: SegmentationModel? = null
    // 当前模型不可用时回退到 yolo；任何异常都得到空结果，模型始终被释放
    val segmentationResults: List<SegmentationResult> = try {
        model = SegmentationModelFactory.getModel(appContext, fragment.currentModelName)
        if (!model.isAvailable) {
            model.release()
            // Releasing first matters because model is then reassigned, and the finally block only
            // releases whichever model it holds last.
            model = SegmentationModelFactory.getModel(appContext, "yolo")
        }
        model.segment(bitmap)
    } catch (e: Exception) {
        emptyList()
    } finally {
        model?.release()
    }
    // Ids start at 1 in result order, so the third result gets id 3.
    val annotations = segmentationResults.mapIndexed { index, r ->
        AnnotationOverlayView.DisplayAnnotation(
            index + 1L,
            r.label,
            r.confidence,
            r.contourPoints,
            true,
            r.colorIndex
        )
    }
    // Replaces earlier annotations, so after a failure the list is left empty.
    fragment.annotations.clear()
    fragment.annotations.addAll(annotations)

    withContext(Dispatchers.Main) {
        showSegmentationResults(fragment, segmentationResults, appContext)
    }
}
