package com.torrazo.app.inference

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/**
 * 图片预处理（两个模型各有独立输入尺寸与归一化）。
 *
 * - INPUT_SIZE + ImageNet 归一化：分类模型输入。
 * - YOLO_SIZE + [0,1] 归一化 + letterbox：检测模型输入。
 *
 * 统一输出 NCHW（[1,3,S,S] 拉平）。
 */
object ImagePreprocessor {
    /** 分类模型的输入尺寸。 */
    const val INPUT_SIZE = 224
    /** 检测模型的输入尺寸。 */
    const val YOLO_SIZE = 640

    private val MEAN = floatArrayOf(0.485f, 0.456f, 0.406f)
    private val STD = floatArrayOf(0.229f, 0.224f, 0.225f)

    /**
     * 中心裁剪（短边裁正方形）后缩放到 [size]。
     *
     * 先从中心裁出最大内接正方形（cropW==cropH==短边），再用双线性插值缩放到 size。
     */
    fun cropResize(src: Bitmap, size: Int = INPUT_SIZE): Bitmap {
        val srcW = src.width
        val srcH = src.height
        val side = minOf(srcW, srcH)
        val left = (srcW - side) / 2
        val top = (srcH - side) / 2
        // The square is centered on the long side; for example, 640×480 gives side 480, left 80,
        // top 0.
        val cropped = Bitmap.createBitmap(src, left, top, side, side)
        val scaled = Bitmap.createScaledBitmap(cropped, size, size, true)
        // createBitmap may hand back src itself when the crop covers the whole image, and the
        // caller's bitmap must not be recycled; createScaledBitmap may hand back the crop itself
        // when it is already size×size, and that is the result.
        if (cropped !== src && cropped !== scaled) cropped.recycle()
        return scaled
    }

    /**
     * Letterbox 到 [size]×[size]：保持宽高比等比缩放，其余区域用灰色(114,114,114)填充。
     *
     * @return [LetterboxResult]：结果 bitmap + scale(ratio) + padX/padY（像素），供后处理把模型坐标还原到原图。
     */
    fun letterbox(src: Bitmap, size: Int = YOLO_SIZE): LetterboxResult {
        val srcW = src.width
        val srcH = src.height
        // The smaller ratio makes the longer side fill size exactly; for example, 1280×720 into
        // 640 gives ratio 0.5, a 640×360 image and padY 140.
        val ratio = minOf(size.toFloat() / srcW, size.toFloat() / srcH)
        // Keeps an extreme aspect ratio from producing a zero width or height.
        val newW = (srcW * ratio).toInt().coerceAtLeast(1)
        val newH = (srcH * ratio).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(src, newW, newH, true)

        val canvasBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        canvasBmp.eraseColor(Color.rgb(114, 114, 114)) // 灰色填充
        val canvas = Canvas(canvasBmp)
        // Post-processing maps model coordinates back to the source as (x - padX) / ratio.
        val padX = (size - newW) / 2
        val padY = (size - newH) / 2
        canvas.drawBitmap(scaled, (size - newW) / 2f, (size - newH) / 2f, null)
        if (scaled !== src) scaled.recycle()

        return LetterboxResult(canvasBmp, ratio, padX, padY)
    }

    data class LetterboxResult(val canvas: Bitmap, val ratio: Float, val padX: Int, val padY: Int)

    /** 分类模型：像素转 NCHW Float32[3*S*S]，并做 ImageNet 归一化。 */
    fun toTensor(bitmap: Bitmap): FloatArray {
        val size = INPUT_SIZE
        val pixels = IntArray(size * size)
        /**
         * Reads exactly INPUT_SIZE×INPUT_SIZE pixels, so the bitmap must be at least that large,
         * as cropResize output is.
         */
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size)

        val plane = size * size
        val floats = FloatArray(3 * plane)
        /**
         * Planar layout: R fills [0, plane), G fills [plane, 2·plane) and B fills [2·plane,
         * 3·plane). At 224, plane is 50176.
         */
        for (i in 0 until plane) {
            val p = pixels[i]
            val r = ((p shr 16) and 0xFF) / 255f
            val g = ((p shr 8) and 0xFF) / 255f
            val b = (p and 0xFF) / 255f
            // A full red byte becomes (1 - 0.485) / 0.229 ≈ 2.249.
            floats[i] = (r - MEAN[0]) / STD[0]
            floats[plane + i] = (g - MEAN[1]) / STD[1]
            floats[2 * plane + i] = (b - MEAN[2]) / STD[2]
        }
        return floats
    }

    /** 检测模型：像素转 NCHW Float32[3*S*S]，仅做 [0,1] 归一化（无 ImageNet mean/std）。 */
    fun toTensor01(bitmap: Bitmap): FloatArray {
        val size = YOLO_SIZE
        val pixels = IntArray(size * size)
        // Reads exactly YOLO_SIZE×YOLO_SIZE pixels, matching letterbox output.
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size)

        val plane = size * size
        val floats = FloatArray(3 * plane)
        for (i in 0 until plane) {
            val p = pixels[i]
            floats[i] = ((p shr 16) and 0xFF) / 255f
            floats[plane + i] = ((p shr 8) and 0xFF) / 255f
            floats[2 * plane + i] = (p and 0xFF) / 255f
        }
        return floats
    }
}
