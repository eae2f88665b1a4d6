package com.torrazo.app.ui.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 检测详情页的检测框叠加层。
 *
 * 框坐标为图片的百分比（0–100，左上角 + 宽高），按 setImageRect 给出的图片实际渲染区域映射。
 */
class BoxOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** 一个检测框：标签、置信度（百分比）、左上角与宽高（图片百分比） */
    data class DrawBox(
        val label: String,
        val confidence: Int,
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
    )

    private val density = resources.displayMetrics.density
    private val imageRect = RectF()
    private var boxes: List<DrawBox> = emptyList()

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFB300")
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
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
    private val rect = RectF()

    /** 图片在本视图中的实际渲染区域（视图坐标） */
    fun setImageRect(rect: RectF) {
        imageRect.set(rect)
        invalidate()
    }

    fun setBoxes(boxes: List<DrawBox>) {
        this.boxes = boxes
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (imageRect.isEmpty) return
        val iw = imageRect.width()
        val ih = imageRect.height()
        for (b in boxes) {
            rect.set(
                imageRect.left + iw * b.x / 100f,
                imageRect.top + ih * b.y / 100f,
                imageRect.left + iw * (b.x + b.w) / 100f,
                imageRect.top + ih * (b.y + b.h) / 100f,
            )
            canvas.drawRect(rect, boxPaint)
            // 标签牌贴在框的左上角上方
            val text = "${b.label} ${b.confidence}%"
            val tw = textPaint.measureText(text)
            val th = textPaint.textSize
            val pad = 4f * density
            val badgeTop = (rect.top - th - pad * 2).coerceAtLeast(imageRect.top)
            canvas.drawRect(rect.left, badgeTop, rect.left + tw + pad * 2, badgeTop + th + pad * 2, badgePaint)
            canvas.drawText(text, rect.left + pad, badgeTop + pad + th * 0.85f, textPaint)
        }
    }
}
