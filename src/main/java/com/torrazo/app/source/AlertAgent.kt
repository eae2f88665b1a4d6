/*
 * Turns each frame's object detections into alert records. analyze runs four checks in a fixed
 * order (stranger, fall, zone intrusion, crowd density) and keeps only alert types not fired
 * within the dedup window. It attaches a JPEG snapshot where possible, hands each alert to the
 * listener and returns the same list. Thresholds, class indices and display names come from the
 * scene config's extras, with built-in defaults. The fall check keeps per-class streak counts
 * across calls, so analyze must see frames in order; dedup times and the snapshot count are also
 * kept per instance.
 */
package com.torrazo.app.source

import android.graphics.Bitmap
import android.graphics.PointF
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.scene.SceneConfig
import com.torrazo.app.scene.YoloDetection
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * 告警智能体 — 本地实时帧分析告警
 *
 * 在每帧检测完成后，对检测结果做轻量分析，实时生成告警。
 *
 * 告警类型：
 *   - fall_detection:  跌倒检测（宽高比 > 1.5 连续帧）
 *   - stranger_alert:  陌生人闯入
 *   - zone_intrusion:  区域入侵（点在多边形内）
 *   - crowd_density:   人群密度超标
 */
class AlertAgent(
    private val sceneConfig: SceneConfig,
    private val deviceId: String,
    private val snapshotDir: File? = null,
) {
    /**
     * Called synchronously from analyze, once per alert, in the order the checks ran.
     */
    interface Listener {
        fun onAlertGenerated(alert: CameraAlert)
    }

    /**
     * level is "critical" for stranger and fall alerts and "normal" for zone and crowd alerts.
     * snapshotPath stays null when no frame was given, no directory was set, the snapshot cap was
     * reached or the write failed.
     */
    data class CameraAlert(
        val alertType: String,
        val alertTypeName: String,
        val level: String,  // critical | normal
        val detections: List<YoloDetection>,
        val confidence: Float,
        val message: String,
        val snapshotPath: String? = null,
        val timestamp: Long = System.currentTimeMillis(),
    )

    private var listener: Listener? = null

    // ── 告警类型配置 ──
    private val extras = sceneConfig.extras
    /**
     * Any value that is not a map leaves alertTypeNames empty, so every alert falls back to its
     * built-in name.
     */
    private val alertTypesRaw = extras["alert_types"] as? Map<*, *>
    private val alertTypeNames: Map<String, String> =
        alertTypesRaw?.map { (k, v) -> k.toString() to v.toString() }?.toMap() ?: emptyMap()

    // ── 特定告警参数 ──
    private val strangerClassIndex = (extras["stranger_class_index"] as? Number)?.toInt() ?: -1
    /**
     * An entry survives only while its class shows a fallen-looking box in consecutive frames; a
     * frame with no detections clears the whole map.
     */
    private val fallFrameCounts = ConcurrentHashMap<Int, Int>()  // class index → consecutive frames
    /**
     * With the default 5, frames 1 to 4 of a streak only count, and the 5th returns an alert and
     * removes the entry, so a further fall alert needs another 5 frames.
     */
    private val fallConfirmFrames = (extras["fall_confirm_frames"] as? Number)?.toInt() ?: 5
    /**
     * Compared with >=, so with the default 10, exactly ten boxes of the density class trigger the
     * alert.
     */
    private val crowdDensityThreshold = (extras["crowd_density_threshold"] as? Number)?.toInt() ?: 10

    // 区域多边形（至少 3 个点才生效）
    private var zonePolygon: List<PointF>? = null

    // ── 告警去重 ──
    private val dedupCache = ConcurrentHashMap<String, Long>()
    /**
     * For example, alertDedupSeconds = 60 gives 60000 ms, and a type marked at time t is
     * suppressed until t + 60000.
     */
    private val dedupWindowMs = (sceneConfig.alertDedupSeconds * 1000L)

    // ── 快照计数 ──
    private var snapshotCount = 0
    /**
     * Caps snapshots for the lifetime of this instance; no method here resets snapshotCount.
     */
    private val maxSnapshots = sceneConfig.maxSnapshots

    fun setListener(l: Listener?) {
        listener = l
    }

    /** 返回当前区域多边形的副本 */
    fun getZonePolygon(): List<PointF>? = zonePolygon?.toList()

    /**
     * The list is stored as given; a list with fewer than 3 points keeps zone intrusion silent.
     */
    fun setZonePolygon(polygon: List<PointF>?) {
        zonePolygon = polygon
    }

    /**
     * 分析检测结果，返回触发的告警列表。
     *
     * @param detections YOLO 本地检测结果
     * @param frameBitmap 当前帧（用于生成快照）
     * @return 触发的告警
     */
    fun analyze(detections: List<YoloDetection>, frameBitmap: Bitmap? = null): List<CameraAlert> {
        // Returning early also skips notification. Clearing breaks every fall streak, since an
        // empty frame counts as a frame without a fall.
        if (detections.isEmpty()) {
            fallFrameCounts.clear()
            return emptyList()
        }

        val alerts = mutableListOf<CameraAlert>()

        // 1. 陌生人检测
        val stranger = detections.firstOrNull { it.classIndex == strangerClassIndex }
        // Fires on the first detection of the stranger class; with the default -1 it matches only
        // detections whose classIndex is -1.
        if (stranger != null && !isDeduped("stranger_alert")) {
            val snapshot = saveSnapshot(frameBitmap, "stranger")
            alerts += CameraAlert(
                alertType = "stranger_alert",
                alertTypeName = alertTypeNames["stranger_alert"] ?: "陌生人入侵告警",
                level = "critical",
                detections = listOf(stranger),
                confidence = stranger.confidence,
                message = "检测到陌生人闯入，置信度 ${(stranger.confidence * 100).toInt()}%",
                snapshotPath = snapshot,
            )
            markDedup("stranger_alert")
        }

        // 2. 跌倒检测（宽高比 > 1.5 持续 N 帧）
        val fallResult = detectFall(detections, frameBitmap)
        // Detection runs before the dedup check, so fall streaks keep advancing and resetting even
        // while fall alerts are suppressed. An alert found during the window is dropped, not
        // queued.
        if (fallResult != null && !isDeduped("fall_detection")) {
            alerts += fallResult.copy(
                snapshotPath = saveSnapshot(frameBitmap, "fall"),
            )
            markDedup("fall_detection")
        }

        // 3. 区域入侵
        val intrusion = detectZoneIntrusion(detections)
        if (intrusion != null && !isDeduped("zone_intrusion")) {
            alerts += intrusion.copy(
                snapshotPath = saveSnapshot(frameBitmap, "zone"),
            )
            markDedup("zone_intrusion")
        }

        // 4. 人群密度
        val crowd = detectCrowdDensity(detections)
        if (crowd != null && !isDeduped("crowd_density")) {
            alerts += crowd.copy(
                snapshotPath = saveSnapshot(frameBitmap, "crowd"),
            )
            markDedup("crowd_density")
        }

        // 通知 listener
        for (alert in alerts) {
            // Each alert reaches the listener before analyze returns, so a listener that blocks
            // holds up the frame.
            listener?.onAlertGenerated(alert)
        }

        return alerts
    }

    // ── 跌倒检测 ──────────────────────────────────────────

    private fun detectFall(detections: List<YoloDetection>, frameBitmap: Bitmap?): CameraAlert? {
        // 只检测目标类别（含陌生人类别）
        val watchedClasses = sceneConfig.targetClassIndices.toSet() + strangerClassIndex
        // Zero-height boxes are dropped so the width/height ratio below never divides by zero.
        val watchedDets = detections.filter { it.classIndex in watchedClasses && it.h > 0 }
        val now = System.currentTimeMillis()
        // cx/cy/w/h are fractions of the frame, so the frame's aspect turns them into a pixel ratio.
        val aspect = frameBitmap?.let { it.width.toFloat() / it.height } ?: 1f
        // Classes that had a fallen-looking box this frame, used both to count each class once and
        // to prune streaks afterwards.
        val fallenClasses = mutableSetOf<Int>()

        for (det in watchedDets) {
            // A fallen person lies across the picture. For example, w = 90 and h = 40 (pixels) give
            // 2.25, which counts as a fall frame; w = 60 and h = 50 give 1.2, which does not.
            val ratio = det.w * aspect / det.h    // 宽 / 高
            if (ratio > 1.5f) {
                // The streak is kept per class (a moving box changes its hash every frame), and
                // counts once per frame however many boxes of that class look fallen.
                val key = det.classIndex
                if (!fallenClasses.add(key)) continue
                val count = (fallFrameCounts[key] ?: 0) + 1
                fallFrameCounts[key] = count

                // Returns at the first class that reaches the threshold, which skips the retainAll
                // below, so other classes' counts are not pruned on that frame.
                if (count >= fallConfirmFrames) {
                    fallFrameCounts.remove(key)
                    return CameraAlert(
                        alertType = "fall_detection",
                        alertTypeName = alertTypeNames["fall_detection"] ?: "跌倒检测告警",
                        level = "critical",
                        detections = listOf(det),
                        confidence = det.confidence,
                        message = "检测到 ${det.label} 疑似跌倒，置信度 ${(det.confidence * 100).toInt()}%",
                        timestamp = now,
                    )
                }
            }
        }
        // 姿态恢复，重置计数
        fallFrameCounts.keys.retainAll(fallenClasses)
        return null
    }

    // ── 区域入侵 ──────────────────────────────────────────

    private fun detectZoneIntrusion(detections: List<YoloDetection>): CameraAlert? {
        val polygon = zonePolygon ?: return null
        // Fewer than 3 points cannot enclose an area, so the check is skipped.
        if (polygon.size < 3) return null

        val watchedClasses = sceneConfig.targetClassIndices.toSet() + strangerClassIndex
        val watchedDets = detections.filter { it.classIndex in watchedClasses }

        for (det in watchedDets) {
            // The box centre (cx, cy) is tested, so the polygon must use the same coordinate space
            // as the detections; the first watched detection found inside wins.
            if (isPointInPolygon(PointF(det.cx, det.cy), polygon)) {
                return CameraAlert(
                    alertType = "zone_intrusion",
                    alertTypeName = alertTypeNames["zone_intrusion"] ?: "区域入侵告警",
                    level = "normal",
                    detections = listOf(det),
                    confidence = det.confidence,
                    message = "检测到 ${det.label} 进入禁入区域，置信度 ${(det.confidence * 100).toInt()}%",
                )
            }
        }
        return null
    }

    // ── 人群密度 ──────────────────────────────────────────

    private fun detectCrowdDensity(detections: List<YoloDetection>): CameraAlert? {
        // 人群密度检测使用专用的检测类别（默认 class 0）
        val densityClass = (extras["density_class_index"] as? Number)?.toInt() ?: 0
        // densityClass is read from extras on each call (default 0), and only that class is
        // counted, regardless of targetClassIndices.
        val densityCount = detections.count { it.classIndex == densityClass }

        if (densityCount >= crowdDensityThreshold) {
            return CameraAlert(
                alertType = "crowd_density",
                alertTypeName = alertTypeNames["crowd_density"] ?: "人群密度告警",
                level = "normal",
                detections = detections.filter { it.classIndex == densityClass },
                confidence = detections.filter { it.classIndex == densityClass }.maxOf { it.confidence },
                message = "检测区域 ${densityCount} 人，超过阈值 $crowdDensityThreshold 人",
            )
        }
        return null
    }

    // ── 快照保存 ──────────────────────────────────────────

    private fun saveSnapshot(bitmap: Bitmap?, prefix: String): String? {
        if (bitmap == null || snapshotDir == null) return null
        // Checked before writing, and snapshotCount rises only after a successful compress, so
        // failed writes do not use up the cap.
        if (snapshotCount >= maxSnapshots) return null

        return try {
            snapshotDir.mkdirs()
            val file = File(snapshotDir, "${prefix}_alert_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
            snapshotCount++
            file.absolutePath
        } catch (e: Exception) {
            // The error is logged and the alert is still emitted, just with a null snapshotPath.
            DiagLogger.logError("AlertAgent", e)
            null
        }
    }

    // ── 几何工具 ──────────────────────────────────────────

    /** 射线法判断点是否在多边形内 */
    private fun isPointInPolygon(point: PointF, polygon: List<PointF>): Boolean {
        var inside = false
        // j trails i by one, starting at the last vertex, so the loop visits every edge, including
        // the closing edge from the last vertex back to the first.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val yi = polygon[i].y; val yj = polygon[j].y
            val xi = polygon[i].x; val xj = polygon[j].x
            // An edge counts only if it straddles the point's y, which also excludes horizontal
            // edges and so avoids division by zero. The point is inside when a rightward ray
            // crosses an odd number of edges. For example, with the unit square
            // (0,0),(1,0),(1,1),(0,1) and the point (0.5,0.5), only the edges at x = 0 and x = 1
            // straddle; the crossing at x = 1 lies right of 0.5, giving one crossing, so the point
            // is inside.
            if ((yi > point.y) != (yj > point.y) &&
                point.x < (xj - xi) * (point.y - yi) / (yj - yi) + xi) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    // ── 告警去重 ──────────────────────────────────────────

    private fun isDeduped(alertType: String): Boolean {
        val lastTime = dedupCache[alertType] ?: return false
        // The comparison is strict, so exactly dedupWindowMs after the last mark the type fires
        // again; a window of 0 never suppresses.
        return (System.currentTimeMillis() - lastTime) < dedupWindowMs
    }

    private fun markDedup(alertType: String) {
        dedupCache[alertType] = System.currentTimeMillis()
    }

    /**
     * Clearing all types or one type lets the next matching frame alert immediately; fall streak
     * counts are unaffected.
     */
    fun resetDedup() { dedupCache.clear() }
    fun resetDedup(alertType: String) { dedupCache.remove(alertType) }
}
