package com.torrazo.app.ui.monitor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * 多序列实时折线图（资源监控页）。
 *
 * 每条序列保留最近 maxPoints 个点，新点从右侧进入；纵轴范围由 setYMin / setYMax 指定，
 * 超出范围的值画在边界上。
 */
class LineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private class Series(val name: String, val color: Int, val maxPoints: Int) {
        val points = ArrayDeque<Float>()
    }

    private val series = mutableListOf<Series>()
    private var yMin = 0f
    private var yMax = 100f

    private val density = resources.displayMetrics.density
    private val paintGrid = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2A3137")
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
    }
    private val paintLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val path = Path()

    /** 添加一条序列；appendData 的参数按添加顺序对应各序列。 */
    fun addSeries(name: String, color: Int, maxPoints: Int) {
        series.add(Series(name, color, maxPoints))
        invalidate()
    }

    fun setYMin(v: Float) {
        yMin = v
        invalidate()
    }

    fun setYMax(v: Float) {
        yMax = v
        invalidate()
    }

    /** 每条序列追加一个点；多余的值忽略，缺少的序列本次不追加。 */
    fun appendData(vararg values: Float) {
        for (i in series.indices) {
            if (i >= values.size) break
            val s = series[i]
            s.points.addLast(values[i])
            while (s.points.size > s.maxPoints) s.points.removeFirst()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0f || h <= 0f) return

        // 网格：4 等分横线
        for (i in 0..4) {
            val y = top + h * i / 4f
            canvas.drawLine(left, y, left + w, y, paintGrid)
        }

        val range = (yMax - yMin).takeIf { it > 0f } ?: 1f
        for (s in series) {
            if (s.points.size < 2) continue
            // 横向按 maxPoints 等分，最新点贴右边
            val step = w / (s.maxPoints - 1).coerceAtLeast(1)
            val startX = left + w - step * (s.points.size - 1)
            path.reset()
            s.points.forEachIndexed { i, v ->
                val frac = ((v - yMin) / range).coerceIn(0f, 1f)
                val x = startX + step * i
                val y = top + h * (1f - frac)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            paintLine.color = s.color
            canvas.drawPath(path, paintLine)
        }
    }
}
