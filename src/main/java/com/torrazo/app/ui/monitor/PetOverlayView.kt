/*
 * Draws detected pet outlines as closed polygons over a view, in either a single-pet mode with one
 * amber outline or a multi-pet mode with one palette colour per pet. Callers push points already
 * in view coordinates through setContour, setContours or clearContour. Each setter clears the
 * other mode's data and schedules a redraw. The first outline after an empty state starts a short
 * overshoot scale-in animation. onDraw draws each outline as a wide translucent glow stroke under
 * a thin solid stroke, then places a label badge just above the outline's highest point.
 */
package com.torrazo.app.ui.monitor

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator

/**
 * 宠物轮廓覆盖层 - 绘制宠物轮廓
 *
 * 不画 bbox 矩形框，只画宠物轮廓线条
 */
class PetOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Multiplier from dp to pixels. All stroke widths, text size and badge sizes are scaled by it.
     */
    private val density = resources.displayMetrics.density
    private val contourPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFB300")
        style = Paint.Style.STROKE
        strokeWidth = 3f * density
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    // 外发光层：略粗、低透明度，给前景轮廓提供一圈柔和光晕
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#55FFB300")
        style = Paint.Style.STROKE
        strokeWidth = 9f * density
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E6FFB300")
        style = Paint.Style.FILL
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#14181A")
        textSize = 12f * density
        isFakeBoldText = true
    }

    // 轮廓点 [x, y] 视图坐标（单宠物模式）
    @Volatile
    private var contour: List<FloatArray>? = null

    // 轮廓标签
    @Volatile
    var label: String? = null

    // 轮廓出现动画：0 → 1，scale 从 0.86 弹到 1.0（过冲回弹）
    private var appearAnimator: ValueAnimator? = null
    /**
     * Stays at 1 until an animation runs, so outlines drawn before any appearance show at full
     * size.
     */
    private var appearProgress = 1f

    /**
     * 设置宠物轮廓（单宠物模式）
     * — 轮廓从无到有时播放出现动画
     * @param points 轮廓点 [x, y] 视图坐标
     * @param label 轮廓标签
     */
    fun setContour(points: List<FloatArray>?, label: String?) {
        // Only the single-mode list is checked. Coming from multi-pet mode, contour is already
        // null, so the switch itself plays the appear animation.
        val wasHidden = contour.isNullOrEmpty()
        contour = points
        // onDraw checks contours first, so leaving it set would hide this single outline entirely.
        contours = null
        this.label = label
        if (wasHidden && !points.isNullOrEmpty()) playAppear()
        postInvalidateOnAnimation()
    }

    // 多宠物轮廓列表
    @Volatile
    private var contours: List<ContourBox>? = null

    /**
     * 一只宠物的轮廓 + 标签（多宠物模式用）
     */
    data class ContourBox(val points: List<FloatArray>, val label: String)

    /**
     * 设置多个宠物轮廓（多宠物模式）
     * — 第一次有轮廓时播放出现动画（多只同时弹）
     */
    fun setContours(boxes: List<ContourBox>) {
        val wasHidden = contours.isNullOrEmpty()
        contours = boxes
        /**
         * A leftover single outline is dropped; in any case the multi list takes priority in
         * onDraw.
         */
        contour = null
        label = null
        if (wasHidden && boxes.isNotEmpty()) playAppear()
        postInvalidateOnAnimation()
    }

    /** 清除轮廓 */
    fun clearContour() {
        contour = null
        contours = null
        label = null
        postInvalidateOnAnimation()
    }

    /** 出现动画：scale 0.86 → 1.0，OvershootInterpolator 产生微弹回弹 */
    private fun playAppear() {
        // Cancelled first so two animators never write appearProgress at once.
        appearAnimator?.cancel()
        // Reset at once so the next frame is drawn at the smallest scale, 0.86.
        appearProgress = 0f
        appearAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 260
            // Tension 1.6 makes the value briefly exceed 1. For example, progress 1.1 gives scale
            // 0.86 + 0.154 = 1.014 before it settles back to 1.0.
            interpolator = OvershootInterpolator(1.6f)
            addUpdateListener {
                appearProgress = it.animatedValue as Float
                postInvalidateOnAnimation()
            }
            start()
        }
    }

    companion object {
        /** 多宠物颜色盘（5 色循环使用） */
        private val DETECT_COLORS = intArrayOf(
            Color.parseColor("#FF5252"),   // 红
            Color.parseColor("#40C4FF"),   // 青
            Color.parseColor("#69F0AE"),   // 绿
            Color.parseColor("#FFD740"),   // 黄
            Color.parseColor("#E040FB"),   // 紫
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 多宠物模式：每只宠物独立颜色 + 各自 label
        contours?.let { list ->
            if (list.isEmpty()) return
            for ((idx, box) in list.withIndex()) {
                val contour = box.points
                // Fewer than three points cannot enclose an area, so that pet is skipped, but its
                // palette slot is still used.
                if (contour.size < 3) continue
                val path = Path().apply {
                    moveTo(contour[0][0], contour[0][1])
                    for (i in 1 until contour.size) { lineTo(contour[i][0], contour[i][1]) }
                    close()
                }
                // Colours cycle by index, so the sixth pet (idx 5) reuses the first colour.
                val color = DETECT_COLORS[idx % DETECT_COLORS.size]
                val fgPaint = Paint(contourPaint).apply { this.color = color }
                // Keeps the pet colour's RGB and replaces its alpha with 0x55, so it matches the
                // single-mode glow transparency.
                val glPaint = Paint(glowPaint).apply { this.color = (color and 0x00FFFFFF) or 0x55000000 }

                val scale = 0.86f + appearProgress * 0.14f
                if (scale == 1f) {
                    canvas.drawPath(path, glPaint)
                    canvas.drawPath(path, fgPaint)
                } else {
                    // The centre is the plain average of the vertices, not the area centroid.
                    var cx = 0f; var cy = 0f
                    for (pt in contour) { cx += pt[0]; cy += pt[1] }
                    cx /= contour.size; cy /= contour.size
                    canvas.save()
                    // Scales around (cx, cy). With cx = 100 and scale 0.86, a point at x = 200
                    // lands at 100 + 0.86 × 100 = 186.
                    canvas.translate(cx, cy); canvas.scale(scale, scale); canvas.translate(-cx, -cy)
                    canvas.drawPath(path, glPaint)
                    canvas.drawPath(path, fgPaint)
                    canvas.restore()
                }

                // 每只宠物顶部画一个 label tag
                val l = box.label
                if (l.isNotBlank()) {
                    // Finds the topmost vertex (smallest y); on ties the first one found wins.
                    var topX = contour[0][0]; var topY = contour[0][1]
                    for (pt in contour) { if (pt[1] < topY) { topY = pt[1]; topX = pt[0] } }
                    val pad = 6f * density
                    val tw = textPaint.measureText(l) + pad * 2
                    val th = 22f * density
                    // The badge sits 4dp above the top vertex with its left edge at that vertex,
                    // and is clamped so it does not go above the view's top edge.
                    val ty = (topY - th - 4f * density).coerceAtLeast(0f)
                    val badgeRect = RectF(topX, ty, topX + tw, ty + th)
                    // Forces alpha 0xE6 onto the pet colour for a nearly opaque badge.
                    val badge = Paint(badgePaint).apply { this.color = color or 0xE6000000.toInt() }
                    canvas.drawRoundRect(badgeRect, 6f * density, 6f * density, badge)
                    val tp = Paint(textPaint).apply { this.color = Color.WHITE }
                    // ascent is negative and descent positive, so subtracting their midpoint from
                    // the badge centre puts the text's visual middle on that centre.
                    canvas.drawText(l, topX + pad, ty + th / 2f - (tp.ascent() + tp.descent()) / 2f, tp)
                }
            }
            // Stops here so the single-pet outline is not drawn as well.
            return
        }

        // 单宠物模式（setContour）
        val contour = this.contour ?: return
        if (contour.size < 3) return

        val path = Path().apply {
            moveTo(contour[0][0], contour[0][1])
            for (i in 1 until contour.size) {
                lineTo(contour[i][0], contour[i][1])
            }
            close()
        }
        // appearProgress: 0=完全缩小(0.86) → 1=正常大小(1.0)，OvershootInterpolator 产生回弹
        val scale = 0.86f + appearProgress * 0.14f
        // Exact comparison only skips the centroid and save/restore work when the outline is at
        // full size.
        if (scale == 1f) {
            canvas.drawPath(path, glowPaint)
            canvas.drawPath(path, contourPaint)
        } else {
            // 以轮廓质心为中心缩放，避免宠物整体平移
            var cx = 0f; var cy = 0f
            for (pt in contour) { cx += pt[0]; cy += pt[1] }
            cx /= contour.size; cy /= contour.size
            canvas.save()
            canvas.translate(cx, cy)
            canvas.scale(scale, scale)
            canvas.translate(-cx, -cy)
            canvas.drawPath(path, glowPaint)
            canvas.drawPath(path, contourPaint)
            canvas.restore()
        }

        // 在轮廓顶部绘制标签徽章
        val l = label
        // The badge is drawn after restore, so it is not scaled by the appear animation.
        if (!l.isNullOrBlank()) {
            // 轮廓顶点（y 最小的点）
            var topX = contour[0][0]; var topY = contour[0][1]
            for (pt in contour) {
                if (pt[1] < topY) { topY = pt[1]; topX = pt[0] }
            }
            // Single mode uses a larger badge (8dp padding, 24dp height) than multi mode (6dp,
            // 22dp).
            val pad = 8f * density
            val textWidth = textPaint.measureText(l)
            val badgeH = 24f * density
            val badgeW = textWidth + pad * 2
            val badgeY = (topY - badgeH - 4f * density).coerceAtLeast(0f)
            val badgeRect = RectF(topX, badgeY, topX + badgeW, badgeY + badgeH)
            canvas.drawRoundRect(badgeRect, 6f * density, 6f * density, badgePaint)
            canvas.drawText(l, topX + pad, badgeY + badgeH / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the update listener from requesting redraws once the view has left the window.
        appearAnimator?.cancel()
    }
}
