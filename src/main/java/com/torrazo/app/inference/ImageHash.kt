/*
 * Shrinks a bitmap to 9×8, reduces each pixel to weighted luminance, and sets one of 64 bits
 * wherever a pixel is brighter than its right neighbour; hamming counts the bits that differ
 * between two such hashes.
 */
package com.torrazo.app.inference

import android.graphics.Bitmap

/**
 * dHash (difference hash)：将图像缩为 9×8 后，比较相邻像素亮度得到 64 位指纹。
 */
object ImageHash {

    /** @return 64 位 dHash 指纹 */
    fun dHash(bitmap: Bitmap): Long {
        val w = 9
        val h = 8
        val small = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val gray = IntArray(w * h)
        small.getPixels(gray, 0, w, 0, 0, w, h)
        // Only the scaled copy is freed, so the caller's bitmap stays usable.
        if (small !== bitmap) small.recycle()

        // 每行 8 对相邻像素比较 → 64 位
        var hash = 0L
        for (y in 0 until h) {
            for (x in 0 until w - 1) {
                val left = brightness(gray[y * w + x])
                val right = brightness(gray[y * w + x + 1])
                if (left > right) {
                    // The bit index is y*8+x: row 0 fills bits 0–7 and row 7 fills bits 56–63,
                    // including the sign bit.
                    hash = hash or (1L shl (y * (w - 1) + x))
                }
            }
        }
        return hash
    }

    /** 两个哈希的汉明距离（相异位数，0=完全相同）。 */
    fun hamming(a: Long, b: Long): Int = java.lang.Long.bitCount(a xor b)

    /** ARGB 像素的灰度亮度 [0,255]。 */
    private fun brightness(p: Int): Int {
        val r = (p shr 16) and 0xFF
        val g = (p shr 8) and 0xFF
        val b = p and 0xFF
        return (r * 299 + g * 587 + b * 114) / 1000
    }
}
