/*
 * Draws a square ring gauge: a grey 270° track, a gradient arc filled by progress, a centered
 * value with a smaller unit, and a label under the ring. Every public property setter calls
 * invalidate, so onDraw repaints from the current fields. The color setters also rebuild the sweep
 * gradient, which onSizeChanged creates once the view has a size. animateTo drives progress
 * through a ValueAnimator, while startBlink and stopBlink drive a separate alpha used only by the
 * center text and unit. isWarning swaps the arc colors to reds and restores the saved pair, and
 * isError replaces the gradient with solid red.
 */
package com.torrazo.app.ui.monitor

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.torrazo.app.R

/**
 * 원생 Canvas 트랙 + 그라데이션 호 + 중앙 큰 숫자 + 단위 + 라벨.
 *
 * 레이아웃:
 *   - 트랙은 225°에서 시작해 시계방향으로 270° 그린다.
 *   - 경과 호는 같은 225°에서 시작해 progress 비율만큼 시계방향으로 채움.
 *
 * 라벨 배치:
 *   - 링 안: 큰 숫자 + 단위 (같은 기준선)
 *   - 링 아래: 라벨
 */
class RingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    var progress: Float = 0f  // 0..1
        set(value) {
            // Out-of-range input is clamped, e.g. 1.3 becomes 1 and the full 270° arc is drawn.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }
    var centerText: String = "--"
        set(value) { field = value; invalidate() }
    var label: String = ""
        set(value) { field = value; invalidate() }
    var unit: String = ""
        set(value) { field = value; invalidate() }
    var colorStart: Int = Color.parseColor("#3DDC84")
        set(value) { field = value; rebuildGradient(); invalidate() }
    var colorEnd: Int = Color.parseColor("#81C784")
        set(value) { field = value; rebuildGradient(); invalidate() }
    /** 경고 모드. true면 호 색상을 빨간색 계열로 바꾸고, false면 그 전 색상으로 되돌린다. */
    var isWarning: Boolean = false
        set(value) {
            // Saves the current colors only on a false-to-true change, so setting true twice does
            // not store the red pair as the normal colors.
            if (value && !field) normalColors = colorStart to colorEnd
            field = value
            // Assigning colorStart and colorEnd runs their setters, which rebuild the gradient; if
            // normalColors was never saved, clearing the warning leaves the colors as they are.
            if (value) { colorStart = 0xFFFF5252.toInt(); colorEnd = 0xFFFF8A80.toInt() }
            else normalColors?.let { colorStart = it.first; colorEnd = it.second }
            invalidate()
        }
    /** The arc colors from before the warning, put back when it clears. */
    private var normalColors: Pair<Int, Int>? = null

    private val paintArc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val paintBg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#2A3137")
    }
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F2F4F5")
        typeface = Typeface.DEFAULT_BOLD
    }
    private val paintLabel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#9AA5AB")
    }
    private val paintUnit = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#9AA5AB")
    }
    private val rectF = RectF()
    private var gradient: Shader? = null
    private var animator: ValueAnimator? = null

    init {
        paintBg.strokeWidth = dp2px(6f)
        paintText.color = Color.parseColor("#F2F4F5")
        paintText.typeface = Typeface.DEFAULT_BOLD
        paintLabel.color = Color.parseColor("#9AA5AB")
        paintUnit.color = Color.parseColor("#9AA5AB")
        // attrs에서 label/unit/colorStart/colorEnd 적용.
        if (attrs != null) {
            // Unset string attributes fall back to empty, and unset colors keep the defaults
            // declared above.
            val array = context.obtainStyledAttributes(attrs, R.styleable.RingProgressView)
            label = array.getString(R.styleable.RingProgressView_label) ?: ""
            unit = array.getString(R.styleable.RingProgressView_unit) ?: ""
            colorStart = array.getColor(R.styleable.RingProgressView_colorStart, colorStart)
            colorEnd = array.getColor(R.styleable.RingProgressView_colorEnd, colorEnd)
            array.recycle()
        }
        // Fills sample values so the layout editor preview shows a ring at 45%.
        if (isInEditMode) {
            centerText = "45"
            label = "NPU"
            unit = "%"
            progress = 0.45f
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 1:1 비율 강제 (정사각형)
        val size = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
        // Uses the smaller of the two offered sizes for both sides, so the ring fits whichever
        // dimension is tighter.
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient is centered on the view, so it has to be rebuilt whenever the size changes.
        rebuildGradient()
    }

    private fun rebuildGradient() {
        // Before layout, width and height are zero, so color setters called from init skip
        // building and onSizeChanged builds the gradient later.
        if (width <= 0 || height <= 0) return
        // Positions 0 and 0.75 spread the two colors over the track's 270°, and past that the
        // color stays colorEnd; at progress 0.5 the arc ends 135° past its start, gradient
        // position 135/360 = 0.375, halfway between the colors.
        gradient = SweepGradient(
            width / 2f, height / 2f,
            intArrayOf(colorStart, colorEnd),
            // SweepGradient 본질은 3시 방향(canvas 0°)부터 시계방향.
            // 색상은 0°~270° 구간(0~0.75)에 분포.
            floatArrayOf(0f, 0.75f),
        ).apply {
            // Turned by 225° so the sweep's 0° lies at the arc's start.
            setLocalMatrix(Matrix().apply { setRotate(225f, width / 2f, height / 2f) })
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val stroke = dp2px(8f)
        // Keeps the stroke inside the view: a 200px view at density 2 gives cx = 100, radius = 100
        // - 24 = 76px and a 16px arc stroke.
        val radius = (kotlin.math.min(cx, cy) - dp2px(12f))
        paintArc.strokeWidth = stroke
        // The track is 1dp wider than the arc, so a thin band of it shows around the filled part.
        paintBg.strokeWidth = stroke + dp2px(1f)
        rectF.set(cx - radius, cy - radius, cx + radius, cy + radius)

        // 트랙: 225°에서 시작 → 270° 시계방향.
        canvas.drawArc(rectF, 225f, 270f, false, paintBg)

        // 본 호: 225°에서 시작 → 채움 양 비례
        if (progress > 0f) {
            // 초과(isError)면 그라데이션 대신 빨간색으로 채운다.
            paintArc.shader = if (isError) null else gradient
            // A set shader overrides this color, so the red only shows when isError clears the
            // shader.
            paintArc.color = 0xFFFF5252.toInt()
            // Progress 0.45 gives a 121.5° sweep from the same 225° start as the track.
            canvas.drawArc(rectF, 225f, progress * 270f, false, paintArc)
        }

        // Text sizes scale with the radius: a radius of 76px gives 41.8px digits and a 16.72px
        // unit.
        paintText.textSize = radius * 0.55f
        paintUnit.textSize = paintText.textSize * 0.4f
        val text = centerText
        val unitW = if (unit.isNotEmpty()) paintUnit.measureText(unit) + dp2px(2f) else 0f
        // The number, the unit and its 2dp gap are measured as one block, so the pair is centered
        // together.
        val textWidth = paintText.measureText(text) + unitW
        // 깜빡임 중이면 paintText alpha 적용
        if (blinkAlpha < 0.5f) paintText.alpha = (255 * blinkAlpha).toInt()
        else paintText.alpha = 255
        // The text alpha set just above follows blinkAlpha only while it is under 0.5, e.g. 0.3
        // gives 76, and is 255 otherwise.
        val textX = cx - textWidth / 2f
        val textY = cy + paintText.textSize * 0.35f  // 폰트 ascender 보정 (약간 아래로)
        canvas.drawText(text, textX, textY, paintText)
        if (unit.isNotEmpty()) {
            // 단위는 숫자 오른쪽에 작게, 숫자와 같은 alpha
            paintUnit.alpha = paintText.alpha
            // The unit starts right after the digits' measured width plus the same 2dp gap counted
            // in textWidth.
            canvas.drawText(unit, textX + paintText.measureText(text) + dp2px(2f), textY, paintUnit)
        }

        if (label.isNotEmpty()) {
            // 라벨은 원 아래
            paintLabel.textSize = radius * 0.22f
            paintLabel.alpha = 255
            val lw = paintLabel.measureText(label)
            // The baseline sits below the ring's bottom edge by the stroke width plus 10dp.
            canvas.drawText(label, cx - lw / 2f, cy + radius + stroke + dp2px(10f), paintLabel)
        }
    }

    /** 외부 값 변화 애니메이션. */
    fun animateTo(target: Float, durationMs: Long = 400, ) {
        // Cancelling first means a new call starts from wherever the running animation left
        // progress, with no jump.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target.coerceIn(0f, 1f)).apply {
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            interpolator = DecelerateInterpolator()
            duration = durationMs
            start()
        }
    }

    // ───── 초과 동작: 깜빡임 ─────

    private var blinkAnimator: ValueAnimator? = null
    private var blinkAlpha: Float = 1f

    var isError: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /** 깜빡임 alpha를 1.0 ↔ 0.2로 반복 (0.5s). 중앙 텍스트에 반영된다. */
    fun startBlink() {
        // Cancels any running blink, so only one animator updates blinkAlpha.
        blinkAnimator?.cancel()
        blinkAnimator = ValueAnimator.ofFloat(1f, 0.2f).apply {
            repeatCount = ValueAnimator.INFINITE
            // REVERSE with INFINITE plays 1 → 0.2 and then 0.2 → 1, each leg taking 500ms, until
            // cancelled.
            repeatMode = ValueAnimator.REVERSE
            duration = 500L
            addUpdateListener {
                blinkAlpha = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopBlink() {
        blinkAnimator?.cancel()
        // Resets alpha so the text is drawn fully opaque after the cancel, whatever value the
        // animation stopped at.
        blinkAlpha = 1f
        invalidate()
    }

    /**
     * Converts dp to pixels by display density, e.g. 8dp at density 2.75 is 22px.
     */
    private fun dp2px(dp: Float): Float = dp * resources.displayMetrics.density
}
