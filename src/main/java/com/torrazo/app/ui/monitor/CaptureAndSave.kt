/*
 * Cuts the pet region out of a video frame, maps the polygon's padded bounding box from a 224x224
 * space onto the frame's centred square, and scales it to snapshotSize. A snapshot within 20 bits
 * of dHash distance of the previous one is dropped. Otherwise a JPEG and a cropTrainSize copy are
 * written, registered in ModelStore, and trimmed to maxSnapshots. The frame is recycled whatever
 * happens.
 */
package com.torrazo.app.ui.monitor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torrazo.app.data.LocalModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.inference.ImageHash
import com.torrazo.app.inference.PolygonContour
import com.torrazo.app.ota.DiagLogger
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 截图:按多边形包围盒从视频帧裁出宠物 → dHash 去重 → 存截图 → 另存训练尺寸图 → 入库
 */
internal suspend fun captureAndSave(polygon: List<FloatArray>, frame: Bitmap, fragment: MonitorFragment, model: LocalModel, prob: Float) {
    try {
        // 多边形包围盒(224x224 坐标系) + 20% 余量
        val xs = polygon.map { it[0].toDouble() }; val ys = polygon.map { it[1].toDouble() }
        // bb is read below as minX, minY, maxX, maxY.
        val bb = PolygonContour.bounds(xs.zip(ys).map { (x, y) -> doubleArrayOf(x, y) })
        val fw = frame.width; val fh = frame.height
        val side = minOf(fw, fh)
        val ox = (fw - side) / 2f; val oy = (fh - side) / 2f
        // Example: a 1280x720 frame gives side 720, ox 280, oy 0 and scale about 3.21. A box from
        // x 50 to 150 gets pad 20, so x0 ≈ 280 + 30×3.21 ≈ 376 and x1 ≈ 826.
        val scale = side / 224f
        // Padding is 20% of the box width and is used on both axes.
        val pad = (bb[2] - bb[0]).toFloat() * 0.2f
        val x0 = (ox + ((bb[0].toFloat() - pad) * scale)).coerceIn(0f, fw.toFloat())
        val y0 = (oy + ((bb[1].toFloat() - pad) * scale)).coerceIn(0f, fh.toFloat())
        // The lower bound keeps the crop at least one pixel wide and tall.
        val x1 = (ox + ((bb[2].toFloat() + pad) * scale)).coerceIn(x0 + 1f, fw.toFloat())
        val y1 = (oy + ((bb[3].toFloat() + pad) * scale)).coerceIn(y0 + 1f, fh.toFloat())

        val crop = Bitmap.createBitmap(frame, x0.toInt(), y0.toInt(),
            (x1 - x0).toInt(), (y1 - y0).toInt())
        val snap = Bitmap.createScaledBitmap(crop, fragment.sceneConfig.snapshotSize, fragment.sceneConfig.snapshotSize, true)
        // createScaledBitmap can return its input when the size already matches, so only a
        // distinct crop is recycled.
        if (crop != snap) crop.recycle()

        // dHash 去重:相似画面跳过存盘
        val hash = ImageHash.dHash(snap)
        fragment.lastSavedHash?.let { prevHash ->
            if (ImageHash.hamming(prevHash, hash) <= 20) {
                snap.recycle()
                return
            }
        }
        // The new hash replaces the old one before any file is written.
        fragment.lastSavedHash = hash

        // 存截图(文件名 = 时间戳 + hash 后缀)
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(Date())
        val hashTail = java.lang.Long.toHexString(hash).takeLast(8).uppercase()
        val f = File(ModelStore.detectionsDirectory, "${stamp}_$hashTail.jpg")
        FileOutputStream(f).use { snap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        snap.recycle()

        // 存训练尺寸图(从已存截图 resize;文件名 _crop.jpg)
        val cropFile = File(ModelStore.detectionsDirectory, "${stamp}_${hashTail}_crop.jpg")
        // The training copy is decoded from the saved JPEG; any failure here is swallowed and
        // caught by the size check below.
        runCatching {
            val full = BitmapFactory.decodeFile(f.absolutePath)
            val resized = Bitmap.createScaledBitmap(full, fragment.sceneConfig.cropTrainSize, fragment.sceneConfig.cropTrainSize, true)
            FileOutputStream(cropFile).use { resized.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            resized.recycle()
        }
        val cropPath = if (cropFile.exists() && cropFile.length() > 0) cropFile.absolutePath else { runCatching { cropFile.delete() }; null }

        // A detection is recorded only when the main JPEG exists and is non-empty.
        if (f.exists() && f.length() > 0L) {
            ModelStore.addDetection(model.petId, model.petName, prob.toDouble(), f.absolutePath, cropPath, hash,
                fragment.polygonToString(polygon))
            ModelStore.trimDetections(fragment.sceneConfig.maxSnapshots)
        } else {
            runCatching { f.delete() }
        }
    } catch (e: Exception) {
        DiagLogger.logWarning("Monitor", "截图保存失败: ${e.message}")
    } finally {
        // 无论成功失败都释放帧资源
        frame.recycle()
    }
}
